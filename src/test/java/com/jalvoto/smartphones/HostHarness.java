/*
 * Runs either the game's server or its client main class inside the test JVM by calling its static
 * session(String[], Consumer) method and keeping the returned function; each command goes in as a
 * string and its printed answer comes back. A server instance keeps its world, port and the
 * clients it started through join, so quit and restart can reach them; a client instance keeps its
 * player name. The polling helpers (runUntil, await, click, drawn) repeat a command until its
 * output matches or a time limit passes, then fail the JUnit test. On top of these, helpers such
 * as setUpPhone, befriend and install script the phone's screens by label or widget number, each
 * ending on a known screen that the next call can build on.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One of the host's two programs (server or client) run in-process through its session function. Each runs in
 * its own class loader over target/classes and the build's jars, so each has its own statics (mod, buses,
 * Minecraft singleton). Lines the program prints outside a command (chat, sounds, log lines) land in out().
 */
final class HostHarness implements AutoCloseable {
    /**
     * Time limit shared by runUntil, await and drawn; click uses its own 10 s.
     */
    private static final long TIMEOUT_MS = 15_000;

    private final String mainClass;
    private final String[] args;
    /**
     * Filled through the sink handed to the program and read by printed and await; the
     * copy-on-write list lets await iterate while new lines are added.
     */
    private final List<String> out = new CopyOnWriteArrayList<>();
    /**
     * Only a server fills this, through join; quit and restart go through it.
     */
    private final List<HostHarness> clients = new ArrayList<>(); // a server's clients started by join
    private URLClassLoader loader;
    private Function<String, String> session;
    /**
     * Set by close and cleared by launch, so quit runs once per launch and a second call returns
     * at once.
     */
    private boolean closed;
    /**
     * Set only by client(); a server keeps the empty name.
     */
    private String name = "";
    /**
     * Non-null only on a server, which is how quit tells a server from a client.
     */
    private Path world;
    private int port;

    private HostHarness(String mainClass, String... args) throws Exception {
        this.mainClass = mainClass;
        this.args = args;
        // The program is already running when the constructor returns, so server() and client()
        // set their extra fields afterwards.
        launch();
    }

    /** Starts the program (again) in a fresh class loader, with an empty out(). */
    @SuppressWarnings("unchecked")
    private void launch() throws Exception {
        List<URL> urls = new ArrayList<>();
        // target/classes is found from where JalvotoSmartphones was loaded; classpath.txt beside
        // it lists the jars, joined by the platform path separator.
        Path classes = Path.of(JalvotoSmartphones.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        urls.add(classes.toUri().toURL());
        for (String jar : Files.readString(classes.resolveSibling("classpath.txt")).trim().split(File.pathSeparator)) {
            urls.add(Path.of(jar).toUri().toURL());
        }
        // Cleared before the new program starts, so await after a restart cannot match a line the
        // old run printed.
        out.clear();
        // The parent is the platform loader, not the test's own loader, so the program's classes
        // load again from these URLs, with statics apart from the test's and from every other
        // harness.
        loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        Consumer<String> sink = out::add;
        // The main class must have a static session(String[], Consumer) that returns a
        // Function<String,String>; the cast is unchecked, so a different return type only fails at
        // the first run.
        session = (Function<String, String>) loader.loadClass(mainClass)
                .getMethod("session", String[].class, Consumer.class).invoke(null, args, sink);
        closed = false;
    }

    static HostHarness server(Path world, int port) throws Exception {
        HostHarness server = new HostHarness("net.minecraft.server.Main", world.toString(), String.valueOf(port));
        server.world = world;
        server.port = port;
        return server;
    }

    static HostHarness client(String name, int port, Path gameDir) throws Exception {
        // The client always connects over loopback to the port the server was given.
        HostHarness client = new HostHarness("net.minecraft.client.main.Main", "--username", name, "--server", "127.0.0.1:" + port,
                "--gameDir", gameDir.toString());
        client.name = name;
        return client;
    }

    static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; the socket is closed again before the server binds
        // it, so the port is only free at the moment it was read.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Writes world/serverconfig/jalvoto-smartphones-<config>.toml, for a server not started yet. */
    static void writeServerConfig(Path world, String config, String toml) throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        Files.writeString(world.resolve("serverconfig/jalvoto-smartphones-" + config + ".toml"), toml);
    }

    /** Server only: starts the named player's client on it, with its game dir beside the world (the name lowercased). */
    HostHarness join(String name) throws Exception {
        // For a world at T/world and the name "Bob" the game dir is T/bob, which job 39 reads as
        // bob/screenshots.
        HostHarness client = client(name, port, world.resolveSibling(name.toLowerCase()));
        clients.add(client);
        return client;
    }

    /** Server only: join(name), then setUpPhone; the client ends on its HomeScreen. */
    HostHarness joinWithPhone(String name) throws Exception {
        HostHarness client = join(name);
        client.setUpPhone(this);
        return client;
    }

    /**
     * Ends the program unless it already has: a client quits; a server first quits the clients it started by join,
     * then stops. Either way the class loader is closed.
     */
    void quit() throws IOException {
        if (closed) return;
        if (world != null) {
            // Clients go first, each skipping itself if already closed, and then the server gets
            // "stop".
            for (HostHarness client : clients) client.quit();
            run("stop");
        } else {
            run("quit");
        }
        close();
    }

    /**
     * Server only: quits all its clients and stops, starts again on the same world and port, then starts the given
     * clients again (rejoin); the others stay quit.
     */
    void restart(HostHarness... rejoin) throws Exception {
        // quit closes every client this server started, and launch reuses the same args, so the
        // world path and port do not change.
        quit();
        launch();
        // Clients left out of rejoin stay closed; the list of clients is kept as it was.
        for (HostHarness client : rejoin) client.rejoin();
    }

    /** Client only: quits (unless it has) and joins again as a fresh program, waiting for the phone in the inventory. */
    void rejoin() throws Exception {
        // The same args are reused, including --gameDir, so the client's saved data carries over
        // to the new run.
        quit();
        launch();
        // The phone showing in the inventory is the sign that the server has sent the player's
        // data back.
        runUntil("inv", "jalvoto_smartphones:smartphone");
    }

    /**
     * Gives the client's player a phone and a chip, installs the chip and runs the first-run setup
     * with the player's name and #username, leaving the client on the HomeScreen with the phone in
     * the main hand (hotbar 0).
     */
    void setUpPhone(HostHarness server) throws InterruptedException {
        String name = name();
        // Both items come through server commands; the chip lands in hotbar slot 1, which the next
        // wait checks.
        server.run("give " + name + " jalvoto_smartphones:smartphone");
        server.run("give " + name + " jalvoto_smartphones:chip");
        runUntil("inv", "hotbar 1 jalvoto_smartphones:chip");
        // The swaps around the chip use, and the return to hotbar 0, leave the phone in the main
        // hand, as the runUntil below checks.
        run("swap");
        run("hotbar 1");
        run("use");
        await("actionbar Chip installed");
        run("hotbar 0");
        run("swap");
        runUntil("inv", "hotbar 0 jalvoto_smartphones:smartphone");
        run("use");
        runUntil("screen", "\"Get started\"");
        run("click Get started");
        runUntil("screen", "\"Your profile\"");
        run("click 3");
        // Selecting all first makes the typed #username replace whatever the field already holds.
        run("key ctrl+a");
        run("type #" + name.toLowerCase());
        // Each Next waits for the next page's title, so a click never lands on the page before.
        for (String page : new String[] {"\"Personalize\"", "\"Security\"", "\"All set!\""}) {
            run("click Next");
            runUntil("screen", page);
        }
        run("click Finish");
        runUntil("screen", "HomeScreen");
    }

    /** Whether a line outside commands (chat, voice, sounds...) so far contains text. */
    boolean printed(String text) {
        // Checks every line printed outside commands since the last launch.
        return out.stream().anyMatch(line -> line.contains(text));
    }

    /** The player name this client was started with. */
    String name() {
        return name;
    }

    /** Runs one command line and returns what it printed. */
    String run(String command) {
        return session.apply(command);
    }

    /**
     * Runs the command until its output contains every text (the other side answers a tick or two later; a screen's
     * drawn texts are those of the last frame, which may be from before the last click).
     */
    String runUntil(String command, String... texts) throws InterruptedException {
        // The command always runs at least once, then every 50 ms; the check after the loop
        // decides, so output that matched on the final try passes.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        String printed = run(command);
        while (!containsAll(printed, texts) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            printed = run(command);
        }
        if (!containsAll(printed, texts)) {
            fail("'" + command + "' never printed '" + String.join("' and '", texts) + "':\n" + printed);
        }
        return printed;
    }

    private static boolean containsAll(String printed, String... texts) {
        // With no texts this is true at once, so runUntil returns after a single run.
        return List.of(texts).stream().allMatch(printed::contains);
    }

    /** Waits for a line outside commands that contains text. */
    String await(String text) throws InterruptedException {
        // Searches the whole of out each round, so a line printed before the call also matches.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (String line : out) {
                if (line.contains(text)) return line;
            }
            Thread.sleep(20);
        }
        // fail throws, so this return is never reached; it only satisfies the String return type.
        return fail("No line with '" + text + "' in:\n" + String.join("\n", out));
    }

    /** The player's UUID as the offline-mode server gives it. */
    UUID id() {
        // A name-based (type 3) UUID of "OfflinePlayer:" plus the name in UTF-8, so the same name
        // always gives the same id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clicks each widget (label or number) in turn. One not (yet) shown is tried again for up to 10 s, as a screen the
     * server answers for opens a little later; then, or on any other refusal, the test fails.
     */
    void click(String... targets) throws InterruptedException {
        for (String target : targets) {
            // Each target gets its own 10 s window.
            long end = System.currentTimeMillis() + 10_000;
            String printed = run("click " + target);
            // Only these two refusals are retried; any other answer ends the loop at once.
            while ((printed.startsWith("No visible active widget") || printed.startsWith("No screen open"))
                    && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                printed = run("click " + target);
            }
            // A successful click answers with a line that starts "click "; anything else fails,
            // with the current screen added for context.
            if (!printed.startsWith("click ")) fail(printed + "\n" + run("screen"));
        }
    }

    /** Clicks settings controls, each time letting the server's answer arrive (wait 10): pages build saves from it. */
    void set(String... targets) throws InterruptedException {
        for (String target : targets) {
            click(target);
            // The pause lets the server's answer reach the page before the next control is
            // clicked.
            run("wait 10");
        }
    }

    /** Opens the phone if no screen is open and goes to its home screen; returns it once its title is drawn. */
    String home() throws InterruptedException {
        // "screen none" means no screen is open, so "use" opens the phone held in the main hand.
        if (run("screen").startsWith("screen none")) run("use");
        runUntil("screen", "PhoneHomeButton \"Home\" 4"); // the home button active: the phone is set up and unlocked
        click("Home");
        // The newline and two spaces match the title line of the screen dump, so a "Home" label
        // elsewhere does not count.
        return runUntil("screen", "\n  \"Home\" ");
    }

    /** Goes to the home screen (home()), then clicks each label in turn, the first an app. */
    void open(String... labels) throws InterruptedException {
        home();
        click(labels);
    }

    /**
     * Presses Esc until no screen is open (the test fails if one stays), then waits as a player would: the server runs
     * the close of the phone session as queued work, after any item use already on its queue, so a use in the same
     * tick would be undone.
     */
    void closeScreens() {
        // At most 8 escapes; a screen still open after them fails the test.
        for (int i = 0; i < 8 && !run("screen").startsWith("screen none"); i++) run("key escape");
        if (!run("screen").startsWith("screen none")) fail("A screen stays open:\n" + run("screen"));
        // The pause lets the server handle the queued close before any later use.
        run("wait 4");
    }

    /** Closes every screen, selects hotbar 0 (where setUpPhone leaves the phone) and opens the phone on its home screen. */
    String reopen() throws InterruptedException {
        closeScreens();
        run("hotbar 0");
        return home();
    }

    /** Finds the other player by #name (Contacts, Add contact), sends a contact request; returns the screen with answer. */
    String requestContact(HostHarness other, String answer) throws InterruptedException {
        // Widget 3 is the search field the next "type" goes into.
        open("Contacts", "Add contact", "3");
        run("type #" + other.name().toLowerCase());
        click("Search");
        runUntil("screen", "\"Send a contact request to " + other.name() + "\"");
        click("Send a contact request to " + other.name());
        return runUntil("screen", answer);
    }

    /**
     * Makes this player and the other contacts through the Contacts app: this one sends a request (requestContact),
     * the other accepts it; ends on the other's contact list showing this player.
     */
    void befriend(HostHarness other) throws InterruptedException {
        requestContact(other, "\"Contact request sent\"");
        other.open("Contacts", "Requests");
        other.runUntil("screen", "ContactRequestCard \"" + name + "\"");
        other.click("Accept", "Contacts");
        other.runUntil("screen", "AgendaContactRowButton \"" + name + "\"");
    }

    /**
     * Installs an optional app (or removes it, installed false) through Settings, Apps, Neph Store, Optional, unless it
     * already is so; then goes home and returns the home screen.
     */
    String install(String app, boolean installed) throws InterruptedException {
        open("Settings", "Apps", "Neph Store", "Optional");
        // Tries the first page; if the app is not visible, it turns the page once and clicks
        // again, failing there if still missing.
        if (run("click " + app).startsWith("No visible")) click("›", app); // on the list's next page
        // An "Uninstall" button means the app is installed; it acts only when that differs from
        // what is wanted.
        if (runUntil("screen", "App details").contains("\"Uninstall\"") != installed) {
            click(installed ? "Install" : "Uninstall");
            runUntil("screen", installed ? "PhoneButton \"Open\"" : "PhoneButton \"Install\""); // once the server answered
        }
        return home();
    }

    /** Sets a screen-lock PIN and turns the lock on (Settings, Privacy & security, Screen lock); ends on that page. */
    void lockWithPin(String pin) throws InterruptedException {
        open("Settings", "Privacy & security", "Screen lock", "4");
        run("type " + pin);
        click("Save PIN");
        runUntil("screen", "\"PIN saved\"");
        click("Off");
        runUntil("screen", "\"Screen lock turned on\"");
    }

    /** On the lock screen: types the PIN into its field (widget 2) and presses Unlock. */
    void enterPin(String pin) throws InterruptedException {
        click("2");
        run("type " + pin);
        click("Unlock");
    }

    /** Goes home and opens the Notification center from the status bar; returns that screen. */
    String notifications() throws InterruptedException {
        home();
        // Fixed screen coordinates for the status bar.
        run("clickat 440 92"); // the status bar opens quick controls
        click("Notification center");
        return runUntil("screen", "NotificationCenterScreen");
    }

    /** Opens the chat with a contact from Messages, New conversation, and focuses its input. */
    void chat(String contact) throws InterruptedException {
        open("Messages", "New conversation", contact);
        // Waiting until the send arrow is drawn makes sure the chat screen is on screen before its
        // input is clicked.
        drawn("➤");
        click("5");
    }

    /** In an open chat: types text into the input (widget 5), presses Enter, waits for the server's answer (input emptied). */
    void send(String text) throws InterruptedException {
        click("5");
        run("type " + text);
        run("key enter");
        // The input going back to empty is taken as the server having accepted the send.
        runUntil("screen", "TypingEditBox \"\" ");
    }

    /** Waits until the last frame drew the text (widgets are listed a frame before they are drawn); returns the screen. */
    String drawn(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        String screen = run("screen");
        // Only the part from "drawn:" on is searched, so a listed widget with the same text does
        // not count as drawn.
        while (!screen.substring(screen.indexOf("drawn:")).contains("\"" + text + "\"")) {
            if (System.currentTimeMillis() > end) fail("Never drew '" + text + "':\n" + screen);
            Thread.sleep(50);
            screen = run("screen");
        }
        return screen;
    }

    /** Clicks a drawn text (a chat bubble) as the player would, once drawn, and lets a frame pass as between real clicks. */
    void clickText(String text) throws InterruptedException {
        // Takes the x,y written after the quoted text; for "Hi Bob" 120,300 it clicks at 122 302,
        // just inside the text instead of on its corner.
        Matcher m = Pattern.compile("\"" + Pattern.quote(text) + "\" (\\d+),(\\d+)").matcher(drawn(text));
        if (!m.find()) fail("No '" + text + "' drawn");
        run("clickat " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
        // One frame passes, so the next command sees the result of this click.
        run("wait 1");
    }

    @Override
    public void close() throws IOException {
        // Marks the harness closed first, so a later quit does nothing even if closing the loader
        // throws.
        closed = true;
        loader.close();
    }
}

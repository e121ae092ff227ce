package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * One of the host's two programs (server or client) run in-process through its session function. Each runs in
 * its own class loader over target/classes and the build's jars, so each has its own statics (mod, buses,
 * Minecraft singleton). Lines the program prints outside a command (chat, sounds, log lines) land in out().
 */
final class HostHarness implements AutoCloseable {
    private static final long TIMEOUT_MS = 15_000;

    private final URLClassLoader loader;
    private final Function<String, String> session;
    private final List<String> out = new CopyOnWriteArrayList<>();
    private String name = "";

    @SuppressWarnings("unchecked")
    private HostHarness(String mainClass, String... args) throws Exception {
        List<URL> urls = new ArrayList<>();
        Path classes = Path.of(JalvotoSmartphones.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        urls.add(classes.toUri().toURL());
        for (String jar : Files.readString(classes.resolveSibling("classpath.txt")).trim().split(File.pathSeparator)) {
            urls.add(Path.of(jar).toUri().toURL());
        }
        loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        Consumer<String> sink = out::add;
        session = (Function<String, String>) loader.loadClass(mainClass)
                .getMethod("session", String[].class, Consumer.class).invoke(null, args, sink);
    }

    static HostHarness server(Path world, int port) throws Exception {
        return new HostHarness("net.minecraft.server.Main", world.toString(), String.valueOf(port));
    }

    static HostHarness client(String name, int port, Path gameDir) throws Exception {
        HostHarness client = new HostHarness("net.minecraft.client.main.Main", "--username", name, "--server", "127.0.0.1:" + port,
                "--gameDir", gameDir.toString());
        client.name = name;
        return client;
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Gives the client's player a phone and a chip, installs the chip and runs the first-run setup
     * with the player's name and #username, leaving the client on the HomeScreen with the phone in
     * the main hand (hotbar 0).
     */
    void setUpPhone(HostHarness server) throws InterruptedException {
        String name = name();
        server.run("give " + name + " jalvoto_smartphones:smartphone");
        server.run("give " + name + " jalvoto_smartphones:chip");
        runUntil("inv", "hotbar 1 jalvoto_smartphones:chip");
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
        run("key ctrl+a");
        run("type #" + name.toLowerCase());
        for (String page : new String[] {"\"Personalize\"", "\"Security\"", "\"All set!\""}) {
            run("click Next");
            runUntil("screen", page);
        }
        run("click Finish");
        runUntil("screen", "HomeScreen");
    }

    /**
     * Server only: installs, through the mod's public hook VoiceCallAudio.install, a voice bridge that answers
     * isAvailable/openCall/addParticipant true and does nothing else, as a voice-chat integration would. The
     * server program offers no way onto its thread; the hook's field is volatile, so it is installed directly.
     */
    void installTestVoiceBridge() throws ReflectiveOperationException {
        Class<?> bridge = loader.loadClass("com.jalvoto.smartphones.call.audio.VoiceCallAudioBridge");
        Object proxy = java.lang.reflect.Proxy.newProxyInstance(loader, new Class<?>[] {bridge}, (self, method, args) ->
                switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    case "toString" -> "TestVoiceBridge";
                    default -> method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        loader.loadClass("com.jalvoto.smartphones.call.audio.VoiceCallAudio").getMethod("install", bridge).invoke(null, proxy);
    }

    /** The player name this client was started with. */
    String name() {
        return name;
    }

    /** Runs one command line and returns what it printed. */
    String run(String command) {
        return session.apply(command);
    }

    /** Runs the command until its output contains text (the other side answers a tick or two later). */
    String runUntil(String command, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        String printed = run(command);
        while (!printed.contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            printed = run(command);
        }
        if (!printed.contains(text)) fail("'" + command + "' never printed '" + text + "':\n" + printed);
        return printed;
    }

    /** Waits for a line outside commands that contains text. */
    String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            for (String line : out) {
                if (line.contains(text)) return line;
            }
            Thread.sleep(20);
        }
        return fail("No line with '" + text + "' in:\n" + String.join("\n", out));
    }

    @Override
    public void close() throws IOException {
        loader.close();
    }
}

package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 6 (groups and photos): Alice, Bob and Carol on one server, through their client programs' screens.
 * Alice has both as contacts. The jobs share the group "Crew", so they run in this order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GroupsAndPhotosJobsTest {
    private static final Set<String> APPS = Set.of("Contacts", "Messages", "Settings", "Camera", "Gallery");
    private static final String VILLAGE_WALL = "#FFD8B36A"; // GroupIconRenderer's village icon
    private static final String SLATE = "#FF33414A"; // WallpaperRenderer's slate wallpaper

    private Path dir;
    private HostHarness server;
    private HostHarness alice;
    private HostHarness bob;
    private HostHarness carol;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        this.dir = dir;
        connect();
        for (HostHarness client : List.of(alice, bob, carol)) client.setUpPhone(server);
        for (HostHarness friend : List.of(bob, carol)) {
            go(alice, "Contacts", "Add contact", "3");
            alice.run("type #" + friend.name().toLowerCase());
            go(alice, "Search");
            alice.runUntil("screen", "\"Send a contact request to " + friend.name() + "\"");
            go(alice, "Send a contact request");
            go(friend, "Contacts", "Requests");
            friend.runUntil("screen", "\"Accept\"");
            go(friend, "Accept");
        }
        install(alice, "Gallery");
        install(alice, "Camera");
        install(bob, "Gallery");
    }

    @AfterAll
    void stop() throws Exception {
        disconnect();
    }

    @Test
    @Order(1)
    void job44CreateAGroup() throws Exception {
        go(alice, "Messages", "New conversation", "New group", "Create group");
        alice.runUntil("screen", "\"Enter a group name (up to 24 characters)\"");
        go(alice, "3");
        alice.run("type Crew");
        go(alice, "Bob", "Carol", "Create group");
        String chat = alice.runUntil("screen", "\"3 participants\"");
        assertTrue(chat.contains("GroupConversationScreen \"Crew\""), chat);
        go(bob, "Messages");
        bob.runUntil("screen", "GroupConversationRowButton \"Crew\"");
    }

    @Test
    @Order(2)
    void job45GroupChatWithAModeratorSurvivesARestart() throws Exception {
        go(alice, "Messages", "Crew", "Group options", "View participants", "Make moderator");
        alice.runUntil("screen", "\"Moderator\"");
        go(alice, "‹", "‹");
        go(bob, "Messages", "Crew", "5");
        bob.run("type hey");
        alice.runUntil("screen", "\"Bob typing...\"");
        send(carol, "Crew", "Hi all");
        alice.runUntil("screen", "\"Hi all\"");
        go(bob, "Messages");
        bob.runUntil("screen", "\"Carol: Hi all\"");

        disconnect();
        connect();
        go(bob, "Messages", "Crew");
        bob.runUntil("screen", "\"Hi all\"");
        go(bob, "Group options", "View participants");
        bob.runUntil("screen", "\"Moderator\"");
    }

    @Test
    @Order(3)
    void job46ManageMembersAndModerators() throws Exception {
        go(bob, "Messages", "Crew", "Group options", "View participants");
        String moderator = bob.runUntil("screen", "\"Carol\"");
        assertFalse(moderator.contains("Make moderator"), moderator); // only the owner names moderators
        go(bob, "Remove from group");
        bob.runUntil("screen", "\"2 participants\"");
        go(carol, "Messages");
        carol.runUntil("screen", "\"No conversations yet\"");
        go(alice, "Messages", "Crew", "Group options", "Add participant", "Carol");
        alice.runUntil("screen", "\"3 participants\"");
        carol.runUntil("screen", "GroupConversationRowButton \"Crew\"");
        go(alice, "Group options", "View participants", "Remove moderator"); // Bob
        alice.runUntil("screen", "GroupMemberActionButton \"Make moderator\" 543,202");
        go(alice, "8"); // Carol
        alice.runUntil("screen", "GroupMemberActionButton \"Remove moderator\" 543,244");
    }

    @Test
    @Order(4)
    void job47PersonalizeAGroup() throws Exception {
        go(carol, "Messages", "Crew");
        go(alice, "Messages", "Crew", "Group options", "Change icon", "Village");
        carol.runUntil("fills", VILLAGE_WALL); // the shared icon in Carol's chat header
        go(bob, "Messages", "Crew", "Group options");
        assertFalse(bob.runUntil("screen", "\"Leave group\"").contains("Change icon")); // managers only
        go(bob, "Change background", "Slate", "‹", "‹");
        bob.runUntil("fills", SLATE);
        go(alice, "‹", "‹");
        alice.runUntil("screen", "GroupConversationScreen");
        assertFalse(alice.run("fills").contains(SLATE)); // a background is per member
        go(bob, "Group options", "Notifications", "3");
        bob.runUntil("screen", "\"This group is muted.\"");
        go(bob, "Home");
        go(carol, "Home");
        settle(bob);
        send(alice, "Crew", "Quiet please");
        carol.runUntil("screen", "\"New message in Crew\"");
        bob.run("wait 10");
        assertFalse(bob.run("screen").contains("New message in Crew"));
    }

    @Test
    @Order(5)
    void job38SendAPhotoFromTheGallery() throws Exception {
        go(carol, "Messages", "Crew", "Attach photo");
        carol.runUntil("screen", "\"Install Gallery to send photos\"");
        go(alice, "Camera");
        alice.run("clickat 480 200"); // the shutter
        alice.runUntil("screen", "\"Photo saved\"");
        for (String[] chat : new String[][] {{"New conversation", "Bob"}, {"Crew"}}) {
            go(alice, "Messages");
            go(alice, chat);
            go(alice, "Attach photo");
            alice.runUntil("screen", "PhotoThumbnailButton");
            go(alice, "Open photo from");
            alice.runUntil("screen", "\"Tap to open\"");
        }
        go(bob, "Messages");
        String list = bob.runUntil("screen", "\"Alice: [Photo]\"");
        assertTrue(list.contains("\"[Photo]\""), list);
        assertEquals(2, pngs(dir.resolve("world/jalvoto_smartphones/photos")).size());
    }

    @Test
    @Order(6)
    void job39ViewAndSaveAChatPhoto() throws Exception {
        go(bob, "Messages", "Alice");
        clickText(bob, bob.runUntil("screen", "\"Tap to open\""), "Tap to open");
        bob.runUntil("screen", "PhoneButton \"Save to gallery\" 408"); // active once the image has loaded
        go(bob, "Save to gallery");
        bob.runUntil("screen", "\"Saved to gallery\" inactive");
        assertEquals(1, pngs(dir.resolve("bob/screenshots/jalvoto_smartphones")).size());
        go(bob, "Home", "Gallery");
        bob.runUntil("screen", "PhotoThumbnailButton");
    }

    @Test
    @Order(7)
    void job40ConversationOptions() throws Exception {
        go(bob, "Messages");
        bob.runUntil("screen", "4 GroupConversationRowButton \"Crew\""); // the newest chat first
        go(bob, "Alice", "Conversation options", "Pin conversation");
        bob.runUntil("screen", "4 ConversationRowButton \"Alice\""); // pinned to the top
        go(bob, "Alice", "Conversation options", "Mute notifications");
        bob.runUntil("screen", "\"Notifications muted\"");
        settle(bob);
        send(alice, "Bob", "Muted ping");
        bob.run("wait 10");
        assertFalse(bob.run("screen").contains("New message from Alice"));
        server.run("op Carol");
        go(bob, "Report contact", "›", "6");
        bob.run("type spam photos");
        go(bob, "Send report", "Confirm report");
        bob.runUntil("screen", "\"Report sent. Thank you\"");
        carol.await("Bob denunciou Alice (harassment)"); // the mod's red line for ops
        go(bob, "‹", "Delete conversation", "Confirm delete");
        assertFalse(bob.runUntil("screen", "MessagesScreen").contains("ConversationRowButton \"Alice\""));
        go(alice, "Messages");
        alice.runUntil("screen", "ConversationRowButton \"Bob\""); // deleting is for Bob's phone only
    }

    @Test
    @Order(8)
    void job48LeaveAGroup() throws Exception {
        go(alice, "Messages", "Crew", "Group options", "Leave group", "Confirm leave");
        assertFalse(alice.runUntil("screen", "MessagesScreen").contains("\"Crew\""));
        go(carol, "Messages", "Crew", "Group options", "View participants");
        carol.runUntil("screen", "\"Make moderator\""); // the moderator took over, not Bob (first)
        go(bob, "Messages", "Crew", "Group options", "Leave group", "Confirm leave");
        bob.runUntil("screen", "\"No conversations yet\"");
        carol.runUntil("screen", "\"1 participant\"");
        go(carol, "‹", "Leave group", "Confirm leave");
        carol.runUntil("screen", "\"No conversations yet\"");
    }

    private void connect() throws Exception {
        int port = HostHarness.freePort();
        server = HostHarness.server(dir.resolve("world"), port);
        alice = HostHarness.client("Alice", port, dir.resolve("alice"));
        bob = HostHarness.client("Bob", port, dir.resolve("bob"));
        carol = HostHarness.client("Carol", port, dir.resolve("carol"));
    }

    private void disconnect() throws IOException {
        for (HostHarness program : new HostHarness[] {alice, bob, carol}) {
            if (program == null) continue;
            program.run("quit");
            program.close();
        }
        if (server != null) {
            server.run("stop");
            server.close();
        }
    }

    /** Opens the home screen (the phone if closed) when the first label is an app, then clicks each label. */
    private static void go(HostHarness client, String... labels) throws InterruptedException {
        if (labels.length > 0 && APPS.contains(labels[0])) {
            if (client.run("screen").startsWith("screen none")) {
                client.runUntil("inv", "jalvoto_smartphones:smartphone");
                client.run("use");
            } else {
                client.run("click Home");
            }
            client.runUntil("screen", "HomeScreen");
        }
        for (String label : labels) {
            String printed = client.run("click " + label);
            if (printed.contains("No visible active widget")) fail(printed + "\n" + client.run("screen"));
        }
    }

    private static void install(HostHarness client, String app) throws InterruptedException {
        go(client, "Settings", "Apps", "Neph Store", "Optional", app, "Install");
        client.runUntil("screen", "PhoneButton \"Open\"");
    }

    /** Sends a text in a chat once the server answered (the input is emptied). */
    private static void send(HostHarness client, String chat, String text) throws InterruptedException {
        go(client, "Messages", chat, "5");
        client.run("type " + text);
        client.run("key enter");
        client.runUntil("screen", "TypingEditBox \"\" ");
    }

    /** Clicks the drawn text (a chat bubble) as the player would. */
    private static void clickText(HostHarness client, String screen, String text) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(text) + "\" (\\d+),(\\d+)").matcher(screen);
        if (!m.find()) fail("No '" + text + "' drawn in:\n" + screen);
        client.run("clickat " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
    }

    /** Waits until no message pop-up is showing. */
    private static void settle(HostHarness client) {
        for (int i = 0; i < 50 && client.run("screen").contains("New message"); i++) client.run("wait 4");
    }

    private static List<Path> pngs(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(file -> file.toString().endsWith(".png")).toList();
        }
    }
}

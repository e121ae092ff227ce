/*
 * Drives one server and three clients end to end through the phone's group chat, photo and
 * conversation-option screens, and asserts on what each client's "screen" and "fills" commands
 * report. The harnesses are made once in start and kept in fields of the single per-class
 * instance, so every test sees the same running programs. The tests run in @Order because each one
 * builds on the state the earlier ones left on the server: the group made in job 44 gets a
 * moderator, survives a restart, changes members, icon and mute, and is finally left by everyone
 * in job 48. The photo checks count PNG files written under the temporary directory.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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
 * Groups and photos: Alice, Bob and Carol on one server, through their client programs' screens.
 * Alice has both as contacts. The jobs share the group "Crew", so they run in this order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GroupsAndPhotosJobsTest {
    /**
     * These are compared against the "fills" output, so a drawn header icon or wallpaper shows up
     * as one of these exact colour strings.
     */
    private static final String VILLAGE_WALL = "#FFD8B36A"; // GroupIconRenderer's village icon
    private static final String SLATE = "#FF33414A"; // WallpaperRenderer's slate wallpaper

    /**
     * The temporary root: the server world is world/, each client's game dir sits beside it (bob/
     * and so on), and the PNG checks in jobs 38 and 39 read from both.
     */
    private Path dir;
    private HostHarness server;
    private HostHarness alice;
    private HostHarness bob;
    private HostHarness carol;

    /**
     * PER_CLASS lets this be an instance method, so the harnesses it makes stay in fields for
     * every test.
     */
    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        this.dir = dir;
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        bob = server.joinWithPhone("Bob");
        carol = server.joinWithPhone("Carol");
        // Only Alice needs Bob and Carol as contacts, because she creates the group and adds them;
        // Bob and Carol never befriend each other.
        alice.befriend(bob);
        alice.befriend(carol);
        // Carol gets no Gallery, which job 38 relies on to see the "Install Gallery" prompt; only
        // Alice gets Camera, so only she takes the photo.
        alice.install("Gallery", true);
        alice.install("Camera", true);
        bob.install("Gallery", true);
    }

    @AfterAll
    void stop() throws Exception {
        // The server's quit also quits every client it started with joinWithPhone, so only the
        // server is stopped here.
        server.quit();
    }

    @Test
    @Order(1)
    void job44CreateAGroup() throws Exception {
        alice.open("Messages", "New conversation", "New group", "Create group");
        // Waiting for the prompt first makes sure widget 3, the field the next "type" goes into,
        // exists before it is clicked.
        alice.runUntil("screen", "\"Enter a group name (up to 24 characters)\"");
        alice.click("3");
        alice.run("type Crew");
        alice.click("Bob", "Carol", "Create group");
        // Three participants are Alice herself plus Bob and Carol.
        String chat = alice.runUntil("screen", "\"3 participants\"");
        assertTrue(chat.contains("GroupConversationScreen \"Crew\""), chat);
        bob.open("Messages");
        // Bob's row only appears once the server has passed the new group to his client, so this
        // polls instead of reading once.
        bob.runUntil("screen", "GroupConversationRowButton \"Crew\"");
    }

    @Test
    @Order(2)
    void job45GroupChatWithAModeratorSurvivesARestart() throws Exception {
        // The Bob made moderator here is the one job 46 later demotes and the one checked again
        // after the restart.
        alice.open("Messages", "Crew", "Group options", "View participants", "Make moderator");
        alice.runUntil("screen", "\"Moderator\"");
        // Two backs return from the participant list through the options to the chat.
        alice.click("‹", "‹");
        // Widget 5 is the chat input, the same one send clicks. Bob types without sending, which
        // is what makes Alice's "Bob typing..." appear.
        bob.open("Messages", "Crew", "5");
        bob.run("type hey");
        alice.runUntil("screen", "\"Bob typing...\"");
        carol.open("Messages", "Crew");
        carol.send("Hi all");
        alice.runUntil("screen", "\"Hi all\"");
        bob.open("Messages");
        bob.runUntil("screen", "\"Carol: Hi all\"");

        // Quits all three clients and the server, relaunches on the same world and port and
        // rejoins them, so the checks after this line read the group, message and moderator back
        // from the saved world.
        server.restart(alice, bob, carol);
        bob.open("Messages", "Crew");
        bob.runUntil("screen", "\"Hi all\"");
        bob.click("Group options", "View participants");
        bob.runUntil("screen", "\"Moderator\"");
    }

    @Test
    @Order(3)
    void job46ManageMembersAndModerators() throws Exception {
        bob.open("Messages", "Crew", "Group options", "View participants");
        // Bob is a moderator here, so Carol's row lacks "Make moderator" for him while "Remove
        // from group" is still offered.
        String moderator = bob.runUntil("screen", "\"Carol\"");
        assertFalse(moderator.contains("Make moderator"), moderator); // only the owner names moderators
        bob.click("Remove from group");
        bob.runUntil("screen", "\"2 participants\"");
        // Carol's list is empty once she is removed, and the row comes back only after Alice
        // re-adds her.
        carol.open("Messages");
        carol.runUntil("screen", "\"No conversations yet\"");
        alice.open("Messages", "Crew", "Group options", "Add participant", "Carol");
        alice.runUntil("screen", "\"3 participants\"");
        carol.runUntil("screen", "GroupConversationRowButton \"Crew\"");
        alice.click("Group options", "View participants", "Remove moderator"); // Bob
        // The coordinates in the expected text tie each button to its row, so this checks that
        // Bob's row changed and Carol's did not.
        alice.runUntil("screen", "GroupMemberActionButton \"Make moderator\" 543,202");
        // After this Carol is the only moderator, which job 47 (Bob loses "Change icon") and job
        // 48 (Carol takes over) depend on.
        alice.click("8"); // Carol
        alice.runUntil("screen", "GroupMemberActionButton \"Remove moderator\" 543,244");
    }

    @Test
    @Order(4)
    void job47PersonalizeAGroup() throws Exception {
        // Carol is in the chat before the change, so her header must redraw with the new icon
        // without reopening.
        carol.open("Messages", "Crew");
        alice.open("Messages", "Crew", "Group options", "Change icon", "Village");
        carol.runUntil("fills", VILLAGE_WALL); // the shared icon in Carol's chat header
        bob.open("Messages", "Crew", "Group options");
        assertFalse(bob.runUntil("screen", "\"Leave group\"").contains("Change icon")); // managers only
        bob.click("Change background", "Slate", "‹", "‹");
        bob.runUntil("fills", SLATE);
        alice.click("‹", "‹");
        alice.runUntil("screen", "GroupConversationScreen");
        // Alice's frame is drawn after Bob picked Slate, so the missing colour shows the wallpaper
        // did not spread to her.
        assertFalse(alice.run("fills").contains(SLATE)); // a background is per member
        bob.click("Group options", "Notifications", "3");
        bob.runUntil("screen", "\"This group is muted.\"");
        // Both go home so a pop-up would be visible; settle first clears any earlier pop-up, which
        // would otherwise make the final check pass or fail for the wrong reason.
        bob.click("Home");
        carol.click("Home");
        settle(bob);
        alice.open("Messages", "Crew");
        alice.send("Quiet please");
        // Carol is not muted, so her pop-up proves the message went out before Bob's absence of
        // one is checked.
        carol.runUntil("screen", "\"New message in Crew\"");
        bob.run("wait 10");
        assertFalse(bob.run("screen").contains("New message in Crew"));
    }

    @Test
    @Order(5)
    void job38SendAPhotoFromTheGallery() throws Exception {
        carol.open("Messages", "Crew", "Attach photo");
        carol.runUntil("screen", "\"Install Gallery to send photos\"");
        alice.open("Camera");
        // "screen none" is printed while the viewfinder is up, since no phone screen is open.
        alice.runUntil("screen", "screen none"); // the viewfinder replaces the phone screen
        alice.run("clickat 480 200"); // the shutter
        alice.runUntil("screen", "\"Photo saved\"");
        // Sends the same photo twice: first to Bob in a new direct chat, then to Crew, each
        // waiting until the "Tap to open" bubble shows.
        for (String[] chat : new String[][] {{"New conversation", "Bob"}, {"Crew"}}) {
            alice.open("Messages");
            alice.click(chat);
            alice.click("Attach photo");
            alice.runUntil("screen", "PhotoThumbnailButton");
            alice.click("Open photo from");
            alice.runUntil("screen", "\"Tap to open\"");
        }
        bob.open("Messages");
        String list = bob.runUntil("screen", "\"Alice: [Photo]\"");
        assertTrue(list.contains("\"[Photo]\""), list);
        // One PNG per send lands in the server world's photos folder, so two sends of the same
        // photo leave two files.
        assertEquals(2, pngs(dir.resolve("world/jalvoto_smartphones/photos")).size());
    }

    @Test
    @Order(6)
    void job39ViewAndSaveAChatPhoto() throws Exception {
        bob.open("Messages", "Alice");
        // clickText hits the bubble at its drawn position, since a chat bubble is not a clickable
        // widget label.
        bob.clickText("Tap to open");
        bob.runUntil("screen", "PhoneButton \"Save to gallery\" 408"); // active once the image has loaded
        bob.click("Save to gallery");
        bob.runUntil("screen", "\"Saved to gallery\" inactive");
        // The saved copy goes to Bob's own game dir (world's sibling "bob"), not the server world.
        assertEquals(1, pngs(dir.resolve("bob/screenshots/jalvoto_smartphones")).size());
        bob.click("Home", "Gallery");
        bob.runUntil("screen", "PhotoThumbnailButton");
    }

    @Test
    @Order(7)
    void job40ConversationOptions() throws Exception {
        bob.open("Messages");
        // Crew is the top row because Alice's photo to Crew was sent after the direct one.
        bob.runUntil("screen", "4 GroupConversationRowButton \"Crew\""); // the newest chat first
        bob.click("Alice", "Conversation options", "Pin conversation");
        // After pinning, Alice's row takes the top place even though Crew is newer.
        bob.runUntil("screen", "4 ConversationRowButton \"Alice\""); // pinned to the top
        bob.click("Alice", "Conversation options", "Mute notifications");
        bob.runUntil("screen", "\"Notifications muted\"");
        settle(bob);
        alice.open("Messages", "Bob");
        alice.send("Muted ping");
        bob.run("wait 10");
        assertFalse(bob.run("screen").contains("New message from Alice"));
        // Carol is made an operator so the report notice reaches her client's printed lines, where
        // await finds it.
        server.run("op Carol");
        bob.click("Report contact", "›", "6");
        bob.run("type spam photos");
        bob.click("Send report", "Confirm report");
        bob.runUntil("screen", "\"Report sent. Thank you\"");
        carol.await("Bob denunciou Alice (harassment)"); // the mod's red line for ops
        bob.click("‹", "Delete conversation", "Unmute notifications"); // the rebuild keeps the armed delete
        bob.runUntil("screen", "PhoneButton \"Mute notifications\"", "PhoneButton \"Confirm delete\"");
        bob.click("Confirm delete");
        // Deleting the chat removes Alice's row from Bob's list, while the next lines show Alice
        // still has hers.
        assertFalse(bob.runUntil("screen", "MessagesScreen").contains("ConversationRowButton \"Alice\""));
        alice.open("Messages");
        alice.runUntil("screen", "ConversationRowButton \"Bob\""); // deleting is for Bob's phone only
    }

    @Test
    @Order(8)
    void job48LeaveAGroup() throws Exception {
        alice.open("Messages", "Crew", "Group options", "Leave group", "Confirm leave");
        assertFalse(alice.runUntil("screen", "MessagesScreen").contains("\"Crew\""));
        carol.open("Messages", "Crew", "Group options", "View participants");
        // Only Carol is left as a manager after Alice leaves, so Carol is the one who now sees
        // "Make moderator".
        carol.runUntil("screen", "\"Make moderator\""); // the moderator took over, not Bob (first)
        bob.open("Messages", "Crew", "Group options", "Leave group", "Confirm leave");
        bob.runUntil("screen", "\"No conversations yet\"");
        // Alice and Bob have left, so Carol is the last member before leaving too.
        carol.runUntil("screen", "\"1 participant\"");
        carol.click("‹", "Leave group", "Confirm leave");
        carol.runUntil("screen", "\"No conversations yet\"");
    }

    /** Waits until no message pop-up is showing. */
    private static void settle(HostHarness client) {
        // At most 50 rounds of "wait 4"; it returns either way, without failing, if a pop-up is
        // still showing after them.
        for (int i = 0; i < 50 && client.run("screen").contains("New message"); i++) client.run("wait 4");
    }

    /**
     * Files.walk is recursive, so PNGs in subfolders count too; it throws if the folder does not
     * exist.
     */
    private static List<Path> pngs(Path folder) throws IOException {
        // The stream is closed by try-with-resources, and toList collects before that happens.
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(file -> file.toString().endsWith(".png")).toList();
        }
    }
}

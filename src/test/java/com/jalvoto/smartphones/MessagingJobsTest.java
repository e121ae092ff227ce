package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 6 (contacts and direct messages): Alice and Bob on one server, through their client programs' screens.
 * The jobs build on each other (a request, then contacts, then chats), so they run in this order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MessagingJobsTest {
    private static final String UNREAD_EYE = "#FF7C8781"; // ReadReceiptRenderer's colours
    private static final String READ_EYE = "#FFE07AF1";

    private HostHarness server;
    private HostHarness alice;
    private HostHarness bob;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        int port = HostHarness.freePort();
        server = HostHarness.server(dir.resolve("world"), port);
        alice = HostHarness.client("Alice", port, dir.resolve("alice"));
        bob = HostHarness.client("Bob", port, dir.resolve("bob"));
        alice.setUpPhone(server);
        bob.setUpPhone(server);
    }

    @AfterAll
    void stop() throws Exception {
        for (HostHarness client : new HostHarness[] {alice, bob}) {
            if (client != null) client.run("quit");
            if (client != null) client.close();
        }
        if (server != null) server.run("stop");
        if (server != null) server.close();
    }

    @Test
    @Order(1)
    void job31FindAPlayerAndSendAContactRequest() throws Exception {
        go(alice, "Contacts", "Add contact");
        search(alice, "Bob");
        alice.runUntil("screen", "ContactSearchResultButton \"Send a contact request to Bob\"");
        search(alice, "#nobody");
        alice.runUntil("screen", "\"Player not found\"");
        search(alice, "#bob");
        alice.runUntil("screen", "\"#bob\" 437");
        go(alice, "Send a contact request to Bob");
        alice.runUntil("screen", "\"Contact request sent\"");
    }

    @Test
    @Order(2)
    void job32AnswerContactRequests() throws Exception {
        go(bob, "Contacts", "Requests");
        String requests = bob.runUntil("screen", "\"#alice\""); // drawn a tick after the widgets
        assertTrue(requests.contains("ContactRequestCard \"Alice\""), requests);
        bob.run("click Accept");
        bob.runUntil("screen", "\"No pending requests\"");
        go(bob, "Contacts");
        bob.runUntil("screen", "\"Online · #alice\"");
        go(alice, "Contacts");
        alice.runUntil("screen", "AgendaContactRowButton \"Bob\"");
    }

    @Test
    @Order(3)
    void job30BrowseAndSearchContacts() throws Exception {
        go(alice, "Contacts", "5");
        alice.run("type zz");
        alice.runUntil("screen", "\"No contacts match your search\"");
        alice.run("key ctrl+a");
        alice.run("type BO");
        alice.runUntil("screen", "\"1 contact\"");
        alice.run("click Bob");
        String profile = alice.runUntil("screen", "\"#bob\"");
        assertTrue(profile.contains("ContactProfileScreen") && profile.contains("PhoneButton \"Send message\""), profile);
    }

    @Test
    @Order(4)
    void job34ConversationListAndNewChat() throws Exception {
        go(alice, "Messages");
        alice.runUntil("screen", "\"No conversations yet\"");
        go(alice, "New conversation", "Bob");
        String chat = alice.runUntil("screen", "\"No messages yet. Say hi!\"");
        assertTrue(chat.contains("ConversationScreen \"Bob\""), chat);
    }

    @Test
    @Order(5)
    void job35SendATextAndAReply() throws Exception {
        chat(alice, "Bob");
        go(bob, "Contacts");
        go(alice, "➤"); // an empty input sends nothing: no "Sending...", the input stays active
        alice.run("wait 2");
        String empty = alice.run("screen");
        assertTrue(!empty.contains("inactive") && !empty.contains("Sending"), empty);
        send(alice, "Hi Bob");
        send(alice, "Are you there?");
        bob.runUntil("screen", "\"New message from Alice\"");
        go(bob, "Home", "Messages");
        bob.runUntil("screen", "\"2\" 570");
        go(bob, "Alice");
        assertTrue(drawn(bob, "Hi Bob").contains("\"Are you there?\""));
        clickText(bob, "Hi Bob");
        go(bob, "Reply");
        bob.runUntil("screen", "\"Alice: Hi Bob\"");
        send(bob, "Yes, hi!");
        String reply = alice.runUntil("screen", "\"Yes, hi!\"");
        assertTrue(reply.contains("\"You\""), reply); // the quote of Alice's own message

        go(bob, "Home", "Contacts", "Alice", "Block contact", "Confirm block");
        bob.runUntil("screen", "\"Unblock\"");
        go(alice, "5");
        alice.run("type ping");
        alice.run("key enter");
        alice.runUntil("screen", "\"You can't message this contact\"");
        go(bob, "Unblock");
        bob.runUntil("screen", "\"Block contact\"");
    }

    @Test
    @Order(6)
    void job36ReactToAMessage() throws Exception {
        chat(alice, "Bob");
        chat(bob, "Alice");
        clickText(bob, "Are you there?");
        go(bob, "♥");
        drawn(alice, "♥"); // the badge under the message (the hidden ♥ button is not drawn)
    }

    @Test
    @Order(7)
    void job37TypingIndicatorDraftsAndReadReceipts() throws Exception {
        chat(alice, "Bob");
        chat(bob, "Alice");
        go(bob, "5");
        bob.run("type draft text");
        alice.runUntil("screen", "\"typing...\"");
        go(bob, "‹");
        alice.runUntil("screen", "\"Online\" 440");
        go(bob, "Alice");
        bob.runUntil("screen", "TypingEditBox \"draft text\"");
        bob.run("key ctrl+a");
        bob.run("key backspace");
        go(bob, "‹");
        send(alice, "Seen?");
        alice.runUntil("fills", UNREAD_EYE);
        go(bob, "Alice");
        long end = System.currentTimeMillis() + 10_000; // Bob read it: every eye on Alice's messages lights up
        while (alice.run("fills").contains(UNREAD_EYE) && System.currentTimeMillis() < end) Thread.sleep(50);
        String fills = alice.run("fills");
        assertTrue(!fills.contains(UNREAD_EYE) && fills.contains(READ_EYE), fills);
    }

    @Test
    @Order(8)
    void job41MessagingProfile() throws Exception {
        go(alice, "Messages", "Message settings", "Profile", "4");
        alice.run("key ctrl+a");
        alice.run("type #bob");
        go(alice, "Save profile");
        alice.runUntil("screen", "\"That username is already taken\"");
        go(alice, "3");
        alice.run("key ctrl+a");
        alice.run("type Alice L");
        go(alice, "4");
        alice.run("key ctrl+a");
        alice.run("type #alice_l");
        go(alice, "Save profile");
        alice.runUntil("screen", "\"Profile saved\"");
        go(bob, "Contacts");
        assertTrue(drawn(bob, "Online · #alice_l").contains("\"Alice L\""));
    }

    @Test
    @Order(9)
    void job42PresenceStatus() throws Exception {
        chat(bob, "Alice");
        go(alice, "Messages", "Message settings", "Status", "Busy");
        bob.runUntil("screen", "\"Busy\" 440");
        go(alice, "Invisible");
        bob.runUntil("screen", "\"Offline\" 440");
        go(alice, "Online");
        bob.runUntil("screen", "\"Online\" 440");
    }

    @Test
    @Order(10)
    void job43ConversationAppearance() throws Exception {
        go(alice, "Messages", "Message settings", "Chat appearance", "Purple", "9");
        alice.runUntil("screen", "PhoneButton \"Off\"");
        chat(alice, "Bob");
        assertTrue(alice.runUntil("fills", "#FF8060A8").contains("#FF8060A8")); // the purple sent bubbles
        go(bob, "Home", "Messages");
        send(alice, "No receipts now");
        go(bob, "Alice");
        bob.runUntil("screen", "\"No receipts now\"");
        bob.run("wait 10");
        String fills = alice.run("fills");
        assertTrue(fills.contains(UNREAD_EYE), fills); // read, but Alice turned receipts off
    }

    @Test
    @Order(11)
    void job33ManageAContact() throws Exception {
        go(alice, "Contacts", "Bob", "Add to favorites");
        alice.runUntil("screen", "\"★\"");
        go(alice, "Nickname", "3");
        alice.run("type Bobby");
        go(alice, "Save nickname");
        go(alice, "Notifications", "3");
        alice.runUntil("screen", "PhoneButton \"Off\" 502,186");
        go(alice, "Home", "Messages");
        chat(bob, "Alice");
        send(bob, "Quiet one");
        assertTrue(drawn(alice, "Quiet one").contains("\"Bobby\"")); // the row shows the nickname
        alice.run("wait 10");
        assertFalse(alice.run("screen").contains("New message from"));
        go(alice, "Home", "Contacts", "Bobby", "Block contact", "Confirm block");
        alice.runUntil("screen", "PhoneButton \"Unblock to remove\" inactive");
        go(alice, "Unblock");
        alice.runUntil("screen", "\"Remove contact\"");
        go(alice, "Remove contact", "Confirm removal");
        alice.runUntil("screen", "\"No contacts yet\"");
    }

    /** Opens the home screen (the phone if it is closed), then clicks each label in turn. */
    private static void go(HostHarness client, String... labels) throws InterruptedException {
        if (labels.length > 0 && (labels[0].equals("Contacts") || labels[0].equals("Messages"))) {
            if (client.run("screen").startsWith("screen none")) client.run("use");
            else client.run("click Home");
            client.runUntil("screen", "HomeScreen");
        }
        for (String label : labels) { // a screen the server answers for opens a little later: retry
            long end = System.currentTimeMillis() + 10_000;
            String printed = client.run("click " + label);
            while (printed.contains("No visible active widget") && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                printed = client.run("click " + label);
            }
            if (printed.contains("No visible active widget")) fail(printed + "\n" + client.run("screen"));
        }
    }

    /** Opens the chat with a contact and focuses its input. */
    private static void chat(HostHarness client, String contact) throws InterruptedException {
        go(client, "Messages", "New conversation", contact);
        drawn(client, "➤");
        go(client, "5");
    }

    private static void search(HostHarness client, String query) throws InterruptedException {
        go(client, "3");
        client.run("key ctrl+a");
        client.run("type " + query);
        go(client, "Search");
    }

    private static void send(HostHarness client, String text) throws InterruptedException {
        go(client, "5");
        client.run("type " + text);
        client.run("key enter");
        client.runUntil("screen", "TypingEditBox \"\" "); // emptied once the server answered "sent"
    }

    /** Waits until the last frame drew the text (a screen's widgets are listed a frame before they are drawn). */
    private static String drawn(HostHarness client, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        String screen = client.run("screen");
        while (!screen.substring(screen.indexOf("drawn:")).contains("\"" + text + "\"")) {
            if (System.currentTimeMillis() > end) fail("Never drew '" + text + "':\n" + screen);
            Thread.sleep(50);
            screen = client.run("screen");
        }
        return screen;
    }

    /** Clicks a drawn text (a chat bubble) as the player would, and lets a frame pass as between two real clicks. */
    private static void clickText(HostHarness client, String text) throws InterruptedException {
        Matcher m = Pattern.compile("\"" + Pattern.quote(text) + "\" (\\d+),(\\d+)").matcher(drawn(client, text));
        m.find();
        client.run("clickat " + (Integer.parseInt(m.group(1)) + 2) + " " + (Integer.parseInt(m.group(2)) + 2));
        client.run("wait 1");
    }
}

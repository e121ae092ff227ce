/*
 * Runs one server and two clients, Alice and Bob, and walks the Contacts and Messages apps through
 * their screens: search and request, accept, browse, chat, reactions, typing and read receipts,
 * profile, status, appearance and contact management. Each test leaves the state the next one
 * needs, from the accepted request to the open chat and Alice's renamed profile, so they run by
 * @Order on one shared instance. Checks read the widget and drawn texts of the screen dump and the
 * fill colours. Checks across clients poll the other side, because a change only reaches it after
 * the server has relayed it.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Contacts and direct messages: Alice and Bob on one server, through their client programs' screens.
 * The jobs build on each other (a request, then contacts, then chats), so they run in this order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MessagingJobsTest {
    /**
     * Both eyes are matched in the "fills" output; UNREAD_EYE staying after Bob has read a message
     * is how job 43 shows receipts are off.
     */
    private static final String UNREAD_EYE = "#FF7C8781"; // ReadReceiptRenderer's colours
    private static final String READ_EYE = "#FFE07AF1";

    private HostHarness server;
    private HostHarness alice;
    private HostHarness bob;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        bob = server.joinWithPhone("Bob");
    }

    @AfterAll
    void stop() throws Exception {
        server.quit();
    }

    @Test
    @Order(1)
    void job31FindAPlayerAndSendAContactRequest() throws Exception {
        alice.open("Contacts", "Add contact");
        // Searching by the plain name "Bob" also finds him, as the result button shows.
        search(alice, "Bob");
        alice.runUntil("screen", "ContactSearchResultButton \"Send a contact request to Bob\"");
        search(alice, "#nobody");
        alice.runUntil("screen", "\"Player not found\"");
        search(alice, "#bob");
        alice.runUntil("screen", "\"#bob\" 437");
        alice.click("Send a contact request to Bob");
        alice.runUntil("screen", "\"Contact request sent\"");
    }

    @Test
    @Order(2)
    void job32AnswerContactRequests() throws Exception {
        bob.open("Contacts", "Requests");
        String requests = bob.runUntil("screen", "\"#alice\""); // drawn a tick after the widgets
        assertTrue(requests.contains("ContactRequestCard \"Alice\""), requests);
        // A single click attempt is enough here, because the runUntil before it waited until the
        // card was drawn.
        bob.run("click Accept");
        bob.runUntil("screen", "\"No pending requests\"");
        bob.open("Contacts");
        bob.runUntil("screen", "\"Online · #alice\"");
        alice.open("Contacts");
        alice.runUntil("screen", "AgendaContactRowButton \"Bob\"");
    }

    @Test
    @Order(3)
    void job30BrowseAndSearchContacts() throws Exception {
        // Widget 5 is the contact filter; "zz" matches nothing, and "BO" in capitals still finds
        // Bob.
        alice.open("Contacts", "5");
        alice.run("type zz");
        alice.runUntil("screen", "\"No contacts match your search\"");
        alice.run("key ctrl+a");
        alice.run("type BO");
        alice.runUntil("screen", "\"1 contact\"");
        // On a filtered list with one row the label click opens the profile directly.
        alice.run("click Bob");
        String profile = alice.runUntil("screen", "\"#bob\"");
        assertTrue(profile.contains("ContactProfileScreen") && profile.contains("PhoneButton \"Send message\""), profile);
    }

    @Test
    @Order(4)
    void job34ConversationListAndNewChat() throws Exception {
        alice.open("Messages");
        alice.runUntil("screen", "\"No conversations yet\"");
        alice.click("New conversation", "Bob");
        String chat = alice.runUntil("screen", "\"No messages yet. Say hi!\"");
        assertTrue(chat.contains("ConversationScreen \"Bob\""), chat);
    }

    @Test
    @Order(5)
    void job35SendATextAndAReply() throws Exception {
        alice.chat("Bob");
        // Bob stays out of the chat on Contacts, so Alice's messages show as a pop-up for him.
        bob.open("Contacts");
        alice.click("➤"); // an empty input sends nothing: no "Sending...", the input stays active
        alice.run("wait 2");
        String empty = alice.run("screen");
        // Nothing went grey and no "Sending" appeared, so the empty send did nothing.
        assertTrue(!empty.contains("inactive") && !empty.contains("Sending"), empty);
        alice.send("Hi Bob");
        alice.send("Are you there?");
        bob.runUntil("screen", "\"New message from Alice\"");
        bob.click("Home", "Messages");
        // The unread badge reads 2, one for each of Alice's two messages.
        bob.runUntil("screen", "\"2\" 570");
        bob.click("Alice");
        assertTrue(bob.drawn("Hi Bob").contains("\"Are you there?\""));
        // Clicking a bubble opens its actions, where Reply sets the quote shown above Bob's input.
        bob.clickText("Hi Bob");
        bob.click("Reply");
        bob.runUntil("screen", "\"Alice: Hi Bob\"");
        bob.send("Yes, hi!");
        String reply = alice.runUntil("screen", "\"Yes, hi!\"");
        assertTrue(reply.contains("\"You\""), reply); // the quote of Alice's own message
        alice.click("5");
        alice.run("type Only once");
        alice.run("key enter");
        alice.run("key enter"); // while the first send is pending, Enter sends nothing more
        alice.runUntil("screen", "TypingEditBox \"\" ");
        bob.drawn("Only once");
        bob.run("wait 10");
        String once = bob.run("screen");
        // Splitting on the quoted text with limit -1 gives one more part than occurrences; one
        // drawn copy gives 2 parts, so 1.
        assertEquals(1, once.split("\"Only once\" ", -1).length - 1, once);

        // Bob blocks Alice to prove her send is refused, then unblocks so the later jobs can still
        // chat.
        bob.click("Home", "Contacts", "Alice", "Block contact", "Confirm block");
        bob.runUntil("screen", "\"Unblock\"");
        alice.click("5");
        alice.run("type ping");
        alice.run("key enter");
        alice.runUntil("screen", "\"You can't message this contact\"");
        bob.click("Unblock");
        bob.runUntil("screen", "\"Block contact\"");
    }

    @Test
    @Order(6)
    void job36ReactToAMessage() throws Exception {
        alice.chat("Bob");
        bob.chat("Alice");
        // Bob reacts to Alice's second message; the badge must then reach Alice's screen through
        // the server.
        bob.clickText("Are you there?");
        bob.click("♥");
        alice.drawn("♥"); // the badge under the message (the hidden ♥ button is not drawn)
    }

    @Test
    @Order(7)
    void job37TypingIndicatorDraftsAndReadReceipts() throws Exception {
        alice.chat("Bob");
        bob.chat("Alice");
        // Bob types without sending, which is what shows "typing..." to Alice.
        bob.click("5");
        bob.run("type draft text");
        alice.runUntil("screen", "\"typing...\"");
        // Leaving the chat ends the typing state; coming back shows the draft kept in the input.
        bob.click("‹");
        alice.runUntil("screen", "\"Online\" 440");
        bob.click("Alice");
        bob.runUntil("screen", "TypingEditBox \"draft text\"");
        // The draft is cleared so it does not stay in Bob's input for the later jobs.
        bob.run("key ctrl+a");
        bob.run("key backspace");
        bob.click("‹");
        alice.send("Seen?");
        // Bob is out of the chat, so Alice's new message shows the unread eye until he opens it.
        alice.runUntil("fills", UNREAD_EYE);
        bob.click("Alice");
        long end = System.currentTimeMillis() + 10_000; // Bob read it: every eye on Alice's messages lights up
        while (alice.run("fills").contains(UNREAD_EYE) && System.currentTimeMillis() < end) Thread.sleep(50);
        String fills = alice.run("fills");
        assertTrue(!fills.contains(UNREAD_EYE) && fills.contains(READ_EYE), fills);
    }

    @Test
    @Order(8)
    void job41MessagingProfile() throws Exception {
        // Widget 4 is the username field; trying Bob's #bob first must be refused as taken.
        alice.open("Messages", "Message settings", "Profile", "4");
        alice.run("key ctrl+a");
        alice.run("type #bob");
        alice.click("Save profile");
        alice.runUntil("screen", "\"That username is already taken\"");
        alice.click("3");
        alice.run("key ctrl+a");
        alice.run("type Alice L");
        alice.click("4");
        alice.run("key ctrl+a");
        alice.run("type #alice_l");
        alice.click("Save profile");
        alice.runUntil("screen", "\"Profile saved\"");
        bob.open("Contacts");
        // Bob's contact row picks up both the new name and the new username.
        assertTrue(bob.drawn("Online · #alice_l").contains("\"Alice L\""));
    }

    @Test
    @Order(9)
    void job42PresenceStatus() throws Exception {
        // Bob is in the chat, so its header shows Alice's status as she changes it; Invisible
        // makes her appear Offline.
        bob.chat("Alice");
        alice.open("Messages", "Message settings", "Status", "Busy");
        bob.runUntil("screen", "\"Busy\" 440");
        alice.click("Invisible");
        bob.runUntil("screen", "\"Offline\" 440");
        alice.click("Online");
        bob.runUntil("screen", "\"Online\" 440");
    }

    @Test
    @Order(10)
    void job43ConversationAppearance() throws Exception {
        // Picks the purple theme and then widget 9, whose button now reads "Off"; job 43's last
        // check shows receipts are off.
        alice.open("Messages", "Message settings", "Chat appearance", "Purple", "9");
        alice.runUntil("screen", "PhoneButton \"Off\"");
        alice.chat("Bob");
        assertTrue(alice.runUntil("fills", "#FF8060A8").contains("#FF8060A8")); // the purple sent bubbles
        bob.click("Home", "Messages");
        alice.send("No receipts now");
        bob.click("Alice");
        // Bob opens the chat and reads the message, yet Alice's eye below stays unread.
        bob.runUntil("screen", "\"No receipts now\"");
        bob.run("wait 10");
        String fills = alice.run("fills");
        assertTrue(fills.contains(UNREAD_EYE), fills); // read, but Alice turned receipts off
    }

    @Test
    @Order(11)
    void job33ManageAContact() throws Exception {
        alice.open("Contacts", "Bob", "Add to favorites");
        alice.runUntil("screen", "\"★\"");
        // The nickname is typed into widget 3 of the Nickname page, and widget 3 of Notifications
        // turns Bob's alerts off.
        alice.click("Nickname", "3");
        alice.run("type Bobby");
        alice.click("Save nickname");
        alice.click("Notifications", "3");
        alice.runUntil("screen", "PhoneButton \"Off\" 502,186");
        alice.click("Home", "Messages");
        bob.chat("Alice");
        bob.send("Quiet one");
        // Bob's message reaches Alice's list under the nickname, and her muted setting keeps the
        // pop-up away.
        assertTrue(alice.drawn("Quiet one").contains("\"Bobby\"")); // the row shows the nickname
        alice.run("wait 10");
        assertFalse(alice.run("screen").contains("New message from"));
        alice.click("Home", "Contacts", "Bobby", "Block contact", "Confirm block");
        // While Bob is blocked, removal is offered only as an inactive "Unblock to remove" button.
        alice.runUntil("screen", "PhoneButton \"Unblock to remove\" inactive");
        alice.click("Unblock");
        alice.runUntil("screen", "\"Remove contact\"");
        alice.click("Remove contact", "Confirm removal");
        alice.runUntil("screen", "\"No contacts yet\"");
    }

    /**
     * Clicks the search field (widget 3), selects all so the query replaces the last one, types it
     * and presses Search.
     */
    private static void search(HostHarness client, String query) throws InterruptedException {
        client.click("3");
        client.run("key ctrl+a");
        client.run("type " + query);
        client.click("Search");
    }
}

/*
 * End-to-end tests of battery drain and power-off, dock charging, and the admin status command.
 * They drive one real server and two clients through HostHarness. The config written in start
 * shortens drain and charge times so each step finishes in seconds. The tests run in @Order on
 * shared per-class clients, so later tests rely on Alice's hotbar and world state from earlier
 * ones.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;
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

/** Jobs 9-11: battery drain and power-off, charging on a dock, and /nephphone status. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BatteryDockJobsTest {
    HostHarness server;
    HostHarness alice;
    HostHarness bob;

    @BeforeAll
    void start(@TempDir Path dir) throws Exception {
        // Short values: 1% per 30 s carried (+1% per 20 s with the phone open), 1% per 5 ticks on a dock.
        HostHarness.writeServerConfig(dir.resolve("world"), "battery", """
                [battery]
                standbyDrainSeconds = 30
                openScreenDrainSeconds = 20
                dockBaseChargeIntervalTicksV2 = 5
                """);
        // Written before the server starts so the battery section is in place when the server
        // loads.
        server = HostHarness.server(dir.resolve("world"), HostHarness.freePort());
        alice = server.joinWithPhone("Alice");
        alice.closeScreens();
        // Bob joins without a phone; he only tries to use and break Alice's dock and later runs
        // the admin command.
        bob = server.join("Bob");
    }

    @AfterAll
    void stop() throws Exception {
        server.quit();
    }

    /** Gives Alice one more phone of hers (its own device id, units of charge) into hotbar slot; she selects it. */
    private void givePhone(int slot, int units) throws InterruptedException {
        // The owner id goes into the item tag as an int array of four parts. It is split from the
        // two UUID longs, high 32 bits first, so the given phone counts as Alice's own.
        UUID id = alice.id();
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        // Device ids [9,9,9,slot] keep every given phone distinct, and the later inventory regex
        // finds the slot-7 phone by them.
        server.run("give Alice jalvoto_smartphones:smartphone{JalvotoOwnerId:[I;" + (int) (most >> 32) + "," + (int) most + ","
                + (int) (least >> 32) + "," + (int) least + "],JalvotoOwnerName:Alice,JalvotoDeviceId:[I;9,9,9," + slot
                + "],JalvotoBatteryUnits:" + units + "}");
        // Waits until the item shows in that hotbar slot before selecting it, since the give runs
        // on the server.
        alice.runUntil("inv", "hotbar " + slot + " jalvoto_smartphones:smartphone");
        alice.run("hotbar " + slot);
    }

    @Test
    @Order(1)
    void batteryDrainAndPowerOff() throws Exception {
        // A plain phone with no owner or device tags; using it must be refused with the chip
        // message.
        server.run("give Alice jalvoto_smartphones:smartphone");
        alice.runUntil("inv", "hotbar 1 jalvoto_smartphones:smartphone");
        alice.run("hotbar 1");
        alice.run("use");
        alice.await("actionbar This phone needs a chip");

        givePhone(2, 2004);
        givePhone(3, 1504);
        givePhone(4, 504);
        // Carried, each drains past its threshold within a second or two.
        alice.runUntil("screen", "\"Only 20% left. …\""); // the HUD banner
        alice.await("actionbar Battery at 15%: battery saver turned on");
        alice.await("actionbar Battery critically low! Charge your phone soon");
        alice.run("hotbar 3");
        alice.run("use");
        alice.runUntil("screen", "HomeScreen");
        // The click target is fixed screen coordinates, so it depends on the client window size
        // the harness uses.
        alice.run("clickat 590 92"); // the status bar's battery end
        alice.runUntil("screen", "\"Battery saver (automatic)\"");
        alice.closeScreens();

        // Only 50 units, so the phone opens, drains to empty while open, and runs the shutdown
        // screen.
        givePhone(5, 50);
        alice.run("use");
        alice.runUntil("screen", "HomeScreen");
        alice.runUntil("screen", "PhoneShutdownScreen \"Shutting down...\"");
        alice.await("actionbar Your phone's battery is empty. Charge it on a charging dock");
        alice.runUntil("screen", "screen none");
        alice.run("use"); // refused: the battery is empty
        alice.run("wait 10");
        // After ten ticks a refused use leaves no screen open.
        assertTrue(alice.run("screen").startsWith("screen none"));
    }

    @Test
    @Order(2)
    void chargeOnChargingDock() throws Exception {
        server.run("give Alice jalvoto_smartphones:charging_dock");
        alice.runUntil("inv", "hotbar 6 jalvoto_smartphones:charging_dock");
        givePhone(7, 7000);
        alice.run("hotbar 6");
        alice.run("place 10 64 0");
        // Bob, who did not place the dock, tries to open and break it. His break must not remove
        // it, because Alice opens it at the same spot below.
        bob.run("useblock 10 64 0");
        bob.run("break 10 64 0");
        bob.run("wait 10");
        assertTrue(bob.run("screen").startsWith("screen none"));

        alice.run("useblock 10 64 0");
        String dock = alice.runUntil("screen", "\"Insert a phone\"");
        // Menu slot 35 is HOTBAR_START 28 plus column 7, which holds the phone given into slot 7.
        alice.run("clickat " + slotAt(dock, 35)); // hotbar 7
        alice.run("clickat " + slotAt(dock, 0));
        // The dock starts unpowered, so the percent shown there is the baseline for the charging
        // checks.
        int start = percent(alice.runUntil("screen", "\"Not charging: needs redston"));
        server.run("power 10 64 0 on");
        // At 1% per 5 ticks, three more percent arrive within about 15 ticks once power is on.
        String charging = alice.runUntil("screen", "\"" + (start + 3) + "%\"");
        assertTrue(charging.contains("\"Charging\"") && charging.contains("\"Full in less than a minute\""), charging);
        server.run("power 10 64 0 off");
        int held = percent(alice.runUntil("screen", "\"Not charging: needs redston"));
        alice.run("wait 20");
        // While unpowered, the percent must not change over 20 ticks.
        assertEquals(held, percent(alice.run("screen")));
        server.run("power 10 64 0 on");
        alice.runUntil("screen", "\"Fully charged\"");
        alice.await("actionbar Your phone is fully charged");

        alice.run("key escape");
        alice.run("break 10 64 0");
        // Breaking the dock drops the docked phone; walking to the spot picks it up, and its
        // stored units are then read from the inventory dump.
        alice.run("useblock 10 64 -2"); // walks onto the spot where the phone dropped
        Matcher units = Pattern.compile("\\[I;9,9,9,7],JalvotoBatteryUnits:(\\d+)")
                .matcher(alice.runUntil("inv", "JalvotoDeviceId:[I;9,9,9,7]"));
        assertTrue(units.find() && Integer.parseInt(units.group(1)) > 9900, units::toString);
    }

    @Test
    @Order(3)
    void adminStatus() throws Exception {
        // Before the op, the command is unknown to Bob.
        bob.run("chat /nephphone status");
        bob.await("chat Unknown command");
        server.run("op Bob");
        bob.run("chat /nephphone status");
        bob.await("chat Examplelab Smartphones 0.44.59-forge-1.20.1");
        // The standby and screen values come from the config written in start. The call rate and
        // the 80% x2 protection come from values that config does not set.
        bob.await("chat Bateria: sim · espera 1%/30s · tela 1%/20s · chamada 1%/60s");
        bob.await("chat Carregamento: 1%/5 ticks · proteção em 80% (x2) · bases protegidas sim");
    }

    private static String slotAt(String screen, int slot) {
        // The trailing space after the number keeps slot 3 from matching slot 35. Because .* is
        // greedy and stops at a newline, the last x,y on that line is taken.
        Matcher m = Pattern.compile("slot " + slot + " .* (\\d+),(\\d+)").matcher(screen);
        assertTrue(m.find(), screen);
        return m.group(1) + " " + m.group(2);
    }

    private static int percent(String screen) {
        // Returns the first quoted percent on the screen dump, so it assumes the battery figure is
        // the first one shown.
        Matcher m = Pattern.compile("\"(\\d+)%\"").matcher(screen);
        assertTrue(m.find(), screen);
        return Integer.parseInt(m.group(1));
    }
}

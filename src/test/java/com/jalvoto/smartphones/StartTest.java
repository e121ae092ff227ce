/*
 * Checks a cold start and then a restart. The first server start must write the three server
 * config files and answer the status command. A client then fits a chip, which binds the phone to
 * Alice, and completes first-run setup through to the home screen. Both programs then quit, and a
 * new server and client start on the same world, port and client directory. Opening the phone must
 * then go straight to the home screen.
 */
package com.jalvoto.smartphones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod starts on the host's server, and a player sets up a phone through the client program. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void aliceSetsUpHerPhoneAndKeepsTheProfileOverARestart() throws Exception {
        Path world = dir.resolve("world");
        // The same port is reused for the second server so the client reconnects to the same
        // address.
        int port = HostHarness.freePort();
        try (HostHarness server = HostHarness.server(world, port)) {
            for (String config : List.of("calls", "security", "battery")) {
                // Server start is expected to create these files under serverconfig.
                assertTrue(Files.isRegularFile(world.resolve("serverconfig/jalvoto-smartphones-" + config + ".toml")));
            }
            String status = server.run("nephphone status");
            assertTrue(status.contains("Minecraft: 1.20.1") && status.contains("Bateria:"), status);

            try (HostHarness alice = HostHarness.client("Alice", port, dir.resolve("alice"))) {
                server.run("give Alice jalvoto_smartphones:smartphone");
                server.run("give Alice jalvoto_smartphones:chip");
                // Waits until the chip has reached the hotbar before moving items, since the give
                // commands take effect a little later.
                alice.runUntil("inv", "hotbar 1 jalvoto_smartphones:chip");
                // Moves the phone to the offhand, where it is found again after the restart, so
                // the chip can be used on it from hotbar slot 1.
                alice.run("swap");
                alice.run("hotbar 1");
                alice.run("use");
                alice.await("actionbar Chip installed. This phone now belongs to Alice");
                alice.run("hotbar 0");
                alice.run("use");

                String welcome = alice.runUntil("screen", "\"Welcome\""); // drawn a tick after it opens
                assertTrue(welcome.contains("InitialSetupScreen") && welcome.contains("2 PhoneButton \"Get started\""), welcome);
                alice.run("click Get started");
                String profile = alice.runUntil("screen", "\"Your profile\"");
                assertTrue(profile.contains("2 EditBox \"Alice\"") && profile.contains("3 EditBox \"#alice\""), profile);
                // Focusing each box and selecting all replaces the prefilled name and handle
                // instead of appending to them.
                alice.run("click 2");
                alice.run("key ctrl+a");
                alice.run("type Alice L");
                alice.run("click 3");
                alice.run("key ctrl+a");
                alice.run("type #alice_l");
                // The handle keeps its underscore.
                assertTrue(alice.run("screen").contains("3 EditBox \"#alice_l\""));
                alice.run("click Next");
                alice.runUntil("screen", "\"Personalize\"");
                alice.run("click Next");
                alice.runUntil("screen", "\"Security\"");
                alice.run("click Next");
                alice.runUntil("screen", "\"All set!\"");
                alice.run("click Finish");
                String home = alice.runUntil("screen", "HomeScreen");
                for (String app : List.of("Contacts", "Phone", "Messages", "Settings")) {
                    assertTrue(home.contains("HomeAppButton \"" + app + "\""), home);
                }
                // The client quits before the server stops, so it leaves cleanly.
                alice.run("quit");
            }
            server.run("stop");
        }

        try (HostHarness server = HostHarness.server(world, port);
                HostHarness alice = HostHarness.client("Alice", port, dir.resolve("alice"))) {
            // Waiting for the offhand phone shows that the inventory was loaded after the rejoin.
            alice.runUntil("inv", "offhand jalvoto_smartphones:smartphone");
            alice.run("use");
            String home = alice.runUntil("screen", "HomeScreen");
            // Setup is not shown again, so the finished setup was kept across the restart.
            assertFalse(home.contains("InitialSetupScreen"), home);
            alice.run("quit");
            server.run("stop");
        }
    }
}

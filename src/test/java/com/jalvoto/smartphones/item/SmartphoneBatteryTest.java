/*
 * Checks the battery of a carried smartphone from end to end. It starts with the unit maths in
 * PhoneBattery and BatteryEstimator, then the drain that server ticks apply in a ServerWorld, then
 * the warnings, saver switch and power-off that SmartphoneNetwork sends as the level falls. Each
 * world test writes a battery config into the temp world folder before the world is built and
 * binds phones to players with carried. It reads the outcome as units on the stack, chat text, or
 * the last payload of a type sent to a player.
 */
package com.jalvoto.smartphones.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.jalvoto.smartphones.ServerWorld;
import com.jalvoto.smartphones.call.audio.VoiceCallAudio;
import com.jalvoto.smartphones.call.audio.VoiceCallAudioBridge;
import com.jalvoto.smartphones.data.PhoneContact;
import com.jalvoto.smartphones.data.SmartphoneSavedData;
import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.network.payload.PhoneBatteryPayload;
import com.jalvoto.smartphones.network.payload.PhoneBatteryWarningPayload;
import com.jalvoto.smartphones.network.payload.PhoneCallUpdatePayload;
import com.jalvoto.smartphones.network.payload.StartPhoneCallPayload;
import com.jalvoto.smartphones.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Battery units, estimates, the carried phone's drain and the warnings down to power-off (job 9). */
class SmartphoneBatteryTest {
    /**
     * A fresh folder for each test; fastDrainWorld puts its serverconfig here, so one test's drain
     * rates never reach another.
     */
    @TempDir
    Path worldDir;

    @Test
    void unitsRoundUpToPercentAndDrainEstimatesFollowTheRates() {
        // Percent rounds units up and clamps them: -5 gives 0, 1 gives 1, 9900 gives 99 but 9901
        // gives 100, and 20000 is held at 100.
        assertEquals(List.of(0, 1, 99, 100, 100), java.util.stream.IntStream.of(-5, 1, 9900, 9901, 20000)
                .map(PhoneBattery::percentFromUnits).boxed().toList());
        // A stack with no battery tag, used only to carry the units calls below.
        ItemStack stack = new ItemStack(Items.f_42416_);
        assertEquals(PhoneBattery.MAX_UNITS, PhoneBattery.units(stack), "no tag reads as full");
        assertFalse(PhoneBattery.charge(stack, 100), "a full phone takes no charge");
        // 1501 units read as 16%, so saver stays off; consuming one unit leaves 1500, exactly 15%,
        // and switches it on.
        PhoneBattery.setUnits(stack, 1501);
        assertFalse(PhoneBattery.saverActive(stack));
        PhoneBattery.consume(stack, 1);
        assertTrue(PhoneBattery.saverActive(stack), "saver switches itself on at 15%");
        // With the same inputs, setting the first flag lifts the estimate from 2000 to 3000, half
        // again as long; the third case changes the fourth argument and the last flag and gives
        // 1000.
        assertEquals(2000, BatteryEstimator.remainingSeconds(10000, 60, 30, 60, false, false));
        assertEquals(3000, BatteryEstimator.remainingSeconds(10000, 60, 30, 60, true, false));
        assertEquals(1000, BatteryEstimator.remainingSeconds(10000, 60, 30, 20, false, true));
        // One percent (100 units) spread over three seconds lands as 33, 33 and 34, so the seconds
        // add up to exactly 100 with no remainder lost.
        assertEquals(List.of(33, 33, 34), java.util.stream.IntStream.of(1, 2, 3)
                .map(second -> BatteryEstimator.scheduledUnits(second, 3, 0)).boxed().toList());
    }

    @Test
    void carriedPhonesDrainByStandbyScreenAndSaverExceptInCreative() throws IOException {
        try (ServerWorld world = fastDrainWorld()) {
            // Carried but never opened, so only the standby rate applies to this phone.
            ItemStack standby = carried(world.join("drain_standby"));
            ServerPlayer screenUser = world.join("drain_screen");
            ItemStack screen = carried(screenUser);
            SmartphoneNetwork.openPhone(screenUser, screen);
            ServerPlayer saverUser = world.join("drain_saver");
            ItemStack saver = carried(saverUser);
            SmartphoneNetwork.openPhone(saverUser, saver);
            // Saver is switched on after opening, so this phone drains at the open-screen rate
            // slowed to 1% per 40 s.
            PhoneBattery.setSaverEnabled(saver, true);
            ServerPlayer creative = world.join("drain_creative");
            // Creative is set before any tick, so this carried phone never loses a unit.
            creative.setGameMode(GameType.CREATIVE);
            ItemStack infinite = carried(creative);
            ItemStack unbound = new ItemStack(ModItems.SMARTPHONE.get());
            // A smartphone with no binding sits in the screen user's slot 1, to show that drain
            // only touches bound phones.
            screenUser.m_150109_().m_6836_(1, unbound);

            world.tick(600); // 30 seconds: standby 1%/30 s, screen 1%/20 s (saver: 1%/40 s)
            // 600 ticks at 20 per second are 30 s: standby loses 100 units, the open screen 150
            // and the saver 75, all from 10000.
            assertEquals(9900, PhoneBattery.units(standby));
            assertEquals(9750, PhoneBattery.units(screen));
            assertEquals(9825, PhoneBattery.units(saver));
            assertEquals(10000, PhoneBattery.units(infinite));
            assertNull(unbound.m_41783_(), "a phone without a chip does not drain");
        }
    }

    @Test
    void thresholdsWarnOnceAndEmptyEndsSessionAndCalls() throws IOException {
        VoiceCallAudioBridge audio = (VoiceCallAudioBridge) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VoiceCallAudioBridge.class}, (proxy, method, args) -> true); // every check passes
        // Installed before the world starts and removed in finally, so the always-true bridge
        // never outlives this test.
        VoiceCallAudio.install(audio);
        try (ServerWorld world = fastDrainWorld()) {
            ServerPlayer caller = world.join("drain_caller");
            ServerPlayer callee = world.join("drain_callee");
            ItemStack phone = carried(caller);
            carried(callee);
            SmartphoneSavedData saved = SmartphoneSavedData.get(world.server);
            // Each player lists the other, so the call request below is allowed to ring.
            saved.mutate(caller.m_20148_(), data -> data.addContact(new PhoneContact(callee.m_20148_(), "callee")));
            saved.mutate(callee.m_20148_(), data -> data.addContact(new PhoneContact(caller.m_20148_(), "caller")));
            SmartphoneNetwork.openPhone(caller, phone);
            // The callee is left ringing before any drain, so the power-off later has a live call
            // to end.
            world.send(caller, new StartPhoneCallPayload(callee.m_20148_()));
            assertEquals("INCOMING", call(world, callee).state());
            // Each level set here sits 5 units above a threshold (20%, 15%, 5%, empty), and one
            // second of ticks takes it just across, so each step fires exactly one transition.
            PhoneBattery.setUnits(phone, 2005);
            world.tick(20);
            // Crossing 20% sends only a warning payload; the chat list checked next holds nothing
            // for it.
            assertEquals(20, warning(world, caller));
            PhoneBattery.setUnits(phone, 1505);
            world.tick(20);
            assertEquals(List.of(text("auto_saver")), world.messages(caller));
            PhoneBattery.setUnits(phone, 505);
            world.tick(20);
            assertEquals(text("critical"), world.messages(caller).get(1));
            PhoneBattery.setUnits(phone, 5);
            world.tick(20);
            assertEquals(List.of(text("auto_saver"), text("critical"), text("empty")), world.messages(caller));
            assertFalse(SmartphoneNetwork.isPhoneSessionActive(caller, caller.m_20148_()));
            // At empty the client gets a battery payload with 0 units, the phone session is
            // closed, and the callee sees the call end with battery_empty.
            assertEquals(0, world.last(caller, PhoneBatteryPayload.TYPE, PhoneBatteryPayload.STREAM_CODEC).units());
            assertEquals("battery_empty", call(world, callee).detail());
            // Three more seconds at 0 units add no message, so the empty transition fires only
            // once.
            world.tick(60);
            assertEquals(3, world.messages(caller).size(), "an empty phone is not powered off again");

            // A direct jump from 22% to 4% crosses 20, 15 and 5 at once: both chat messages arrive
            // in order, and the last warning payload carries the new percent, 4.
            SmartphoneNetwork.handleBatteryTransition(callee, phone, 22, 4);
            assertEquals(List.of(text("auto_saver"), text("critical")), world.messages(callee));
            assertEquals(4, warning(world, callee));
        } finally {
            VoiceCallAudio.uninstall(audio);
        }
    }

    private ServerWorld fastDrainWorld() throws IOException {
        // Written before the ServerWorld is built, so the world starts with standby at 1% per 30 s
        // and an open screen at 1% per 20 s.
        Path configs = Files.createDirectories(worldDir.resolve("serverconfig"));
        Files.writeString(configs.resolve("jalvoto-smartphones-battery.toml"),
                "[battery]\nstandbyDrainSeconds = 30\nopenScreenDrainSeconds = 20\n");
        return new ServerWorld(worldDir);
    }

    /**
     * Binds a new smartphone to the player and places it in slot 0; the returned stack is the one
     * the assertions read units from.
     */
    private static ItemStack carried(ServerPlayer player) {
        ItemStack phone = new ItemStack(ModItems.SMARTPHONE.get());
        PhoneIdentity.bindPhone(phone, player.m_20148_(), player.m_36316_().getName());
        player.m_150109_().m_6836_(0, phone);
        return phone;
    }

    private static String text(String key) {
        // Resolves the translation key to its text, so the assertions compare the exact chat lines
        // the player received.
        return Component.m_237115_("message.jalvoto_smartphones.battery." + key).getString();
    }

    /**
     * Percent carried by the most recent battery warning payload sent to the player.
     */
    private static int warning(ServerWorld world, ServerPlayer player) {
        return world.last(player, PhoneBatteryWarningPayload.TYPE, PhoneBatteryWarningPayload.STREAM_CODEC).percent();
    }

    private static PhoneCallUpdatePayload call(ServerWorld world, ServerPlayer player) {
        return world.last(player, PhoneCallUpdatePayload.TYPE, PhoneCallUpdatePayload.STREAM_CODEC);
    }
}

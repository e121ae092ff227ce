/*
 * Static Forge event handlers that keep call state in step with the server and player lifecycle.
 * Each server tick drives the call manager once. Logout and death report the player's endpoint as
 * unavailable to the call manager, then drop that player's transient network state. Server
 * shutdown closes every call and wipes all transient network and abuse-guard state.
 */
package com.jalvoto.smartphones.call;

import com.jalvoto.smartphones.network.SmartphoneNetwork;
import com.jalvoto.smartphones.security.PhoneAbuseGuard;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** Forge lifecycle hooks that clean up call state. */
public final class PhoneCallEvents {
    private PhoneCallEvents() {
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ticks fire in START and END phases, so filtering to END keeps call processing to once
        // per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        PhoneCallManager.get().tick(event.getServer());
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The call manager is told first, while the player's network state still exists, and
            // the reason string becomes the detail other participants see.
            PhoneCallManager.get().endpointUnavailable(player.m_20194_(), player.m_20148_(), "disconnected");
            SmartphoneNetwork.clearTransientState(player.m_20148_());
            PhoneAbuseGuard.forget(player.m_20148_());
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Unlike logout, death leaves the player's abuse-guard record in place.
            PhoneCallManager.get().endpointUnavailable(player.m_20194_(), player.m_20148_(), "died");
            SmartphoneNetwork.clearTransientState(player.m_20148_());
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        PhoneCallManager.get().closeAll(event.getServer());
        SmartphoneNetwork.clearTransientState();
        PhoneAbuseGuard.clear();
    }
}

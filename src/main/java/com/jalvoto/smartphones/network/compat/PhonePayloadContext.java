/*
 * Gives a payload handler the player; enqueueWork runs the work at once on the calling thread
 * instead of deferring it.
 */
package com.jalvoto.smartphones.network.compat;

import net.minecraft.world.entity.player.Player;

public final class PhonePayloadContext {
    private final Player player;

    public PhonePayloadContext(Player player) {
        this.player = player;
    }

    public Player player() {
        return player;
    }

    public void enqueueWork(Runnable work) {
        work.run();
    }
}

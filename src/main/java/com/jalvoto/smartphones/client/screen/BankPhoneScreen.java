/*
 * Shared base for bank screens: leaving for home first sends a BankLockPayload to the server, then
 * continues with the normal home navigation.
 */
package com.jalvoto.smartphones.client.screen;

import com.jalvoto.smartphones.network.PacketDistributor;
import com.jalvoto.smartphones.network.payload.BankLockPayload;

import net.minecraft.network.chat.Component;

abstract class BankPhoneScreen extends PhoneScreen {
    protected BankPhoneScreen(Component title) {
        super(title);
    }

    @Override
    protected void navigateHome() {
        PacketDistributor.sendToServer(new BankLockPayload());
        super.navigateHome();
    }
}

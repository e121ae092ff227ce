/*
 * On client log-out, stops the call ringtone and clears call, message attachment, alarm,
 * notification overlay and phone session state, so none of it carries into the next connection.
 */
package com.jalvoto.smartphones.client;

import com.jalvoto.smartphones.client.screen.PhoneNotificationOverlay;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

public final class ClientSessionEvents {
    private ClientSessionEvents() {
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientCallRingtoneManager.stop();
        ClientCallState.clear();
        ClientMessageAttachmentStore.clear();
        ClientAlarmManager.clear();
        PhoneNotificationOverlay.clearSession();
        ClientPhoneState.clearSession();
    }
}

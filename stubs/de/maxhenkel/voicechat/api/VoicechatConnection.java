// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api;

import javax.annotation.Nullable;

public interface VoicechatConnection {
    @Nullable
    Group getGroup();

    /** Joins the player to the group, or takes it out of its group with null. */
    void setGroup(@Nullable Group group);

    boolean isConnected();

    /** The player switched its voice chat off: it neither speaks nor hears. */
    boolean isDisabled();

    ServerPlayer getPlayer();
}

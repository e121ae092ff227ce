// Stand-in for the Simple Voice Chat host (stubs/): API 2.6.x, only the types and members the mod calls.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.EntityAudioChannel;
import java.util.UUID;
import javax.annotation.Nullable;

public interface VoicechatServerApi extends VoicechatApi {
    /** The voice chat connection of an online player; null when there is none. */
    @Nullable
    VoicechatConnection getConnectionOf(UUID playerUuid);

    Group.Builder groupBuilder();

    /** Removes the group, every member leaving it; false if there was no such group. */
    boolean removeGroup(UUID groupId);

    /** A channel that plays audio from the entity to the players within its distance. */
    @Nullable
    EntityAudioChannel createEntityAudioChannel(UUID channelId, Entity entity);
}

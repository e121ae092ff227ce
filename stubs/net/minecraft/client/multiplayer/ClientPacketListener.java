// Stand-in for the Minecraft/Forge host (stubs/): the client's side of the connection, here the list of online
// players the server syncs (the client program keeps it up to date through the plain methods).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;

public class ClientPacketListener {
    private final GameProfile localGameProfile;
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(GameProfile localGameProfile) {
        this.localGameProfile = localGameProfile;
    }

    /** getPlayerInfo(uuid): null when that player is not online. */
    @Nullable
    public synchronized PlayerInfo m_104949_(UUID playerId) {
        return playerInfoMap.get(playerId);
    }

    /** getOnlinePlayers */
    public synchronized Collection<PlayerInfo> m_105142_() {
        return List.copyOf(playerInfoMap.values());
    }

    /** Plain: a player joined (or is listed again). */
    public synchronized void addPlayer(GameProfile profile) {
        playerInfoMap.put(profile.getId(), new PlayerInfo(profile));
    }

    /** Plain: a player left. */
    public synchronized void removePlayer(UUID playerId) {
        playerInfoMap.remove(playerId);
    }

    /** Plain: replaces the whole list. */
    public synchronized void setPlayers(Collection<GameProfile> profiles) {
        playerInfoMap.clear();
        for (GameProfile profile : profiles) {
            playerInfoMap.put(profile.getId(), new PlayerInfo(profile));
        }
    }

    /** Plain: the profile this client logged in with. */
    public GameProfile getLocalGameProfile() {
        return localGameProfile;
    }
}

package com.jalvoto.smartphones.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * PNG bytes of photo attachments, one file per attachment id under
 * {@code <world>/jalvoto_smartphones/photos/<id>.png}. The metadata lives in SmartphoneSavedData.
 */
public final class ServerPhotoAttachmentStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String EXTENSION = ".png";
    private static final String TEMP_EXTENSION = ".tmp";

    private ServerPhotoAttachmentStore() {}

    /**
     * Writes through a temporary file moved over the target, so a crash never leaves a half
     * file under the real name. Only valid PNGs within PhotoAttachment's limits are accepted.
     */
    public static boolean write(MinecraftServer server, UUID id, byte[] pngData) {
        if (id == null || PhotoAttachment.pngDimensions(pngData) == null) return false;
        Path target = file(server, id);
        Path temp = null;
        try {
            Files.createDirectories(target.getParent());
            temp = Files.createTempFile(target.getParent(), id + "-", TEMP_EXTENSION);
            Files.write(temp, pngData);
            try {
                Files.move(temp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException exception) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Could not store phone photo {} at {}", id, target, exception);
            if (temp != null) {
                try {
                    Files.deleteIfExists(temp);
                } catch (IOException ignored) {
                    // deleteOrphans removes leftovers later.
                }
            }
            return false;
        }
    }

    /**
     * The stored bytes, or an empty array when the file is missing, unreadable or larger than
     * PhotoAttachment.MAX_BYTES. Never null.
     */
    public static byte[] read(MinecraftServer server, UUID id) {
        if (id == null) return new byte[0];
        Path path = file(server, id);
        try {
            if (!Files.isRegularFile(path) || Files.size(path) > PhotoAttachment.MAX_BYTES) return new byte[0];
            return Files.readAllBytes(path);
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read phone photo {} from {}", id, path, exception);
            return new byte[0];
        }
    }

    public static boolean exists(MinecraftServer server, UUID id) {
        return id != null && Files.isRegularFile(file(server, id));
    }

    public static boolean delete(MinecraftServer server, UUID id) {
        if (id == null) return false;
        Path path = file(server, id);
        try {
            return Files.deleteIfExists(path);
        } catch (IOException exception) {
            LOGGER.warn("Could not delete phone photo {} at {}", id, path, exception);
            return false;
        }
    }

    /**
     * Removes every stored photo whose id is not in keep, and temporary files left by
     * interrupted writes. Files with other names are left alone. Returns how many were removed.
     */
    public static int deleteOrphans(MinecraftServer server, Set<UUID> keep) {
        Path directory = directory(server);
        if (!Files.isDirectory(directory)) return 0;
        int removed = 0;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path path : files) {
                String name = path.getFileName().toString();
                boolean orphan;
                if (name.endsWith(TEMP_EXTENSION)) {
                    orphan = true;
                } else if (name.endsWith(EXTENSION)) {
                    UUID id = parseId(name.substring(0, name.length() - EXTENSION.length()));
                    orphan = id != null && !keep.contains(id);
                } else {
                    orphan = false;
                }
                if (!orphan || !Files.isRegularFile(path)) continue;
                try {
                    if (Files.deleteIfExists(path)) removed++;
                } catch (IOException exception) {
                    LOGGER.warn("Could not delete orphaned phone photo {}", path, exception);
                }
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not scan phone photos in {}", directory, exception);
        }
        if (removed > 0) LOGGER.info("Removed {} orphaned phone photo files from {}", removed, directory);
        return removed;
    }

    /**
     * Where the photo is (or would be) stored, for log lines.
     */
    public static String describe(MinecraftServer server, UUID id) {
        return id == null ? directory(server).toString() : file(server, id).toString();
    }

    private static Path directory(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize()
                .resolve("jalvoto_smartphones").resolve("photos");
    }

    private static Path file(MinecraftServer server, UUID id) {
        Path directory = directory(server);
        // UUID.toString is hex and dashes only; the check keeps any future change from escaping
        // the photo folder.
        Path path = directory.resolve(id.toString() + EXTENSION).normalize();
        if (!directory.equals(path.getParent())) throw new IllegalArgumentException("photo id escapes the store");
        return path;
    }

    private static UUID parseId(String value) {
        try {
            UUID id = UUID.fromString(value);
            // fromString accepts shortened forms; only the canonical name counts as ours.
            return id.toString().equals(value) ? id : null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}

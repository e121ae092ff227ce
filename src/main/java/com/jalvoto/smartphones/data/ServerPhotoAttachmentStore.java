/*
 * Keeps photo attachment bytes as one PNG file per UUID in a world-relative folder. All paths come
 * from directory and file, so every method agrees on the layout. Failures are logged and turned
 * into false, 0 or an empty array rather than thrown. Callers must write the file before recording
 * metadata. deleteOrphans lets them remove files whose ids no longer appear in the saved data.
 */
package com.jalvoto.smartphones.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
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

    private ServerPhotoAttachmentStore() {}

    /**
     * False when the file could not be written; the caller then records no attachment.
     */
    public static boolean write(MinecraftServer server, UUID id, byte[] pngData) {
        Path path = file(server, id);
        try {
            // Creates the photos folder on the first write in a world; without it, Files.write
            // fails when the folder is missing.
            Files.createDirectories(path.getParent());
            // With no open options, an existing file for the same id is truncated and overwritten.
            Files.write(path, pngData);
            return true;
        } catch (IOException exception) {
            LOGGER.error("Could not store phone photo {} at {}", id, path, exception);
            return false;
        }
    }

    /**
     * The stored bytes, or an empty array when the file is missing or unreadable. Never null.
     */
    public static byte[] read(MinecraftServer server, UUID id) {
        Path path = file(server, id);
        try {
            // A missing file, a directory at that path and a read error all give an empty array,
            // so callers cannot tell them apart from an empty file.
            return Files.isRegularFile(path) ? Files.readAllBytes(path) : new byte[0];
        } catch (IOException exception) {
            LOGGER.warn("Could not read phone photo {} from {}", id, path, exception);
            return new byte[0];
        }
    }

    public static boolean exists(MinecraftServer server, UUID id) {
        return Files.isRegularFile(file(server, id));
    }

    public static boolean delete(MinecraftServer server, UUID id) {
        Path path = file(server, id);
        try {
            // Returns false when no file existed as well as on error.
            return Files.deleteIfExists(path);
        } catch (IOException exception) {
            LOGGER.warn("Could not delete phone photo {} at {}", id, path, exception);
            return false;
        }
    }

    /**
     * Removes every stored photo whose id is not in keep. Files with other names are left alone.
     * Returns how many were removed.
     */
    public static int deleteOrphans(MinecraftServer server, Set<UUID> keep) {
        Path directory = directory(server);
        if (!Files.isDirectory(directory)) return 0;
        int removed = 0;
        // The glob limits the walk to names ending in .png.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory, "*" + EXTENSION)) {
            for (Path path : files) {
                String name = path.getFileName().toString();
                // Example: "0f…-….png" loses its 4-character extension. Names that are not a UUID
                // parse to null and are skipped.
                UUID id = parseId(name.substring(0, name.length() - EXTENSION.length()));
                if (id != null && !keep.contains(id) && Files.deleteIfExists(path)) removed++;
            }
        } catch (IOException exception) {
            LOGGER.warn("Could not clean up phone photos in {}", directory, exception);
        }
        return removed;
    }

    /**
     * Where the photo is (or would be) stored, for log lines.
     */
    public static String describe(MinecraftServer server, UUID id) {
        return file(server, id).toString();
    }

    private static Path directory(MinecraftServer server) {
        // Resolves from the directory the server gives for LevelResource.f_78182_, then the fixed
        // two sub-folders.
        return server.m_129843_(LevelResource.f_78182_).resolve("jalvoto_smartphones").resolve("photos");
    }

    private static Path file(MinecraftServer server, UUID id) {
        return directory(server).resolve(id + EXTENSION);
    }

    /**
     * Swallows the parse error so deleteOrphans can skip stray files instead of aborting.
     */
    private static UUID parseId(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}

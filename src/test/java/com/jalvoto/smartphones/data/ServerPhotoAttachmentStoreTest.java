/*
 * Exercises ServerPhotoAttachmentStore on a server whose world folder is a temporary directory.
 * Photos are written, read, checked for existence and deleted by UUID as files named after that
 * UUID. The orphan sweep is checked to remove only UUID-named photos that are not in the kept set.
 * The png helper is package-visible so other tests in this package can make real PNG bytes.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerPhotoAttachmentStoreTest {
    /**
     * Setting one pixel gives each image real content, and ImageIO writes the bytes the store is
     * given.
     */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0x336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The directory where the store is expected to place its files, under the world folder.
     */
    private static Path photos(Path world) {
        return world.resolve("jalvoto_smartphones").resolve("photos");
    }

    @Test
    void writeReadExistsAndDelete(@TempDir Path world) throws IOException {
        MinecraftServer server = new MinecraftServer(world);
        UUID id = UUID.randomUUID();
        byte[] png = png(5, 4);

        // Reading a photo that was never written gives an empty array rather than null or an
        // exception.
        assertEquals(0, ServerPhotoAttachmentStore.read(server, id).length);
        assertFalse(ServerPhotoAttachmentStore.exists(server, id));

        assertTrue(ServerPhotoAttachmentStore.write(server, id, png));
        // The file is named after the id with a .png suffix.
        assertTrue(Files.isRegularFile(photos(world).resolve(id + ".png")));
        assertTrue(ServerPhotoAttachmentStore.exists(server, id));
        assertArrayEquals(png, ServerPhotoAttachmentStore.read(server, id));

        assertTrue(ServerPhotoAttachmentStore.delete(server, id));
        assertFalse(ServerPhotoAttachmentStore.exists(server, id));
        // A second delete of the same id returns false, because there is no longer a file to
        // remove.
        assertFalse(ServerPhotoAttachmentStore.delete(server, id));
        assertEquals(0, ServerPhotoAttachmentStore.read(server, id).length);
    }

    @Test
    void deleteOrphansRemovesUnkeptPhotosOnly(@TempDir Path world) throws IOException {
        MinecraftServer server = new MinecraftServer(world);
        // Sweeping before any photo exists removes nothing and returns 0.
        assertEquals(0, ServerPhotoAttachmentStore.deleteOrphans(server, Set.of()));

        UUID kept = UUID.randomUUID();
        UUID orphan = UUID.randomUUID();
        assertTrue(ServerPhotoAttachmentStore.write(server, kept, png(2, 2)));
        assertTrue(ServerPhotoAttachmentStore.write(server, orphan, png(3, 3)));
        // Two files not named after a UUID are put in the same folder; the sweep must leave them
        // alone even though one ends in .png.
        Path other = Files.writeString(photos(world).resolve("readme.txt"), "mine");
        Path notOurs = Files.writeString(photos(world).resolve("holiday.png"), "mine");

        // Only the orphan is removed, so the returned count is 1.
        assertEquals(1, ServerPhotoAttachmentStore.deleteOrphans(server, Set.of(kept)));
        assertTrue(ServerPhotoAttachmentStore.exists(server, kept));
        assertFalse(ServerPhotoAttachmentStore.exists(server, orphan));
        assertTrue(Files.exists(other));
        assertTrue(Files.exists(notOurs));
    }
}

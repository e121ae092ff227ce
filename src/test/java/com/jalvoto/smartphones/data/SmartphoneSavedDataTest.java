/*
 * Checks the load-time upgrade of stored smartphone data and the version rules of
 * SmartphoneDataMigrator. The migration test writes a schema-0 file to disk and loads it through
 * SmartphoneSavedData.get. It then saves and reloads with a fresh server. In that way, it follows
 * photos from inline bytes into ServerPhotoAttachmentStore, entries that cannot be read into a
 * recovery list, and legacy player fields into PhoneData. The migrator test calls migrate directly
 * for older, missing, current and newer versions.
 */
package com.jalvoto.smartphones.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartphoneSavedDataTest {
    /**
     * The attachment tag has only id, uploader and creation time; each caller adds the dimensions
     * and bytes it needs to test.
     */
    private static CompoundTag attachment(UUID id, UUID uploader) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128362_("uploader", uploader);
        tag.m_128356_("createdAt", 1_700_000_000_000L);
        return tag;
    }

    @Test
    void oldSaveIsMigratedAndItsInlinePhotoMovedToTheStore(@TempDir Path world) throws IOException {
        UUID owner = UUID.randomUUID();
        UUID inline = UUID.randomUUID();
        // fileless has dimensions but no bytes and no file in the store, and broken has dimensions
        // but bytes that are not a PNG; neither photo can be used.
        UUID fileless = UUID.randomUUID();
        UUID broken = UUID.randomUUID();
        byte[] png = ServerPhotoAttachmentStoreTest.png(6, 4);

        // Schema 0: no version key, photo bytes inline without dimensions, a legacy note string.
        CompoundTag inlinePhoto = attachment(inline, owner);
        inlinePhoto.putByteArray("pngData", png);
        CompoundTag filelessPhoto = attachment(fileless, owner);
        filelessPhoto.m_128405_("width", 6);
        filelessPhoto.m_128405_("height", 4);
        CompoundTag brokenPhoto = attachment(broken, owner);
        brokenPhoto.m_128405_("width", 6);
        brokenPhoto.m_128405_("height", 4);
        brokenPhoto.putByteArray("pngData", new byte[] {1, 2, 3});
        ListTag photos = new ListTag();
        photos.add(inlinePhoto);
        photos.add(filelessPhoto);
        photos.add(brokenPhoto);
        CompoundTag player = new CompoundTag();
        // The old format kept notes as one string and dark mode as a boolean flag.
        player.m_128359_("notes", "buy seeds");
        player.m_128379_("darkMode", true);
        CompoundTag players = new CompoundTag();
        players.m_128365_(owner.toString(), player);
        CompoundTag old = new CompoundTag();
        old.m_128365_("players", players);
        old.m_128365_("photoAttachments", photos);
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", old);
        // The file is written at the path where get is expected to read it.
        Path file = world.resolve("data").resolve("duskleaf_smartphone_phones.dat");
        NbtIo.writeCompressed(root, file);

        MinecraftServer server = new MinecraftServer(world);
        SmartphoneSavedData saved = SmartphoneSavedData.get(server);
        // A file without a version key is read as schema 0, and migrating it leaves the data
        // marked dirty so it will be saved.
        assertEquals(0, saved.migrationSourceVersion());
        assertTrue(saved.isDirty());
        // The inline bytes are now in the store, and the attachment gets its width and height from
        // the PNG itself.
        assertArrayEquals(png, ServerPhotoAttachmentStore.read(server, inline));
        PhotoAttachment moved = saved.photoAttachment(inline);
        assertNotNull(moved);
        assertEquals(6, moved.width());
        assertEquals(4, moved.height());
        assertNull(saved.photoAttachment(fileless));
        assertNull(saved.photoAttachment(broken));
        // Both unusable photos are left out, but only one is counted as recovered.
        assertEquals(1, saved.recoveredEntryCount());
        assertEquals(1, saved.phoneCount());
        PhoneData phone = saved.phone(owner);
        // The legacy notes string becomes the content of the first note, and the dark mode flag
        // becomes theme mode dark.
        assertEquals("buy seeds", phone.notes().get(0).content());
        assertEquals("dark", phone.settings().themeMode());

        server.saveAll();
        CompoundTag written = NbtIo.readCompressed(file).m_128469_("data");
        // The save stamps schema version 10.
        assertEquals(10, written.m_128451_("jalvotoSchemaVersion"));
        ListTag writtenPhotos = written.m_128437_("photoAttachments", 10);
        assertEquals(1, writtenPhotos.size());
        // Only the moved photo is written, and without its inline bytes.
        assertFalse(((CompoundTag) writtenPhotos.get(0)).m_128441_("pngData"));
        // The recovered entry is written under recovery rather than being thrown away.
        assertEquals(1, written.m_128469_("recovery").m_128437_("photoAttachments", 10).size());

        // The next start reads the current schema and finds the photo in the store.
        SmartphoneSavedData again = SmartphoneSavedData.get(new MinecraftServer(world));
        // The reload starts from version 10, so no migration runs, and the photo comes back from
        // the saved metadata.
        assertEquals(10, again.migrationSourceVersion());
        assertEquals(moved, again.photoAttachment(inline));
        assertEquals("buy seeds", again.phone(owner).notes().get(0).content());
    }

    @Test
    void migratorStampsOlderSchemasAndLeavesCurrentAndNewerAlone() {
        CompoundTag older = new CompoundTag();
        older.m_128405_("jalvotoSchemaVersion", 7);
        SmartphoneDataMigrator.Migration fromOlder = SmartphoneDataMigrator.migrate(older);
        assertEquals(7, fromOlder.originalVersion());
        assertTrue(fromOlder.migrated());
        assertEquals(10, fromOlder.data().m_128451_("jalvotoSchemaVersion"));
        // The input tag still says 7, so migrate stamps a new tag and leaves the caller's tag
        // unchanged.
        assertEquals(7, older.m_128451_("jalvotoSchemaVersion"));

        // A null tag is treated as schema 0 and counts as migrated.
        SmartphoneDataMigrator.Migration fromNothing = SmartphoneDataMigrator.migrate(null);
        assertEquals(0, fromNothing.originalVersion());
        assertTrue(fromNothing.migrated());

        CompoundTag current = new CompoundTag();
        current.m_128405_("jalvotoSchemaVersion", 10);
        // Data that is already at version 10 reports no migration.
        assertFalse(SmartphoneDataMigrator.migrate(current).migrated());

        CompoundTag newer = new CompoundTag();
        newer.m_128405_("jalvotoSchemaVersion", 12);
        SmartphoneDataMigrator.Migration fromNewer = SmartphoneDataMigrator.migrate(newer);
        assertEquals(12, fromNewer.originalVersion());
        assertFalse(fromNewer.migrated());
        // A newer version is passed through as it is, neither marked as migrated nor stamped down
        // to 10.
        assertEquals(12, fromNewer.data().m_128451_("jalvotoSchemaVersion"));
    }
}

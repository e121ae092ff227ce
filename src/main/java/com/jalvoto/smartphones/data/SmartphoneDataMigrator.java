/*
 * Stamps the current schema version on a copy of the stored tag before SmartphoneSavedData reads
 * it. It reports the version found and whether it changed anything.
 */
package com.jalvoto.smartphones.data;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;

import org.slf4j.Logger;

/**
 * Brings a stored smartphone data tag to the current schema before SmartphoneSavedData reads it.
 * Older per-entry formats (the single "notes" string, "darkMode", inline "pngData" photos,
 * settings without "homeWidgetDefaultsV2") are still read by the entry loaders themselves, so
 * the tag-level step is stamping the schema version.
 */
public final class SmartphoneDataMigrator {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String VERSION_KEY = "jalvotoSchemaVersion";
    private static final int CURRENT_VERSION = 10;

    private SmartphoneDataMigrator() {}

    /**
     * The migrated copy, the version the tag was stored with (0 when unversioned, as in saves
     * from before the schema key), and whether anything changed.
     */
    public record Migration(CompoundTag data, int originalVersion, boolean migrated) {
    }

    /**
     * Never changes the given tag. A tag from a newer schema is passed on untouched, without
     * being downgraded.
     */
    public static Migration migrate(CompoundTag tag) {
        // Works on a copy so the caller's tag is never changed. A null tag becomes an empty tag,
        // which then reads as version 0 and is stamped, with migrated true.
        CompoundTag data = tag == null ? new CompoundTag() : tag.m_6426_();
        // A missing key reads as 0, so older saves take the migrate branch.
        int originalVersion = data.m_128441_(VERSION_KEY) ? data.m_128451_(VERSION_KEY) : 0;
        if (originalVersion > CURRENT_VERSION) {
            LOGGER.warn("Smartphone data has schema {}, newer than the supported {}; reading it as is",
                    originalVersion, CURRENT_VERSION);
            return new Migration(data, originalVersion, false);
        }
        if (originalVersion == CURRENT_VERSION) {
            return new Migration(data, originalVersion, false);
        }
        // Example: a tag stored at 7 comes back stamped 10 as Migration(data, 7, true).
        data.m_128405_(VERSION_KEY, CURRENT_VERSION);
        // A negative stored version is reported as 0.
        return new Migration(data, Math.max(0, originalVersion), true);
    }
}

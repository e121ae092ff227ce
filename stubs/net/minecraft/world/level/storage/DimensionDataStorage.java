// Stand-in for the Minecraft/Forge host (stubs/): the SavedData of one world, by name: loaded from
// <dataFolder>/<name>.dat on first use, saved back when dirty.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final File dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    /** computeIfAbsent: the cached data, else the file read through load, else a fresh one from create. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = read(load, name);
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    @Nullable
    private <T extends SavedData> T read(Function<CompoundTag, T> load, String name) {
        File file = getDataFile(name);
        if (!file.isFile()) return null;
        try {
            // The tag is used as stored, with none of the DataVersion upgrade that Minecraft
            // applies to older data.
            CompoundTag root = NbtIo.readCompressed(file);
            return load.apply(root.m_128469_("data"));
        } catch (Exception e) {
            LOGGER.error("Error loading saved data: {}", name, e);
            return null;
        }
    }

    public File getDataFile(String name) {
        return new File(dataFolder, name + ".dat");
    }

    /** Plain: writes every dirty SavedData to its file. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            try {
                entry.getValue().save(getDataFile(entry.getKey()));
            } catch (Exception e) {
                LOGGER.error("Could not save data {}", entry.getKey(), e);
            }
        }
    }
}

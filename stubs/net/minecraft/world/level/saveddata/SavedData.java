// Stand-in for the Minecraft/Forge host (stubs/): per-world data kept in <world>/data/<name>.dat, written back
// when marked dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    /** save: writes this data into the given tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty: to be written on the next save. */
    public void m_77762_() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** Plain: writes {data: ..., DataVersion} gzipped to the file (through a temp file) and clears dirty. */
    public void save(File file) throws IOException {
        // Writes even when not dirty and lets IO errors out with dirty still set, unlike
        // Minecraft, which skips clean data and logs failures.
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        File temp = new File(file.getPath() + ".tmp");
        try {
            NbtIo.writeCompressed(root, temp);
        } catch (Exception e) {
            throw e instanceof IOException io ? io : new IOException(e);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        dirty = false;
    }
}

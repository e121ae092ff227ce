// Stand-in for the Minecraft/Forge host (stubs/): config spec with defaults, ranges and comments, kept in a TOML file via night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.config.IConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Forge's own spec has no load(Path); Forge's config system opens the file and hands the parsed
 * config to the spec, while here the caller loads the file through this class.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the TOML file, puts in defaults for missing or wrong-typed values, clamps numbers into
     * their range, writes comments, saves the file if anything changed, then makes the values live.
     */
    @Override
    public synchronized void load(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try {
                loadFrom(file);
            } catch (ParsingException e) {
                Path backup = file.resolveSibling(file.getFileName() + ".bak");
                LOGGER.warn("Config file {} could not be parsed ({}); moved to {} and rewritten with defaults",
                        file, e.getMessage(), backup);
                Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                loadFrom(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        loaded = true;
    }

    private void loadFrom(Path file) {
        boolean existed = Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .writingMode(WritingMode.REPLACE)
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                .build()) {
            config.load();
            boolean changed = !existed;
            Map<ConfigValue<?>, Object> corrected = new LinkedHashMap<>();
            for (ConfigValue<?> value : values) {
                Object raw = readRaw(config, value.path);
                Object fixed = value.correct(raw);
                if (value.needsRewrite(raw, fixed)) {
                    if (raw != null) {
                        LOGGER.warn("Config {}: {} = {} is invalid, using {}", file.getFileName(),
                                String.join(".", value.path), raw, fixed);
                    }
                    write(config, value.path, fixed);
                    changed = true;
                }
                changed |= putComment(config, value.path, value.fullComment());
                corrected.put(value, fixed);
            }
            for (Map.Entry<List<String>, String> section : sectionComments.entrySet()) {
                changed |= putComment(config, section.getKey(), section.getValue());
            }
            if (changed) {
                config.save();
            }
            corrected.forEach(ConfigValue::setLoaded);
        }
    }

    private static Object readRaw(CommentedConfig config, List<String> path) {
        try {
            return config.get(path);
        } catch (RuntimeException e) {
            // A parent key holds a plain value instead of a table.
            return null;
        }
    }

    private static void write(CommentedConfig config, List<String> path, Object value) {
        for (int i = 1; i < path.size(); i++) {
            List<String> parent = path.subList(0, i);
            Object existing = readRaw(config, parent);
            if (existing != null && !(existing instanceof Config)) {
                config.remove(parent);
            }
        }
        config.set(path, value);
    }

    private static boolean putComment(CommentedConfig config, List<String> path, String comment) {
        if (comment == null || Objects.equals(config.getComment(path), comment)) {
            return false;
        }
        config.setComment(path, comment);
        return true;
    }

    @Override
    public synchronized void unload() {
        loaded = false;
        for (ConfigValue<?> value : values) {
            value.setLoaded(null);
        }
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder() {
        }

        /** Comment for the next define or push. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                // Forge throws IllegalArgumentException for this case; this stub throws
                // IllegalStateException.
                throw new IllegalStateException("Attempted to pop " + count + " levels from " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            checkRange(path, defaultValue, min, max);
            return add(new IntValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            if (!(min <= defaultValue && defaultValue <= max)) {
                throw new IllegalArgumentException("Default of " + path + " is outside its range");
            }
            return add(new DoubleValue(fullPath(path), defaultValue, min, max, takeComment()));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop, still inside " + currentPath);
            }
            return new ForgeConfigSpec(values, sectionComments);
        }

        private static void checkRange(String path, long defaultValue, long min, long max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default of " + path + " is outside its range");
            }
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config value defined twice: " + String.join(".", value.path));
                }
            }
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    /**
     * Unlike Forge's ConfigValue, there is no set or save here, so a value changes only when the
     * spec is loaded or unloaded.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private volatile T loadedValue;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        /** The value loaded from the file, or the default while the spec is not loaded. */
        @Override
        public T get() {
            // Forge throws IllegalStateException when a value is read before its config is loaded;
            // this stub returns the default instead, also after unload.
            T value = loadedValue;
            return value != null ? value : defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** The value to use for what the file holds (raw may be null). */
        T correct(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? cast(raw) : defaultValue;
        }

        boolean needsRewrite(Object raw, Object corrected) {
            return !Objects.equals(raw, corrected);
        }

        /** Extra comment line, e.g. the range. */
        String extraComment() {
            return null;
        }

        final String fullComment() {
            String extra = extraComment();
            if (comment == null) {
                return extra;
            }
            return extra == null ? comment : comment + "\n" + extra;
        }

        @SuppressWarnings("unchecked")
        final void setLoaded(Object value) {
            loadedValue = (T) value;
        }

        @SuppressWarnings("unchecked")
        private T cast(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        Boolean correct(Object raw) {
            if (raw instanceof Boolean b) {
                return b;
            }
            if (raw instanceof String s && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                return Boolean.parseBoolean(s);
            }
            return defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                long value = ((Number) raw).longValue();
                return (int) Math.max(min, Math.min(max, value));
            }
            return defaultValue;
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            if (raw instanceof Number number && !Double.isNaN(number.doubleValue())) {
                return Math.max(min, Math.min(max, number.doubleValue()));
            }
            return defaultValue;
        }

        @Override
        String extraComment() {
            return "Range: " + min + " ~ " + max;
        }
    }
}

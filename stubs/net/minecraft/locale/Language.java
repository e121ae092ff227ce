// Stand-in for the Minecraft/Forge host (stubs/): en_us translations, loaded from assets/<ns>/lang/en_us.json of every namespace on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.slf4j.Logger;

public final class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/([a-z0-9_.-]+)/lang/en_us\\.json");
    /** %d, %.2f, %1$d... become %s / %1$s, so every argument is formatted as text. */
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public static Language getInstance() {
        Language language = instance;
        // The table is loaded on the first call, not when the class is initialised as in
        // Minecraft, so reload() can force a fresh scan.
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                language = instance;
            }
        }
        return language;
    }

    /** Drops the loaded table; the next getInstance() reads the classpath again. */
    public static synchronized void reload() {
        instance = null;
    }

    /** The translation, or the key itself when missing. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    public Map<String, String> entries() {
        return entries;
    }

    private static Language loadDefault() {
        // The loader that loaded the stand-in (each program run in-process has its own).
        ClassLoader loader = Language.class.getClassLoader();
        // Minecraft's built-in default reads only the minecraft namespace's file; here every
        // namespace found by either scan is merged, in sorted order, so a key defined in two
        // namespaces takes the value read last.
        TreeSet<String> namespaces = new TreeSet<>();
        findNamespacesOnClassPath(namespaces);
        findNamespacesThroughLoader(loader, namespaces);
        Map<String, String> entries = new HashMap<>();
        for (String namespace : namespaces) {
            String resource = "assets/" + namespace + "/lang/en_us.json";
            try {
                // A namespace present in several jars or directories yields several URLs; each is
                // merged in the loader's order, the later one winning on shared keys.
                Enumeration<URL> urls = loader.getResources(resource);
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    try (InputStream in = url.openStream()) {
                        loadJson(in, entries);
                    } catch (IOException | RuntimeException e) {
                        LOGGER.warn("Skipping bad language file {}: {}", url, e.toString());
                    }
                }
            } catch (IOException e) {
                LOGGER.warn("Could not list {}: {}", resource, e.toString());
            }
        }
        LOGGER.debug("Loaded {} en_us translations from namespaces {}", entries.size(), namespaces);
        return new Language(entries);
    }

    /** Reads one language JSON object into entries (later files override earlier ones). */
    public static void loadJson(InputStream in, Map<String, String> entries) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                String value = entry.getValue().getAsString();
                entries.put(entry.getKey(), UNSUPPORTED_FORMAT.matcher(value).replaceAll("%$1s"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void findNamespacesOnClassPath(TreeSet<String> namespaces) {
        String classPath = System.getProperty("java.class.path", "");
        for (String element : classPath.split(File.pathSeparator)) {
            if (element.isEmpty()) continue;
            Path path = Paths.get(element);
            if (Files.isDirectory(path)) {
                scanDirectory(path.resolve("assets"), namespaces);
            } else if (Files.isRegularFile(path) && element.endsWith(".jar")) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    scanJar(jar, namespaces);
                } catch (IOException e) {
                    LOGGER.debug("Could not read {}: {}", path, e.toString());
                }
            }
        }
    }

    private static void findNamespacesThroughLoader(ClassLoader loader, TreeSet<String> namespaces) {
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                try {
                    if ("file".equals(url.getProtocol())) {
                        scanDirectory(Paths.get(url.toURI()), namespaces);
                    } else if ("jar".equals(url.getProtocol())) {
                        URLConnection connection = url.openConnection();
                        if (connection instanceof JarURLConnection jarConnection) {
                            jarConnection.setUseCaches(false);
                            try (JarFile jar = jarConnection.getJarFile()) {
                                scanJar(jar, namespaces);
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.debug("Could not scan {}: {}", url, e.toString());
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Could not list assets roots: {}", e.toString());
        }
    }

    private static void scanDirectory(Path assets, TreeSet<String> namespaces) {
        if (!Files.isDirectory(assets)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(assets)) {
            for (Path dir : dirs) {
                if (Files.isRegularFile(dir.resolve("lang").resolve("en_us.json"))) {
                    namespaces.add(dir.getFileName().toString());
                }
            }
        } catch (IOException e) {
            LOGGER.debug("Could not scan {}: {}", assets, e.toString());
        }
    }

    private static void scanJar(JarFile jar, TreeSet<String> namespaces) {
        Enumeration<JarEntry> jarEntries = jar.entries();
        while (jarEntries.hasMoreElements()) {
            Matcher matcher = LANG_ENTRY.matcher(jarEntries.nextElement().getName());
            if (matcher.matches()) namespaces.add(matcher.group(1));
        }
    }
}

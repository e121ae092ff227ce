// Stand-in for the Minecraft/Forge host (stubs/): finds, constructs and sets up the @Mod classes named in META-INF/mods.toml (plain names).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;";

    /** A constructed mod and its mod event bus. */
    public record LoadedMod(String modId, Object instance, IEventBus modEventBus) {
    }

    private static final Map<String, LoadedMod> MODS = new LinkedHashMap<>();
    private static final Set<Path> ROOTS = new LinkedHashSet<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static Dist loadedDist;

    private ModLoader() {
    }

    /**
     * Loads every mod for the given side: constructs its @Mod class with its mod bus, fires the
     * RegisterEvents (blocks, items, block entity types, menus, sound events, creative tabs),
     * common setup, then client setup and renderer registration on the client.
     */
    public static synchronized void load(Dist dist) {
        if (loadedDist != null) {
            if (loadedDist == dist) {
                return;
            }
            throw new IllegalStateException("Mods already loaded as " + loadedDist);
        }
        // Forge's FMLEnvironment.dist is final and fixed by the launcher before any mod loads;
        // this stub sets the side here, on the first load call.
        FMLEnvironment.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        // Vanilla content comes in only by class-initialising Blocks and Items, not through the
        // game's full bootstrap that runs before mods in a Forge launch.
        bootstrapVanilla(loader);

        for (URL toml : modsTomls(loader)) {
            Path root = rootOf(toml);
            if (root != null) ROOTS.add(root);
            for (String modId : readModIds(toml)) {
                if (MODS.containsKey(modId)) {
                    continue;
                }
                Class<?> modClass = findModClass(modId, root, loader);
                MODS.put(modId, construct(modId, modClass));
            }
        }

        // Only these six registries receive a RegisterEvent, each posted to every mod before the
        // next; Forge fires one for every registry, vanilla and modded.
        List<Registry<?>> registries = List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.f_257033_,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.CREATIVE_MODE_TAB);
        for (Registry<?> registry : registries) {
            postToMods(new RegisterEvent(registry));
        }
        // Setup events reach the mods one after another on the calling thread, whereas Forge
        // dispatches them to mods in parallel on worker threads.
        for (LoadedMod mod : MODS.values()) {
            mod.modEventBus().post(new FMLCommonSetupEvent());
        }
        if (dist == Dist.CLIENT) {
            for (LoadedMod mod : MODS.values()) {
                mod.modEventBus().post(new FMLClientSetupEvent());
            }
            for (LoadedMod mod : MODS.values()) {
                EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
                mod.modEventBus().post(event);
                BLOCK_ENTITY_RENDERERS.putAll(event.blockEntityRenderers());
            }
        }
        loadedDist = dist;
        LOGGER.info("Loaded mods {} for {}", MODS.keySet(), dist);
    }

    public static synchronized boolean isLoaded() {
        return loadedDist != null;
    }

    public static synchronized List<LoadedMod> mods() {
        return List.copyOf(MODS.values());
    }

    /** The classes in the mods' classpath roots that carry the annotation, as Forge's scan data lists them. */
    public static synchronized List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        List<Class<?>> found = new ArrayList<>();
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        for (Path root : ROOTS) {
            for (String className : annotatedClassNames(root, descriptor)) {
                try {
                    Class<?> type = Class.forName(className, false, ModLoader.class.getClassLoader());
                    if (type.isAnnotationPresent(annotation)) found.add(type);
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.debug("Skipping {}: {}", className, e.toString());
                }
            }
        }
        return found;
    }

    /** Posts an event on every mod's mod bus. */
    public static void postToMods(Event event) {
        for (LoadedMod mod : mods()) {
            mod.modEventBus().post(event);
        }
    }

    /** Block entity renderer factories registered by mods (client only). */
    public static synchronized Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(BLOCK_ENTITY_RENDERERS));
    }

    /** Vanilla blocks and items go into their registries before any mod's. */
    private static void bootstrapVanilla(ClassLoader loader) {
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items")) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                LOGGER.debug("No {} to bootstrap", name);
            }
        }
    }

    private static List<URL> modsTomls(ClassLoader loader) {
        try {
            Enumeration<URL> found = loader.getResources(MODS_TOML);
            List<URL> urls = Collections.list(found);
            if (urls.isEmpty()) {
                throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            }
            return urls;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> readModIds(URL toml) {
        try (InputStream in = toml.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            CommentedConfig config = new TomlParser().parse(reader);
            List<Config> mods = config.get("mods");
            List<String> ids = new ArrayList<>();
            if (mods != null) {
                for (Config mod : mods) {
                    String id = mod.get("modId");
                    if (id != null) {
                        ids.add(id);
                    }
                }
            }
            return ids;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + toml, e);
        }
    }

    /** The classpath directory or jar holding this mods.toml; null if it cannot be told. */
    private static Path rootOf(URL toml) {
        try {
            if ("file".equals(toml.getProtocol())) {
                return Paths.get(toml.toURI()).getParent().getParent();
            }
            if ("jar".equals(toml.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) toml.openConnection();
                return Paths.get(connection.getJarFileURL().toURI());
            }
        } catch (IOException | URISyntaxException | RuntimeException e) {
            LOGGER.warn("Cannot locate the classpath root of {}", toml, e);
        }
        return null;
    }

    private static Class<?> findModClass(String modId, Path root, ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        if (root != null) {
            roots.add(root);
        } else {
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                roots.add(Paths.get(entry));
            }
        }
        for (Path candidateRoot : roots) {
            for (String className : annotatedClassNames(candidateRoot, MOD_DESCRIPTOR)) {
                try {
                    Class<?> type = Class.forName(className, false, loader);
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        return type;
                    }
                } catch (ClassNotFoundException | LinkageError e) {
                    LOGGER.debug("Skipping {}: {}", className, e.toString());
                }
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") found");
    }

    /** Names of the .class files under a directory or in a jar whose bytes mention the annotation's descriptor. */
    private static List<String> annotatedClassNames(Path root, String descriptor) {
        // Matching is a text search of the raw class bytes for the descriptor, not a class-file
        // parse as in Forge's scan data, so a class that merely references the annotation matches
        // too; annotatedClasses and findModClass then check the annotation reflectively, which
        // sees only runtime-retained ones.
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        if (mentions(Files.readAllBytes(file), descriptor)) {
                            names.add(className(root.relativize(file).toString().replace(java.io.File.separatorChar, '/')));
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                if (mentions(in.readAllBytes(), descriptor)) {
                                    names.add(className(entry.getName()));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + root, e);
        }
        return names;
    }

    private static boolean mentions(byte[] classBytes, String descriptor) {
        return new String(classBytes, StandardCharsets.ISO_8859_1).contains(descriptor);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static LoadedMod construct(String modId, Class<?> modClass) {
        IEventBus modBus = new EventBus();
        ModLoadingContext context = ModLoadingContext.get();
        context.setActive(modId, modBus);
        try {
            Object instance = modClass.getDeclaredConstructor().newInstance();
            return new LoadedMod(modId, instance, modBus);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId + " (" + modClass.getName() + ")", e);
        } finally {
            context.setActive(null, null);
        }
    }
}

// Stand-in for the Minecraft/Forge host (stubs/): the client singleton: open screen, player, level, settings,
// managers, and the main-thread task queue the client program drains each tick.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    @Nullable
    private static volatile Minecraft instance;

    /** screen: the open screen, null in game */
    @Nullable
    public Screen f_91080_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_;
    /** options */
    public final Options f_91066_;
    /** mouseHandler */
    public final MouseHandler f_91067_;
    /** keyboardHandler */
    public final KeyboardHandler f_91068_;
    /** gameDirectory */
    public final File f_91069_;

    /** Plain: the connection to the server, set by the client program (null when not connected). */
    @Nullable
    public volatile ClientPacketListener connection;
    /** Plain: this client's player name and its offline UUID. */
    public final String username;
    public final UUID playerId;

    private final Window window = new Window();
    private final RenderTarget mainRenderTarget;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ResourceManager resourceManager;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread mainThread;

    /** Plain: makes the singleton; the calling thread is the client main thread. */
    public Minecraft(File gameDirectory, String username) {
        this.f_91069_ = gameDirectory;
        this.username = username;
        this.playerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.f_91062_ = new Font();
        this.f_91066_ = new Options();
        this.f_91067_ = new MouseHandler();
        this.f_91068_ = new KeyboardHandler();
        this.mainRenderTarget = new RenderTarget(window.m_85443_(), window.m_85444_());
        this.resourceManager = new ResourceManager();
        this.mainThread = Thread.currentThread();
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the old screen is told it was removed, the new one is initialised at the GUI-scaled size; null closes. */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        this.f_91080_ = screen;
        // A null screen simply leaves no screen open. The game instead opens its title screen when
        // no level is loaded.
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getConnection */
    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** hasSingleplayerServer: the client always talks to a separate server here. */
    public boolean m_91091_() {
        return false;
    }

    /** getResourceManager: resources from the classpath */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getSkinManager */
    public SkinManager m_91109_() {
        return skinManager;
    }

    /** getMainRenderTarget: sized like the window */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** Queues a task for the client main thread (run by runTasks). */
    @Override
    public void execute(Runnable task) {
        // This always queues the task, even on the main thread. The game's own event loop runs it
        // at once when called on the main thread while no other queued task is running.
        tasks.add(task);
    }

    /** Plain: runs the queued tasks, in order, on the calling (main) thread; a failing task is logged. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException exception) {
                LOGGER.error("Error executing task on Client", exception);
            }
        }
    }

    /** Plain: whether the caller is the client main thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == mainThread;
    }
}

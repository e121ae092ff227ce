// Stand-in for the Minecraft/Forge host (stubs/): monotonic clock and the shared background executor.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    /**
     * This pool has at most four threads. The game sizes its background executor from the
     * processor count with a much higher cap.
     */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 4)), runnable -> {
                Thread thread = new Thread(runnable, "Worker-Main-" + WORKER_COUNT.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            });

    private Util() {
    }

    /** getMillis: milliseconds from a monotonic clock (not wall time). */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }

    /** backgroundExecutor: daemon worker pool for off-thread work (image encoding...). */
    public static ExecutorService m_183992_() {
        return BACKGROUND;
    }
}

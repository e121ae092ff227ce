// Stand-in for the Minecraft/Forge host (stubs/): what the server and client programs share: a main thread that
// loads and then ticks 20 times a second, command lines run on it with what they print captured, the stdin console.
package net.minecraft.network.protocol.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

public abstract class HostProgram implements Function<String, String> {
    /** Completes when the main thread has ended (or failed to start). */
    public final CompletableFuture<Void> stopped = new CompletableFuture<>();
    /** The program's class loader: the main thread's (and its other threads') context class loader. */
    protected final ClassLoader loader = getClass().getClassLoader();
    private final Consumer<String> out;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Throwable startError;
    private Thread mainThread;
    private StringBuilder capture;

    protected HostProgram(Consumer<String> out) {
        this.out = out;
    }

    /** Main thread, before the first tick; a failure here fails start. */
    protected abstract void load() throws Exception;

    /** True once the main thread is to stop ticking. */
    protected abstract boolean halting();

    /** Main thread, 20 times a second. */
    protected abstract void tick();

    /** Main thread, after the last tick; completes stopped. */
    protected abstract void ended();

    /** Starts the main thread (a daemon named threadName) and waits until it has loaded. */
    public final void start(String threadName, String failure) {
        mainThread = new Thread(this::run, threadName);
        mainThread.setContextClassLoader(loader);
        mainThread.setDaemon(true);
        mainThread.start();
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (startError != null) throw new IllegalStateException(failure, startError);
    }

    /** Prints a line: into the running command's output, else to out. */
    public final void print(String line) {
        if (capture != null && Thread.currentThread() == mainThread) capture.append(line).append('\n');
        else out.accept(line);
    }

    /** Runs command on the main thread (through executor) and returns what it printed; gone if the program stops first. */
    protected final String runCommand(Executor executor, Runnable command, String gone) {
        CompletableFuture<String> result = new CompletableFuture<>();
        executor.execute(() -> {
            capture = new StringBuilder();
            try {
                command.run();
            } finally {
                result.complete(capture.toString().stripTrailing());
                capture = null;
            }
        });
        return CompletableFuture.anyOf(result, stopped).thenApply(x -> result.getNow(gone)).join();
    }

    /** Runs stdin's lines on a daemon thread named name, printing what each printed, then last; returns when stopped. */
    public final void console(String name, String last) {
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while (!stopped.isDone() && (line = in.readLine()) != null) {
                    String printed = apply(line);
                    if (!printed.isEmpty()) System.out.println(printed);
                }
            } catch (IOException ignored) {
                // stdin gone: last below
            }
            if (!stopped.isDone()) apply(last);
        }, name);
        console.setDaemon(true);
        console.start();
        stopped.join();
    }

    private void run() {
        try {
            load();
        } catch (Throwable e) {
            startError = e;
            started.countDown();
            stopped.complete(null);
            return;
        }
        started.countDown();
        long next = System.nanoTime();
        while (!halting()) {
            try {
                tick();
            } catch (Throwable e) {
                // As Minecraft, a failing tick ends the program; callers see it stopped.
                e.printStackTrace();
                print("Crashed: " + e);
                break;
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    break;
                }
            } else if (wait < -1_000_000_000L) {
                next = System.nanoTime();
            }
        }
        ended();
    }
}

// Stand-in for the Minecraft/Forge host (stubs/): base of setup events; queued work runs at once on the loading thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    /** Runs the work now (the loader is the main thread); a failure fails loading. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge instead queues the work to run after every mod's handler for the event has
        // returned.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}

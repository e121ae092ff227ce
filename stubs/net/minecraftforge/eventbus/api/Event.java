// Stand-in for the Minecraft/Forge host (stubs/): base of every event posted on an IEventBus.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public Event() {
    }

    /** Cancelable event classes override this to return true. */
    public boolean isCancelable() {
        // Forge reads this from the @Cancelable annotation instead.
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event: " + getClass().getName());
        }
        canceled = cancel;
    }
}

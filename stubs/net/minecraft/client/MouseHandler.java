// Stand-in for the Minecraft/Forge host (stubs/): the mouse position in window pixels (not GUI-scaled), set by the client program.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    /** xpos (window pixels) */
    public double m_91589_() {
        return xpos;
    }

    /** ypos (window pixels) */
    public double m_91594_() {
        return ypos;
    }

    /** Plain: moves the pointer, in window pixels. */
    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}

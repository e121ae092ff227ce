// Stand-in for the Minecraft/Forge host (stubs/): the game window's sizes; nothing is opened, a fixed 1920x1080 frame at GUI scale 2 (960x540 GUI).
package com.mojang.blaze3d.platform;

public final class Window {
    private int screenWidth;
    private int screenHeight;
    private int guiScale;

    public Window(int screenWidth, int screenHeight, int guiScale) {
        resize(screenWidth, screenHeight, guiScale);
    }

    public Window() {
        this(1920, 1080, 2);
    }

    /** Plain: changes the frame size and GUI scale. */
    public void resize(int screenWidth, int screenHeight, int guiScale) {
        if (screenWidth <= 0 || screenHeight <= 0 || guiScale <= 0) {
            throw new IllegalArgumentException("bad window size");
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    /** getScreenWidth (pixels) */
    public int m_85443_() {
        return screenWidth;
    }

    /** getScreenHeight (pixels) */
    public int m_85444_() {
        return screenHeight;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        int scaled = screenWidth / guiScale;
        return screenWidth % guiScale != 0 ? scaled + 1 : scaled;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        int scaled = screenHeight / guiScale;
        return screenHeight % guiScale != 0 ? scaled + 1 : scaled;
    }

    /** Plain: the GUI scale factor. */
    public double getGuiScale() {
        return guiScale;
    }
}

// Stand-in for the Minecraft/Forge host (stubs/): an RGBA image kept in a java.awt BufferedImage, read and written as PNG with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private BufferedImage pixels;

    public NativeImage(int width, int height, boolean clear) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // A new BufferedImage is already zeroed, whatever clear asks for.
        this.pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    private NativeImage(BufferedImage image) {
        this.width = image.getWidth();
        this.height = image.getHeight();
        BufferedImage argb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        argb.setRGB(0, 0, width, height, image.getRGB(0, 0, width, height, null, 0, width), 0, width);
        this.pixels = argb;
    }

    /** read: decodes an image stream (PNG); the stream is not closed. */
    public static NativeImage m_85058_(InputStream input) throws IOException {
        // Decoding goes through ImageIO, so the accepted formats are those with an ImageIO reader,
        // not those of the stb_image library the game decodes with.
        BufferedImage image = ImageIO.read(input);
        if (image == null) {
            throw new IOException("Could not load image: unsupported or invalid data");
        }
        return new NativeImage(image);
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: the pixel as 0xAABBGGRR, the layout Minecraft uses. */
    public int m_84985_(int x, int y) {
        int argb = image(x, y).getRGB(x, y);
        return argbToAbgr(argb);
    }

    /** setPixelRGBA: takes 0xAABBGGRR. */
    public void m_84988_(int x, int y, int abgr) {
        image(x, y).setRGB(x, y, argbToAbgr(abgr));
    }

    /** writeToFile(Path) as PNG. */
    public void m_85066_(Path path) throws IOException {
        checkAllocated();
        try (OutputStream out = Files.newOutputStream(path)) {
            if (!ImageIO.write(pixels, "png", out)) {
                throw new IOException("No PNG writer available");
            }
        }
    }

    /** writeToFile(File) as PNG. */
    public void m_85056_(File file) throws IOException {
        m_85066_(file.toPath());
    }

    @Override
    public void close() {
        pixels = null;
    }

    private BufferedImage image(int x, int y) {
        checkAllocated();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException(String.format(java.util.Locale.ROOT,
                    "(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return pixels;
    }

    private void checkAllocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    // Swapping the red and blue bytes turns ARGB into ABGR and back.
    private static int argbToAbgr(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }
}

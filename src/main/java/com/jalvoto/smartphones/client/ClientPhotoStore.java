/*
 * Stores, lists and loads the camera's photos as PNG files under the game directory's screenshots
 * folder, in one subfolder per owner. createPhotoPath picks a free name for a new file, and photos
 * lists PNGs from two folders, newest first. load and loadThumbnail decode a file at a bounded
 * size, re-encode it to PNG and wrap it in a DynamicTexture, whose ResourceLocation is kept in a
 * LoadedPhoto for release. prepareForMessage checks the header size and file size, then shrinks
 * the image through several targets until its PNG fits the PhotoAttachment limits. Both paths
 * decode through readScaled, which subsamples large sources while reading.
 */
package com.jalvoto.smartphones.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.jalvoto.smartphones.data.PhotoAttachment;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class ClientPhotoStore {

    /**
     * Sources over 32 MiB are refused by prepareForMessage before any decoding.
     */
    private static final long MAX_MESSAGE_SOURCE_BYTES = 32L * 1024L * 1024L;

    /**
     * Upper bound on either side of a source image. prepareForMessage checks it from the PNG
     * header, and readScaled checks it from the image reader, so every load is capped.
     */
    private static final int MAX_MESSAGE_SOURCE_DIMENSION = 8192;

    private static final int THUMBNAIL_MAX_DIMENSION = 160;

    private static final int PREVIEW_MAX_DIMENSION = 1024;

    /**
     * Millisecond timestamps make clashes within the same second unlikely; createPhotoPath still
     * adds a counter when one happens.
     */
    private static final DateTimeFormatter FILE_NAME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss.SSS", Locale.ROOT);

    private static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.ROOT);

    private static final DateTimeFormatter DISPLAY_DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ROOT);

    private ClientPhotoStore() {
    }

    /**
     * Uses the "offline" subfolder while minecraft.f_91074_ is null, and otherwise
     * ClientPhoneState.ownerId(), so each owner gets a separate folder.
     */
    public static Path directory(Minecraft minecraft) {
        String owner = minecraft.f_91074_ == null ? "offline" : ClientPhoneState.ownerId().toString();
        return minecraft.f_91069_.toPath().resolve("screenshots").resolve("jalvoto_smartphones").resolve(owner);
    }

    /**
     * A second folder named duskleaf_smartphone, with the same owner rule; photos() reads it too,
     * but createPhotoPath never writes there.
     */
    private static Path legacyDirectory(Minecraft minecraft) {
        String owner = minecraft.f_91074_ == null ? "offline" : ClientPhoneState.ownerId().toString();
        return minecraft.f_91069_.toPath().resolve("screenshots").resolve("duskleaf_smartphone").resolve(owner);
    }

    /**
     * Returns a free path without creating the file. If photo_<time>.png exists, it tries
     * photo_<time>_2.png, then _3, and so on.
     */
    public static Path createPhotoPath(Minecraft minecraft) throws IOException {
        Path directory = directory(minecraft);
        Files.createDirectories(directory);
        String base = "photo_" + FILE_NAME.format(LocalDateTime.now());
        Path candidate = directory.resolve(base + ".png");
        int suffix = 2;
        while (Files.exists(candidate)) candidate = directory.resolve(base + "_" + suffix++ + ".png");
        return candidate;
    }

    /**
     * Missing folders and listing errors are skipped, so the result may be empty but is not null.
     * distinct() drops a path found twice, and files whose modified time cannot be read count as
     * time zero and sort last.
     */
    public static List<Path> photos(Minecraft minecraft) {
        List<Path> photos = new ArrayList<>();
        for (Path directory : List.of(directory(minecraft), legacyDirectory(minecraft))) {
            if (!Files.isDirectory(directory)) continue;
            try (Stream<Path> stream = Files.list(directory)) {
                stream.filter(Files::isRegularFile).filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")).forEach(photos::add);
            } catch (IOException ignored) {
            }
        }
        return photos.stream().distinct().sorted(Comparator.comparing(ClientPhotoStore::modifiedTime).reversed()).toList();
    }

    public static LoadedPhoto load(Minecraft minecraft, Path path) throws IOException {
        return loadScaled(minecraft, path, PREVIEW_MAX_DIMENSION);
    }

    public static LoadedPhoto loadThumbnail(Minecraft minecraft, Path path) throws IOException {
        return loadScaled(minecraft, path, THUMBNAIL_MAX_DIMENSION);
    }

    /**
     * The BufferedImage is flushed in finally so its pixels are released even if encoding fails.
     * The PNG bytes are then decoded into a NativeImage; if building or naming the texture throws,
     * that image is closed before the exception is rethrown.
     */
    private static LoadedPhoto loadScaled(Minecraft minecraft, Path path, int maxDimension) throws IOException {
        BufferedImage scaled = readScaled(path, maxDimension);
        final int width;
        final int height;
        final byte[] scaledPng;
        try {
            width = scaled.getWidth();
            height = scaled.getHeight();
            scaledPng = encodePng(scaled);
        } finally {
            scaled.flush();
        }
        NativeImage textureImage = ClientNativeImageDecoder.decode(scaledPng);
        try {
            DynamicTexture texture = new DynamicTexture(textureImage);
            ResourceLocation location = minecraft.m_91097_().m_118490_("jalvoto_photo", texture);
            return new LoadedPhoto(path, location, width, height);
        } catch (RuntimeException exception) {
            textureImage.close();
            throw exception;
        }
    }

    /**
     * dimensions() gives 0x0 for unreadable or non-PNG files, so those fail the positive-size
     * check with unsafe_photo_source.
     */
    public static PreparedAttachment prepareForMessage(Path path) throws IOException {
        PhotoDimensions sourceDimensions = dimensions(path);
        if (!Files.isRegularFile(path)
                || Files.size(path) > MAX_MESSAGE_SOURCE_BYTES
                || sourceDimensions.width() <= 0
                || sourceDimensions.height() <= 0
                || sourceDimensions.width() > MAX_MESSAGE_SOURCE_DIMENSION
                || sourceDimensions.height() > MAX_MESSAGE_SOURCE_DIMENSION) {
            throw new IOException("unsafe_photo_source");
        }
        // The first decode is capped at PhotoAttachment.MAX_DIMENSION; each target below can only
        // shrink it further, because scaledSize never enlarges.
        BufferedImage original = readScaled(path, PhotoAttachment.MAX_DIMENSION);
        try {
            // Longest-side targets are tried from largest to smallest, and the first PNG that fits
            // wins. Example: a 1000x500 image tries 320x160, then 256x128, and so on.
            int[] targets = {320, 256, 192, 160};
            int previousWidth = -1;
            int previousHeight = -1;
            for (int target : targets) {
                int[] targetSize = scaledSize(original.getWidth(), original.getHeight(), target);
                int width = targetSize[0];
                int height = targetSize[1];
                // A small original gives the same size for several targets, so repeats are skipped
                // instead of encoded again. Example: 150x100 stays 150x100 for every target.
                if (width == previousWidth && height == previousHeight) continue;
                previousWidth = width;
                previousHeight = height;
                BufferedImage candidate = scale(original, width, height);
                byte[] encoded;
                try {
                    encoded = encodePng(candidate);
                } finally {
                    // scale returns the original itself when the size is unchanged; that image is
                    // flushed by the outer finally instead.
                    if (candidate != original) {
                        candidate.flush();
                    }
                }
                if (encoded.length <= PhotoAttachment.MAX_BYTES
                        && PhotoAttachment.pngDimensions(encoded) != null) {
                    return new PreparedAttachment(encoded, width, height);
                }
            }
        } finally {
            original.flush();
        }
        // Reached when every distinct size still encodes above MAX_BYTES or fails pngDimensions.
        throw new IOException("photo_too_large");
    }

    /**
     * Rejects missing files, formats ImageIO cannot read and sources above
     * MAX_MESSAGE_SOURCE_DIMENSION. It then decodes with subsampling and scales so the longest
     * side is at most maxDimension. Both callers flush the returned image.
     */
    private static BufferedImage readScaled(Path path, int maxDimension) throws IOException {
        if (!Files.isRegularFile(path)) throw new IOException("missing_photo");
        try (ImageInputStream input = ImageIO.createImageInputStream(path.toFile())) {
            if (input == null) throw new IOException("unsupported_photo");
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) throw new IOException("unsupported_photo");
            ImageReader reader = readers.next();
            try {
                // Seek-forward-only with metadata ignored: only image 0 is read.
                reader.setInput(input, true, true);
                int sourceWidth = reader.getWidth(0);
                int sourceHeight = reader.getHeight(0);
                if (sourceWidth <= 0 || sourceHeight <= 0
                        || sourceWidth > MAX_MESSAGE_SOURCE_DIMENSION
                        || sourceHeight > MAX_MESSAGE_SOURCE_DIMENSION) {
                    throw new IOException("unsafe_photo_source");
                }
                // Decodes at about twice maxDimension, capped at 2048 but never below
                // maxDimension, which leaves room for a smooth final scale. Examples: 160 gives
                // 320, and 1024 gives 2048.
                int decodeLimit = Math.max(maxDimension, Math.min(2048, maxDimension * 2));
                // Example: a 4000x3000 source with limit 320 gets sample 13, so only every 13th
                // pixel in each direction is decoded.
                int sample = subsampling(sourceWidth, sourceHeight, decodeLimit);
                ImageReadParam parameters = reader.getDefaultReadParam();
                parameters.setSourceSubsampling(sample, sample, 0, 0);
                BufferedImage decoded = reader.read(0, parameters);
                if (decoded == null) throw new IOException("could_not_decode_photo");
                int[] size = scaledSize(decoded.getWidth(), decoded.getHeight(), maxDimension);
                // Already within maxDimension, so it is returned without a copy.
                if (size[0] == decoded.getWidth() && size[1] == decoded.getHeight()) return decoded;
                BufferedImage scaled = scale(decoded, size[0], size[1]);
                decoded.flush();
                return scaled;
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * The longest side divided by decodeLimit, rounded up, and at least 1. Example: 4000 with
     * limit 2048 gives (4000 + 2047) / 2048 = 2.
     */
    static int subsampling(int width, int height, int decodeLimit) {
        int largest = Math.max(width, height);
        return Math.max(1, (largest + decodeLimit - 1) / decodeLimit);
    }

    /**
     * Fits the longest side to maxDimension, keeps the aspect ratio and never enlarges, since the
     * factor is capped at 1; each side stays at least 1. Example: 2000x1000 at 160 gives factor
     * 0.08, so 160x80.
     */
    private static int[] scaledSize(int width, int height, int maxDimension) {
        float factor = Math.min(1.0F, (float) maxDimension / Math.max(width, height));
        return new int[] {
                Math.max(1, Math.round(width * factor)),
                Math.max(1, Math.round(height * factor))
        };
    }

    /**
     * Returns the same instance when no resize is needed, which callers check before flushing.
     * Otherwise it draws into a new ARGB image with the Src composite, so alpha is copied rather
     * than blended, using bilinear filtering.
     */
    private static BufferedImage scale(BufferedImage source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) return source;
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        try {
            graphics.setComposite(AlphaComposite.Src);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.drawImage(source, 0, 0, width, height, null);
        } finally {
            graphics.dispose();
        }
        return result;
    }

    /**
     * ImageIO.write returns false when no PNG writer accepts the image; that becomes
     * could_not_encode_photo.
     */
    private static byte[] encodePng(BufferedImage image) throws IOException {
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(64 * 1024)) {
            if (!ImageIO.write(image, "png", output)) throw new IOException("could_not_encode_photo");
            return output.toByteArray();
        }
    }

    public static void release(Minecraft minecraft, LoadedPhoto photo) {
        minecraft.m_91097_().m_118513_(photo.texture());
    }

    /**
     * Returns false both when the file is already gone and when deletion fails.
     */
    public static boolean delete(Path path) {
        try {
            return Files.deleteIfExists(path);
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Uses the file's modified time in the system time zone; an unreadable time falls back to time
     * zero.
     */
    public static String displayDate(Path path) {
        return DISPLAY_DATE.format(LocalDateTime.ofInstant(modifiedTime(path).toInstant(), ZoneId.systemDefault()));
    }

    public static String displayDay(Path path) {
        return DISPLAY_DAY.format(LocalDateTime.ofInstant(modifiedTime(path).toInstant(), ZoneId.systemDefault()));
    }

    /**
     * Strips only the last extension, so photo_a.png gives photo_a; a name whose only dot is its
     * first character, such as .png, is kept whole.
     */
    public static String displayName(Path path) {
        String name = path.getFileName().toString();
        int extension = name.lastIndexOf('.');
        return extension > 0 ? name.substring(0, extension) : name;
    }

    /**
     * Reads only the first 24 bytes: the PNG signature, then IHDR, whose big-endian width and
     * height sit at offsets 16 and 20. A short file, a different signature, a read error or a
     * non-positive size gives 0x0 instead of throwing.
     */
    public static PhotoDimensions dimensions(Path path) {
        byte[] header = new byte[24];
        try (InputStream input = Files.newInputStream(path)) {
            int offset = 0;
            while (offset < header.length) {
                int read = input.read(header, offset, header.length - offset);
                if (read < 0) return new PhotoDimensions(0, 0);
                offset += read;
            }
            if ((header[0] & 0xFF) != 0x89 || header[1] != 0x50 || header[2] != 0x4E || header[3] != 0x47) {
                return new PhotoDimensions(0, 0);
            }
            int width = readInt(header, 16);
            int height = readInt(header, 20);
            // Stored values of 2^31 or more read as negative ints and fall into the 0x0 case.
            return width > 0 && height > 0 ? new PhotoDimensions(width, height) : new PhotoDimensions(0, 0);
        } catch (IOException ignored) {
            return new PhotoDimensions(0, 0);
        }
    }

    /**
     * Big-endian: the bytes 00 00 01 40 give 320.
     */
    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private static FileTime modifiedTime(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException ignored) {
            return FileTime.fromMillis(0L);
        }
    }

    /**
     * width and height are the scaled size from loadScaled, not the file's size.
     */
    public record LoadedPhoto(Path path, ResourceLocation texture, int width, int height) {
    }

    /**
     * The array is copied on the way in and on every read, so no holder of an array can change the
     * stored PNG.
     */
    public record PreparedAttachment(byte[] pngData, int width, int height) {
        public PreparedAttachment {
            pngData = pngData.clone();
        }

        @Override
        public byte[] pngData() {
            return pngData.clone();
        }
    }

    /**
     * 0x0 means the header could not be read or was not a valid PNG.
     */
    public record PhotoDimensions(int width, int height) {
    }
}

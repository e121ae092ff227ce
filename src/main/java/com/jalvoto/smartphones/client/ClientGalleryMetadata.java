/*
 * Stores per-photo favorites and named albums in a properties file inside the photo directory.
 * Every public method is synchronized and reloads the whole file, and each mutating method writes
 * it back, so nothing is cached between calls. Keys are a prefix plus a URL-safe Base64 form of a
 * file or album name. An album's value is a comma-separated list of encoded file names, and a
 * second key holds its emblem from 0 to 9. Read and write errors are swallowed, so a missing or
 * unreadable file acts as empty.
 */
package com.jalvoto.smartphones.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;

public final class ClientGalleryMetadata {

    private static final String FILE_NAME = ".gallery.properties";
    private static final String FAVORITE_PREFIX = "favorite.";
    private static final String ALBUM_PREFIX = "album.";
    private static final String ALBUM_EMBLEM_PREFIX = "album_emblem.";

    private ClientGalleryMetadata() {}

    public static synchronized boolean isFavorite(Minecraft minecraft, Path photo) {
        Properties properties = load(minecraft);
        // Only the exact value true counts; a missing key defaults to false.
        return properties.getProperty(FAVORITE_PREFIX + encode(fileName(photo)), "false").equals("true");
    }

    public static synchronized void setFavorite(Minecraft minecraft, Path photo, boolean favorite) {
        Properties properties = load(minecraft);
        String key = FAVORITE_PREFIX + encode(fileName(photo));
        if (favorite) {
            properties.setProperty(key, "true");
        } else {
            // Unfavoriting removes the key instead of storing false, so the file only lists
            // favorites.
            properties.remove(key);
        }
        store(minecraft, properties);
    }

    public static synchronized List<String> albums(Minecraft minecraft) {
        List<String> result = new ArrayList<>();
        // The emblem keys start with album_ rather than album., so they are not picked up here.
        // Keys whose names fail to decode come back empty and are dropped.
        for (String key : load(minecraft).stringPropertyNames()) {
            if (!key.startsWith(ALBUM_PREFIX)) {
                continue;
            }
            String name = decode(key.substring(ALBUM_PREFIX.length()));
            if (!name.isBlank()) {
                result.add(name);
            }
        }
        // Case-insensitive ordering, so "Beach" and "apple" sort as apple, Beach.
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public static synchronized boolean createAlbum(Minecraft minecraft, String requestedName) {
        return createAlbum(minecraft, requestedName, 0);
    }

    public static synchronized boolean createAlbum(Minecraft minecraft, String requestedName, int emblem) {
        String name = normalizeAlbumName(requestedName);
        if (name.isBlank()) {
            return false;
        }
        Properties properties = load(minecraft);
        // Duplicates are checked ignoring case because keys encode the exact text; "Trip" and
        // "trip" would otherwise become two separate albums.
        boolean exists = properties.stringPropertyNames().stream()
                .filter(key -> key.startsWith(ALBUM_PREFIX))
                .map(key -> decode(key.substring(ALBUM_PREFIX.length())))
                .anyMatch(existing -> existing.equalsIgnoreCase(name));
        if (exists) {
            return false;
        }
        // A new album starts with an empty file list. The emblem is clamped, so 12 becomes 9 and
        // -3 becomes 0.
        properties.setProperty(ALBUM_PREFIX + encode(name), "");
        properties.setProperty(ALBUM_EMBLEM_PREFIX + encode(name), Integer.toString(Math.max(0, Math.min(9, emblem))));
        store(minecraft, properties);
        return true;
    }

    public static synchronized int albumEmblem(Minecraft minecraft, String album) {
        Properties properties = load(minecraft);
        // Unknown albums and unparsable values both give emblem 0.
        String value = properties.getProperty(ALBUM_EMBLEM_PREFIX + encode(album), "0");
        try {
            return Math.max(0, Math.min(9, Integer.parseInt(value)));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    public static synchronized void deleteAlbum(Minecraft minecraft, String album) {
        Properties properties = load(minecraft);
        // Only the album's two keys are removed; the photos and their favorite flags are
        // untouched.
        properties.remove(ALBUM_PREFIX + encode(album));
        properties.remove(ALBUM_EMBLEM_PREFIX + encode(album));
        store(minecraft, properties);
    }

    public static synchronized boolean isInAlbum(Minecraft minecraft, Path photo, String album) {
        // Membership compares bare file names, so any path with the same file name matches.
        return albumFileNames(load(minecraft), album).contains(fileName(photo));
    }

    public static synchronized void setInAlbum(Minecraft minecraft, Path photo, String album, boolean included) {
        Properties properties = load(minecraft);
        // The LinkedHashSet keeps insertion order and ignores duplicates, so adding a photo twice
        // leaves one entry. The album key is written even if the album was never created, which
        // makes it appear in albums().
        Set<String> names = albumFileNames(properties, album);
        if (included) {
            names.add(fileName(photo));
        } else {
            names.remove(fileName(photo));
        }
        properties.setProperty(ALBUM_PREFIX + encode(album), names.stream()
                .map(ClientGalleryMetadata::encode)
                .collect(Collectors.joining(",")));
        store(minecraft, properties);
    }

    public static synchronized List<Path> photosInAlbum(Minecraft minecraft, String album) {
        Set<String> names = albumFileNames(load(minecraft), album);
        // A photo counts only if its normalized absolute parent equals the photo directory.
        // Same-named files elsewhere in the store's list are excluded.
        Path directory = ClientPhotoStore.directory(minecraft).toAbsolutePath().normalize();
        return ClientPhotoStore.photos(minecraft).stream()
                .filter(path -> names.contains(fileName(path)))
                .filter(path -> path.toAbsolutePath().normalize().getParent().equals(directory))
                .toList();
    }

    /**
     * Counts the filtered photo list, so names left in the album value for files that no longer
     * exist are not counted.
     */
    public static synchronized int albumPhotoCount(Minecraft minecraft, String album) {
        return photosInAlbum(minecraft, album).size();
    }

    public static synchronized void removePhoto(Minecraft minecraft, Path photo) {
        Properties properties = load(minecraft);
        String fileName = fileName(photo);
        properties.remove(FAVORITE_PREFIX + encode(fileName));
        // Iterates over a copy of the key names because the loop rewrites properties. Each album
        // key is decoded back to a name so albumFileNames can re-encode it.
        for (String key : new ArrayList<>(properties.stringPropertyNames())) {
            if (!key.startsWith(ALBUM_PREFIX)) {
                continue;
            }
            String album = decode(key.substring(ALBUM_PREFIX.length()));
            Set<String> names = albumFileNames(properties, album);
            // Only albums that actually held the photo are rewritten.
            if (names.remove(fileName)) {
                properties.setProperty(key, names.stream()
                        .map(ClientGalleryMetadata::encode)
                        .collect(Collectors.joining(",")));
            }
        }
        store(minecraft, properties);
    }

    private static Set<String> albumFileNames(Properties properties, String album) {
        Set<String> result = new LinkedHashSet<>();
        String value = properties.getProperty(ALBUM_PREFIX + encode(album), "");
        // Blank and undecodable entries are skipped. An empty value splits into one empty element
        // and yields no names, and so does a trailing comma.
        for (String encoded : value.split(",")) {
            if (encoded.isBlank()) {
                continue;
            }
            String decoded = decode(encoded);
            if (!decoded.isBlank()) {
                result.add(decoded);
            }
        }
        return result;
    }

    private static Properties load(Minecraft minecraft) {
        Properties properties = new Properties();
        Path file = metadataFile(minecraft);
        if (!Files.isRegularFile(file)) {
            return properties;
        }
        // On a read error, whatever was loaded so far is returned, which may be partial.
        try (InputStream input = Files.newInputStream(file)) {
            properties.load(input);
        } catch (IOException ignored) {
            return properties;
        }
        return properties;
    }

    private static void store(Minecraft minecraft, Properties properties) {
        try {
            // Creates the photo directory first, so the file can be written before any photo
            // exists.
            Files.createDirectories(ClientPhotoStore.directory(minecraft));
            // Default open options truncate the existing file, so each store replaces the whole
            // contents.
            try (OutputStream output = Files.newOutputStream(metadataFile(minecraft))) {
                properties.store(output, "jalvoto smartphones gallery metadata");
            }
        } catch (IOException ignored) {
            // Write failures are ignored.
        }
    }

    private static Path metadataFile(Minecraft minecraft) {
        return ClientPhotoStore.directory(minecraft).resolve(FILE_NAME);
    }

    private static String normalizeAlbumName(String value) {
        if (value == null) {
            return "";
        }
        // Line breaks become spaces, and the name is cut to 24 characters and stripped again. For
        // example, a 30-character name keeps its first 24 characters minus any trailing space.
        String result = value.replace('\n', ' ').replace('\r', ' ').strip();
        return result.length() <= 24 ? result : result.substring(0, 24).strip();
    }

    private static String fileName(Path path) {
        return path.getFileName().toString();
    }

    /**
     * URL-safe Base64 without padding uses only letters, digits, minus and underscore. Encoded
     * names therefore never contain the commas that separate album entries, nor the equals signs
     * and colons the properties format treats specially.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder()
                .withoutPadding()
                .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Malformed input decodes to an empty string, which every caller treats as a name to skip.
     */
    private static String decode(String value) {
        try {
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }
}

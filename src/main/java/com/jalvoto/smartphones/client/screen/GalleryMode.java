/*
 * Three modes passed between gallery screens; ALBUM is paired with an album name.
 */
package com.jalvoto.smartphones.client.screen;

enum GalleryMode {
    ALL,
    FAVORITES,
    ALBUM
}

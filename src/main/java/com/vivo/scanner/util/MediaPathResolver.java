package com.vivo.scanner.util;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.vivo.scanner.common.StringPair;

/**
 * A gallery pick's picture: its media id and file path from the picker's result intent, and its
 * thumbnail.
 */
public final class MediaPathResolver {

    private MediaPathResolver() {
    }

    /**
     * Key: the media id (null for a file:// pick); value: the file path. Null when the intent names
     * no picture that the media store knows.
     */
    public static StringPair getMediaFileInfo(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new StringPair(null, uri.getPath());
        }
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        try (Cursor cursor = ActivityThread.currentApplication().getContentResolver()
                .query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new StringPair(cursor.getString(0), cursor.getString(1));
            }
        } catch (RuntimeException e) {
            Logger.error("MediaPathResolver", "getMediaFileInfo: " + e);
        }
        return null;
    }

    /** The media store's small thumbnail of the picture with this id; null without one. */
    public static Bitmap getThumbnail(ContentResolver resolver, String id) {
        if (id == null) {
            return null;
        }
        try {
            return MediaStore.Images.Thumbnails.getThumbnail(resolver, Long.parseLong(id),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (RuntimeException e) {
            Logger.error("MediaPathResolver", "getThumbnail: " + e);
            return null;
        }
    }
}

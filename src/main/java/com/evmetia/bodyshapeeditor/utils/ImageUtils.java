/*
 * Static helpers for loading photos. One picks a power-of-two subsample for a decode, one computes
 * a target size whose longest side is fixed, and one turns an image URI into a file path.
 */
package com.evmetia.bodyshapeeditor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sizes for decoding photos, and the file path behind a photo's URI.
 */
public class ImageUtils {

    /**
     * The largest power of two that still leaves the longer side at least req; 1 when the image
     * is within req already.
     */
    public static int getClosestResampleSize(int width, int height, int req) {
        int longer = Math.max(width, height);
        int sampleSize = 1;
        // Example: longer side 1000 with req 400. 1000/2 = 500 passes and 1000/4 = 250 fails, so
        // the result is 2.
        while (longer / (sampleSize * 2) >= req) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Bounds whose outWidth and outHeight are width by height scaled, aspect kept, so that the
     * longer side is req.
     */
    public static BitmapFactory.Options getResampling(int width, int height, int req) {
        // Example: 1000x600 with req 400 gives scale 0.4 and 400x240. Only outWidth and outHeight
        // are set, so the options carry a size and no decode flags.
        float scale = (float) req / Math.max(width, height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = Math.round(width * scale);
        options.outHeight = Math.round(height * scale);
        return options;
    }

    /**
     * A file: URI gives its path, a content: URI the MediaStore DATA column of its row; null when
     * there is none.
     */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // A query that finds no row gives null. The finally closes the cursor whether moveToFirst
        // and getString return or throw.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}

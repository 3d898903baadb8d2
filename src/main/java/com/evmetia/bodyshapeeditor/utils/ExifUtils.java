/*
 * Turns the EXIF orientation tag of a file path into the clockwise rotation the picture needs. It
 * falls back to 0 whenever the path, the file or the tag gives nothing usable.
 */
package com.evmetia.bodyshapeeditor.utils;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo's EXIF orientation.
 */
public class ExifUtils {

    /**
     * The clockwise degrees (0, 90, 180 or 270) of the EXIF orientation; 0 when the path is null
     * or unreadable or the tag is missing.
     */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // Mirrored and transposed orientations fall to the default and count as 0, so only
            // pure rotations turn the picture.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}

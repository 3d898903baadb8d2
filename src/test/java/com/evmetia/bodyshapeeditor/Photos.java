/*
 * Builds the tests' input pictures: a checkerboard bitmap, and a JPEG of any bitmap written to the
 * app cache, which the tests turn into file: URIs.
 */
package com.evmetia.bodyshapeeditor;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures and JPEG files that the tests write.
 */
final class Photos {

    /** Red and blue squares of 10 pixels, so that any shift of pixels shows. */
    static Bitmap checkerboard(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // An even x/10 + y/10 gives red: (0,0) is red, (10,0) is blue and (10,10) is red
                // again.
                bitmap.setPixel(x, y, (x / 10 + y / 10) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    static File jpeg(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 matches the quality the editor saves with.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}

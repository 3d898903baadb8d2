/*
 * Pins the results of Constant's helpers under Robolectric: loading a JPEG by URI with a 400x300
 * request, resizing into a box, dp conversion, spannable text and cropping. Each expected size is
 * worked out from the arguments, so any change in rounding or aspect fails.
 */
package com.evmetia.bodyshapeeditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private Bitmap load(File jpeg) throws Exception {
        return Constant.getBitmapFromUri(app, Uri.fromFile(jpeg), 400, 300);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void photosAreBroughtDownToTheRequestAndTurnedByTheirExifOrientation() throws Exception {
        // 1000x600 comes down to 400x240, with the longest side 400 and the aspect kept. 200x100
        // already fits and keeps its size, so small photos are not enlarged on load.
        assertSize(400, 240, load(Photos.jpeg(Photos.checkerboard(1000, 600), "large.jpg")));
        assertSize(200, 100, load(Photos.jpeg(Photos.checkerboard(200, 100), "small.jpg")));

        File turned = Photos.jpeg(Photos.checkerboard(300, 200), "turned.jpg");
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A 300x200 picture tagged ROTATE_90 comes back as 200x300, turned by its tag.
        assertSize(200, 300, load(turned));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bitmapAndUnitHelpersFollowTheirComments() {
        // 1000x3000 into 800x800 is limited by height: 1000 * 800 / 3000 gives 266 after
        // truncation. 300x200 into 600x600 doubles to 600x400.
        assertSize(266, 800, Constant.resizeBitmap(Bitmap.createBitmap(1000, 3000, Bitmap.Config.ARGB_8888), 800, 800));
        assertSize(600, 400, Constant.resizeBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 600, 600));
        // Scaled-up bitmaps stay inside a short or a narrow box.
        assertSize(200, 200, Constant.resizeBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 800, 200));
        assertSize(100, 200, Constant.resizeBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888), 100, 800));
        // xhdpi has a density of 2, so 10 dp is 20 px.
        assertEquals(20, Constant.dpToPx(app, 10));
        assertEquals("Body Shape Editor", Constant.getSpannableString(app, null, R.string.app_name).toString());
        Bitmap board = Photos.checkerboard(40, 30);
        // A crop from x 10, y 0 that is 20 wide and 10 high, so part's (0,0) is board's (10,0) and
        // its (19,9) is board's (29,9).
        Bitmap part = Constant.getBitmap(board, 10, 0, 20, 10);
        assertSize(20, 10, part);
        assertEquals(board.getPixel(10, 0), part.getPixel(0, 0));
        assertEquals(board.getPixel(29, 9), part.getPixel(19, 9));
    }
}

/*
 * Drives Activity_Option under Robolectric with a 400x300 red and blue checkerboard JPEG. pick
 * answers the gallery request, touch picks a tool and drags along the WarpView's centre row, and
 * save clicks Save and decodes the file handed to Activity_Share. The checks compare saved or
 * drawn pixels with the checkerboard, so a warp shows up as squares that change colour. pick must
 * run before touch, shown or save because it creates the editor and sets warpView, and each round
 * calls it again to get a fresh editor and mesh.
 */
package com.evmetia.bodyshapeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ActivityOptionTest {

    // The photo is 400x300; the WarpView shows it fitted to its width, so its centre is the view's.
    private final Bitmap photo = Photos.checkerboard(400, 300);
    private Activity_Option editor;
    private WarpView warpView;

    /** Starts the editor and answers its Photo pick with the test's JPEG, or with a cancel. */
    private void pick(int resultCode) throws Exception {
        // setup runs the lifecycle through to resume, so the layout and the tool listener exist
        // before the click.
        editor = Robolectric.buildActivity(Activity_Option.class).setup().get();
        warpView = editor.findViewById(R.id.warp_view);
        editor.findViewById(R.id.photo).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.getData());
        // Cleared so that save's later getNextStartedActivity does not return this pick request.
        shadowOf(editor).clearNextStartedActivities();
        Uri uri = Uri.fromFile(Photos.jpeg(photo, "photo.jpg"));
        // The result carries a file: URI to the cached JPEG as its data, which is the form
        // onActivityResult reads.
        shadowOf(editor).receiveResult(request, resultCode, new Intent().setData(uri));
    }

    /** What the screen shows of the WarpView; drawing it also sets the touch mapping. */
    private Bitmap shown() {
        Bitmap screen = Bitmap.createBitmap(warpView.getWidth(), warpView.getHeight(), Bitmap.Config.ARGB_8888);
        warpView.draw(new Canvas(screen));
        return screen;
    }

    /** Picks a tool, then touches down at fromX and moves in 30 steps to toX, at the view's centre row. */
    private void touch(int toolId, float fromX, float toX) {
        editor.findViewById(toolId).performClick();
        // Called only for its side effect, before the first touch event.
        shown();
        float y = warpView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        warpView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Thirty moves of (toX - fromX) / 30 each. When fromX equals toX, as for push and pull,
        // the finger holds still for all 31 events.
        for (int i = 1; i <= 30; i++) {
            warpView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 30, y, 0));
        }
        warpView.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_UP, toX, y, 0));
        // Runs anything the view posted to the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves, and returns the picture that Activity_Share is started with. */
    private Bitmap save() {
        editor.findViewById(R.id.save).performClick();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(Activity_Share.class.getName(), share.getComponent().getClassName());
        return BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("uri")).getPath());
    }

    /** Pixels that turned from red to blue or back within 40 pixels of (cx, cy). */
    private int changed(Bitmap saved, int cx, int cy) {
        // Counts over an 80x80 square from cx - 40 to cx + 39, so cx and cy must lie at least 40
        // pixels inside the 400x300 photo. Red is 255 in RED and 0 in BLUE, so a red difference
        // above 128 means the pixel flipped colour.
        int count = 0;
        for (int y = cy - 40; y < cy + 40; y++) {
            for (int x = cx - 40; x < cx + 40; x++) {
                if (Math.abs(Color.red(saved.getPixel(x, y)) - Color.red(photo.getPixel(x, y))) > 128) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void pickedPhotoShowsAndSaveHandsItToTheShareScreen() throws Exception {
        pick(Activity.RESULT_OK);
        assertEquals(View.VISIBLE, warpView.getVisibility());
        // Both colours above 10000 pixels means the checkerboard itself is drawn, not a blank or
        // one-colour view.
        assertTrue(pixels(shown(), Color.RED) > 10000);
        assertTrue(pixels(shown(), Color.BLUE) > 10000);
        // The photo, fitted to 320x240 by the editor, is shown whole: black margins fill the rest.
        int margins = warpView.getWidth() * warpView.getHeight() - 320 * 240;
        // The tolerance of 320 * 2 allows about two rows of rounding where the photo meets the
        // margins.
        assertEquals(margins, pixels(shown(), Color.BLACK), 320 * 2);

        Bitmap saved = save();
        // The file keeps the photo's 400x300, and without a touch nothing near the centre has
        // changed.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(0, changed(saved, 200, 150));
    }

    @Test
    public void pushPullAndMoveWarpTheSavedPhotoNearTheTouchOnly() throws Exception {
        int[] tools = {R.id.push, R.id.pull, R.id.move};
        for (int tool : tools) {
            pick(Activity.RESULT_OK);
            float cx = warpView.getWidth() / 2f;
            touch(tool, tool == R.id.move ? cx - 30 : cx, tool == R.id.move ? cx + 30 : cx);
            Bitmap saved = save();
            // More than 100 flipped pixels around the photo centre (200, 150) and none around (50,
            // 50) means the warp stays near the touch.
            assertTrue(changed(saved, 200, 150) > 100);
            assertEquals(0, changed(saved, 50, 50));
        }
    }

    @Test
    public void eraserAndRestoreBringThePhotoBack() throws Exception {
        pick(Activity.RESULT_OK);
        float cx = warpView.getWidth() / 2f;
        touch(R.id.push, cx, cx);
        // The count from a plain push is the baseline that the eraser round is compared with.
        int pushed = changed(save(), 200, 150);

        pick(Activity.RESULT_OK);
        touch(R.id.push, cx, cx);
        touch(R.id.eraser, cx, cx);
        // Erasing where the push was must bring back more than half of those flipped pixels.
        assertTrue(changed(save(), 200, 150) < pushed / 2);

        // After a save has rescaled the mesh to the photo, the eraser leaves an unwarped part as it is.
        pick(Activity.RESULT_OK);
        // Only its effect on the mesh matters here, so the saved picture is ignored.
        save();
        touch(R.id.eraser, cx, cx);
        assertEquals(0, changed(save(), 200, 150));

        pick(Activity.RESULT_OK);
        touch(R.id.push, cx, cx);
        editor.findViewById(R.id.restore).performClick();
        // restore must undo the push entirely, leaving no flipped pixel at the centre.
        assertEquals(0, changed(save(), 200, 150));
    }

    @Test
    public void gridShowsLinesBetweenNeighbouringVerticesOnlyWhenToggledOn() throws Exception {
        pick(Activity.RESULT_OK);
        // Dark pixels without the grid, which are mostly the margins.
        int plain = pixels(shown(), Color.BLACK);
        editor.findViewById(R.id.grid).performClick();
        Bitmap grid = shown();
        // Grid lines must add more than 1000 dark pixels.
        assertTrue(pixels(grid, Color.BLACK) > plain + 1000);
        // The photo is shown fitted to 320x240, then scaled to fit the view; no line crosses the
        // centre of a mesh cell.
        int cells = Activity_Option.width / 6;
        float scale = Math.min(grid.getWidth() / 320f, grid.getHeight() / 240f);
        for (int i = 0; i < cells; i++) {
            for (int j = 0; j < cells; j++) {
                int x = (int) ((grid.getWidth() - 320 * scale) / 2 + (i + 0.5f) * 320 / cells * scale);
                int y = (int) ((grid.getHeight() - 240 * scale) / 2 + (j + 0.5f) * 240 / cells * scale);
                // Cell centres that fall outside the bitmap's width are skipped.
                if (x >= 0 && x < grid.getWidth()) {
                    // A pixel dark in both red and blue would be a grid line.
                    assertFalse(Color.red(grid.getPixel(x, y)) < 40 && Color.blue(grid.getPixel(x, y)) < 40);
                }
            }
        }
        editor.findViewById(R.id.grid).performClick();
        // Turning the grid off must give back the exact black count, so the grid leaves nothing
        // drawn behind.
        assertEquals(plain, pixels(shown(), Color.BLACK));
    }

    /** Pixels close to the given colour in red and blue. */
    private static int pixels(Bitmap screen, int color) {
        int count = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                int pixel = screen.getPixel(x, y);
                // Green is ignored, so any colour near in red and blue counts. Black matches a
                // grid line as well as a margin.
                count += Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void cancelledPickLeavesTheEditorWithoutAPhoto() throws Exception {
        pick(Activity.RESULT_CANCELED);
        assertEquals(View.INVISIBLE, warpView.getVisibility());
        editor.findViewById(R.id.push).performClick();
        long t = SystemClock.uptimeMillis();
        // With no photo, a touch on the window, restore and save must not throw or start anything.
        editor.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        editor.findViewById(R.id.restore).performClick();
        editor.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}

/*
 * Runs the editor screen. onCreate records the screen width, inflates the layout that holds the
 * WarpView and routes every tool button to one shared ToolClickListener. The Photo button asks the
 * gallery for an image, and onActivityResult decodes it within the display size, keeps that copy
 * in photo and gives the WarpView a copy resized to the view. Pull, push, move and eraser only
 * switch the view's mode, while restore and save act only once photo is set. Saving warps the kept
 * photo, writes it as a timestamped JPEG in the app's pictures folder and starts Activity_Share
 * with that file's URI string.
 */
package com.evmetia.bodyshapeeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start. Holds the WarpView, loads a picked photo into it, sets the warp mode and hands
 * the saved result to Activity_Share.
 */
public class Activity_Option extends Activity {

    /**
     * Request code that onActivityResult checks, so that only the gallery pick is handled there.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * The screen width in pixels; WarpView's constructors read it, so it is set before the layout
     * inflates the view.
     */
    public static int width;

    WarpView warpView;
    // The picked photo at the size that getBitmapFromUri gives; null until one is picked.
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these two calls come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        width = getResources().getDisplayMetrics().widthPixels;
        setContentView(R.layout.activity_option);
        warpView = findViewById(R.id.warp_view);

        ToolClickListener listener = new ToolClickListener();
        // One listener serves all eight buttons and tells them apart by view id.
        for (int id : new int[]{R.id.photo, R.id.pull, R.id.push, R.id.move, R.id.eraser, R.id.grid, R.id.restore, R.id.save}) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, another request code or an empty result returns at once and leaves
        // photo and the view unchanged.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Bitmap picked;
        try {
            // The photo is bounded by the whole display rather than the view, so the kept copy can
            // be larger than what is shown. save later warps this larger copy.
            picked = Constant.getBitmapFromUri(this, data.getData(), metrics.widthPixels, metrics.heightPixels);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // null: the decode ran out of memory
        if (picked == null) {
            return;
        }
        photo = picked;
        // The view gets a copy fitted to its own size, while photo keeps the larger one for
        // saving.
        warpView.setWarpBitmap(Constant.resizeBitmap(photo, warpView.getWidth(), warpView.getHeight()));
        // The view stays hidden until a photo arrives. The cancelled-pick test expects it to be
        // INVISIBLE until then.
        warpView.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the warp onto the full photo, writes it as a JPEG file and shows it in
     * Activity_Share.
     */
    private void save() {
        // recalcAndDraw gets the full-size photo, so the saved file has the photo's size, not the
        // view's. The test saves 400x300 from a photo shown at 320x240.
        warpView.recalcAndDraw(photo);
        // The millisecond timestamp gives each save its own name, so a save never overwrites the
        // file of an earlier one.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "BodyShape_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the top of the JPEG range 0 to 100. On an IOException the stack trace
            // is printed and no share screen starts.
            warpView.getWarpBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, Activity_Share.class);
        // Passed as a string under the "uri" key, which is how the share tests start
        // Activity_Share too.
        intent.putExtra("uri", Uri.fromFile(file).toString());
        startActivity(intent);
    }

    /**
     * Switches on the clicked view's id. An id that is not listed does nothing.
     */
    class ToolClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo:
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
                    break;
                case R.id.pull:
                    warpView.setMode(WarpView.MODE_WARP_PULL);
                    break;
                case R.id.push:
                    warpView.setMode(WarpView.MODE_WARP_PUSH);
                    break;
                case R.id.move:
                    warpView.setMode(WarpView.MODE_WARP_MOVE);
                    break;
                case R.id.eraser:
                    warpView.setMode(WarpView.MODE_WARP_ERASER);
                    break;
                case R.id.grid:
                    warpView.toggleGrid();
                    break;
                // The mesh and the save need a photo.
                case R.id.restore:
                    if (photo != null) {
                        warpView.restore();
                    }
                    break;
                case R.id.save:
                    if (photo != null) {
                        save();
                    }
                    break;
            }
        }
    }
}

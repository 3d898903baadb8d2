/*
 * Static helpers that turn images and resources into displayable values. getBitmapFromUri decodes
 * an image from a content resolver URI at reduced size, scales it under a pixel limit and applies
 * its EXIF rotation. resizeBitmap fits a bitmap into a width-by-height box while keeping its
 * aspect ratio, and getBitmap copies a rectangular pixel region into a new bitmap. The remaining
 * two helpers wrap a string resource as a CharSequence and convert dp to pixels with the system
 * display density. The methods share no state.
 */
package com.evmetia.bodyshapeeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.evmetia.bodyshapeeditor.utils.ExifUtils;
import com.evmetia.bodyshapeeditor.utils.ImageUtils;

import java.io.FileDescriptor;
import java.io.IOException;

public class Constant {

    /**
     * Returns the string resource as a CharSequence copied out of a SpannableStringBuilder. No
     * spans are attached, so the text carries no styling.
     */
    public static CharSequence getSpannableString(Context context, Typeface typeface, int resId) {
        String name = context.getResources().getString(resId);
        SpannableString spNewName = new SpannableString(name);
        SpannableStringBuilder builder = new SpannableStringBuilder().append(spNewName);
        return builder.subSequence(0, builder.length());
    }

    /**
     * Scales the bitmap to fit inside wr by hr while keeping its width-to-height ratio; a source
     * that already fits is enlarged to touch the box. Example: 2000x1000 into 1000x1000 takes the
     * first branch, where he = 0.5 * 1000 = 500, giving 1000x500. The int cast truncates the final
     * sizes.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int wr, int hr) {
        float wd = wr;
        float hd = hr;
        float wb = bitmap.getWidth();
        float hb = bitmap.getHeight();
        Log.i("testings", wd + "  " + hd + "  and  " + wb + "  " + hb);
        float rat1 = wb / hb;
        float rat2 = hb / wb;
        float he, wi;
        if (wb > wd) {
            he = rat2 * wd;
            Log.i("testings", "if (wd > wr) " + wd + "  " + he);
            if (he > hd) {
                wi = rat1 * hd;
                he = hd;
                Log.i("testings", "  if (he > hr) " + wi + "  " + hd);
            } else {
                Log.i("testings", " in else " + wd + "  " + he);
                wi = wd;
            }
        } else if (hb > hd) {
            wi = rat1 * hd;
            Log.i("testings", "  if (he > hr) " + wi + "  " + hd);
            if (wi > wd) {
                he = rat2 * wd;
                wi = wd;
            } else {
                Log.i("testings", " in else " + wi + "  " + hd);
                he = hd;
            }
        } else if (rat1 > .75f) {
            he = rat2 * wd;
            wi = wd;
            Log.i("testings", " if (rat1 > .75f) ");
            if (he > hd) {
                wi = rat1 * hd;
                he = hd;
            }

        } else if (rat2 > 1.5f) {
            wi = rat1 * hd;
            he = hd;
            Log.i("testings", " if (rat2 > 1.5f) ");
            if (wi > wd) {
                he = rat2 * wd;
                wi = wd;
            }
        } else {
            wi = wd;
            he = rat2 * wd;
            Log.i("testings", " in else ");
            if (he > hd) {
                wi = rat1 * hd;
                he = hd;
                Log.i("testings", "  if (he > hr) " + wi + "  " + hd);
            } else {
                Log.i("testings", " in else " + wi + "  " + he);
            }
        }
        // Filtering is off, so scaling samples the nearest pixels instead of smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) wi, (int) he, false);
    }

    /**
     * Opens the URI read-only and decodes twice: first only the bounds, then the pixels, using a
     * sample size from ImageUtils based on the larger of reqWidth and reqHeight. Returns null if
     * decoding throws OutOfMemoryError. The descriptor is closed in the finally block once it has
     * been opened, and an IOException from opening or closing reaches the caller.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, float reqWidth, float reqHeight) throws IOException {

        Bitmap image = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and
            // allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts);


            BitmapFactory.Options opts1 = new BitmapFactory.Options();

            int req;
            if (reqWidth > reqHeight) {
                req = (int) reqWidth;
            } else {
                req = (int) reqHeight;
            }

            opts1.inSampleSize = ImageUtils.getClosestResampleSize(opts.outWidth, opts.outHeight, req);


            Bitmap scaledBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, opts1);
            Matrix matrix = new Matrix();
            // If the sampled bitmap still exceeds req on either side, the matrix gets a scale
            // toward the bounds from ImageUtils.getResampling. The rotation is appended after it,
            // so createBitmap scales and then rotates in one pass.
            if (scaledBitmap.getWidth() > req || scaledBitmap.getHeight() > req) {
                BitmapFactory.Options resampledBounds = ImageUtils.getResampling(scaledBitmap.getWidth(), scaledBitmap.getHeight(), req);
                matrix.postScale(((float) resampledBounds.outWidth / scaledBitmap.getWidth()), ((float) resampledBounds.outHeight / scaledBitmap.getHeight()));

            }
            String selectedImagePath = ImageUtils.getRealPathFromURI(uri, context);
            // Apply the EXIF orientation of the source image
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                int imageAngle = ExifUtils.getExifRotation(selectedImagePath);
                if (imageAngle != 0) {
                    matrix.postRotate(imageAngle);
                }
            }
            image = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);


        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } finally {
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        }


        return image;

    }

    /**
     * Multiplies by the system display density and truncates: at density 2.0, 10 dp gives 20 px,
     * and at 1.5, 3 dp gives 4 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Copies the width-by-height block whose top-left corner is at (x, y), with fractions dropped,
     * into a new ARGB_8888 bitmap. The block must lie inside mBitmap, or getPixels throws. The
     * logged size is the shorter side, and the logged radius is half of it.
     */
    public static Bitmap getBitmap(Bitmap mBitmap, float x, float y, int width, int height) {


        int size;

        if (width < height) {
            size = width;
        } else {
            size = height;
        }

        Log.e("size is", size + "");

        Log.e("radius is", (int) Math.floor(size / 2) + "");


        int[] setPixelsArray = new int[width * height];
        mBitmap.getPixels(setPixelsArray, 0, width, (int) x, (int) y, width, height);


        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        output.setPixels(setPixelsArray, 0, width, 0, 0, width, height);

        return output;
    }
}

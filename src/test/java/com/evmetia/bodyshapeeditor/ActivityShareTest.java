/*
 * Checks Activity_Share under Robolectric, starting it the way the editor does, with the "uri" of
 * a small saved JPEG. One test covers the rating dialog, which opens on each start until hasRated
 * in BodyShapePref is true. The others check the send intent of each share button, the Instagram
 * path with and without the app installed, the store pages and suggestion mail, and the back
 * arrow.
 */
package com.evmetia.bodyshapeeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityShareTest {

    /**
     * The store listing that the share text and the rating links must carry.
     */
    private static final String LISTING = "https://play.google.com/store/apps/details?id=com.evmetia.bodyshapeeditor";
    private final Context app = RuntimeEnvironment.getApplication();
    private File photo;

    /** Starts the share screen as the editor does, with the "uri" of a JPEG file. */
    private Activity_Share start() throws Exception {
        photo = Photos.jpeg(Photos.checkerboard(40, 30), "saved.jpg");
        Intent intent = new Intent(app, Activity_Share.class).putExtra("uri", Uri.fromFile(photo).toString());
        return Robolectric.buildActivity(Activity_Share.class, intent).setup().get();
    }

    private static Intent click(Activity_Share share, int id) {
        share.findViewById(id).performClick();
        // Idles for 400 ms so that starts posted with a delay have run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shadowOf(share).getNextStartedActivity();
    }

    /** Taps a view of the rating dialog that a new share screen opens, and returns what it started. */
    private Intent rate(int id) throws Exception {
        Activity_Share share = start();
        // The latest dialog Robolectric recorded, which is the one start just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Every tapped control must close the dialog.
        assertFalse(dialog.isShowing());
        return shadowOf(share).getNextStartedActivity();
    }

    private boolean rated() {
        return app.getSharedPreferences("BodyShapePref", Context.MODE_PRIVATE).getBoolean("hasRated", false);
    }

    @Test
    public void ratingDialogOpensUntilRated() throws Exception {
        // button2 closes the dialog without rating, so nothing starts and hasRated stays false.
        assertNull(rate(R.id.button2));
        assertFalse(rated());
        // star3 gives a thank-you toast and marks the app as rated without opening the store.
        assertNull(rate(R.id.star3));
        assertEquals(app.getString(R.string.thank_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(rated());
        Dialog last = ShadowDialog.getLatestDialog();
        start();
        // Once rated, a new share screen opens no dialog, so the latest dialog is still the old
        // one.
        assertEquals(last, ShadowDialog.getLatestDialog());

        app.getSharedPreferences("BodyShapePref", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the preferences brings the dialog back, and star4 opens the store listing and
        // also marks the app as rated.
        assertEquals(Uri.parse(LISTING), rate(R.id.star4).getData());
        assertTrue(rated());

        app.getSharedPreferences("BodyShapePref", Context.MODE_PRIVATE).edit().clear().commit();
        // button1 marks the app as rated without starting anything.
        assertNull(rate(R.id.button1));
        assertTrue(rated());
    }

    @Test
    public void shareSendsThePhotoWithTheStoreLink() throws Exception {
        Activity_Share share = start();
        // Each of these controls sends the photo's file: URI and the store text. Only rl_share
        // limits the intent to this app's own package, and the rest leave the package unset.
        for (int id : new int[]{R.id.share, R.id.ib_face, R.id.rl_facebook, R.id.ib_share, R.id.rl_share}) {
            Intent send = click(share, id);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals("Shaped with Body Shape Editor. Get it here: " + LISTING, send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(id == R.id.rl_share ? app.getPackageName() : null, send.getPackage());
        }
        // The WhatsApp buttons send plain text addressed to the com.whatsapp package.
        for (int id : new int[]{R.id.ib_what, R.id.rl_whatsapp}) {
            Intent send = click(share, id);
            assertEquals("text/plain", send.getType());
            assertEquals("com.whatsapp", send.getPackage());
        }
    }

    @Test
    public void instagramGetsTheMediaStorePhotoOrItsStorePage() throws Exception {
        Activity_Share share = start();
        // With no Instagram app installed, the button opens its store page through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), click(share, R.id.ib_insta).getData());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity registered under that package makes the package manager report the
        // app as installed.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        Intent send = click(share, R.id.rl_instagram);
        assertEquals("com.instagram.android", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is sent as a MediaStore content URI, with authority media, instead of the
        // file: URI.
        assertEquals("content", stream.getScheme());
        assertEquals("media", stream.getAuthority());

        // A photo that can no longer be read is not sent.
        photo.delete();
        // Once the file is deleted, the click must start nothing.
        assertNull(click(share, R.id.rl_instagram));
    }

    @Test
    public void storePagesAndSuggestionMail() throws Exception {
        Activity_Share share = start();
        // more opens the developer's page on the store.
        assertTrue(click(share, R.id.more).getData().toString().startsWith("https://play.google.com/store/apps/developer?id="));

        click(share, R.id.rate);
        // rate shows an alert whose positive button opens the listing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse(LISTING), shadowOf(share).getNextStartedActivity().getData());

        // The negative button leads to a suggestion alert whose positive button sends mail.
        // checkActivities(true) makes a start fail when nothing resolves the intent, which models
        // a device without a mail app, and then the email_error toast is expected.
        for (boolean mailApp : new boolean[]{true, false}) {
            click(share, R.id.rate);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(share.getApplication()).checkActivities(!mailApp);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (mailApp) {
                Intent mail = shadowOf(share).getNextStartedActivity();
                assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                assertEquals("mailto", mail.getData().getScheme());
                // The subject is URL-encoded inside the mailto URI.
                assertTrue(mail.getData().toString().contains("subject=Body%20Shape%20Editor"));
            } else {
                assertEquals(app.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void backArrowFinishesTheScreen() throws Exception {
        Activity_Share share = start();
        share.findViewById(R.id.back_arrow).performClick();
        assertTrue(share.isFinishing());
    }
}

/*
 * Shows an image passed in by URI and offers ways to send it on, plus store-rating prompts.
 * onCreate reads the "uri" extra into photoUri, which shareImage and share_insta later read. Each
 * row and its icon button share one action: shareImage (a generic send, optionally limited to one
 * package), share_insta (a MediaStore insert, then a send to the package com.instagram.android),
 * or a text-only send to com.whatsapp. The "hasRated" flag lives in the "BodyShapePref"
 * preferences; onCreate reads it once and shows the star dialog while it is false, and that
 * dialog's handlers write it true. The separate rate button opens its own dialog chain, which
 * leads to the store page or an email draft and never touches that flag.
 */
package com.evmetia.bodyshapeeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;

public class Activity_Share extends Activity {

    /**
     * Name of the private preferences file that holds the "hasRated" flag. showRateUsDialog writes
     * to the same file through the sharedpreferences field, so renaming it loses the stored flag.
     */
    private static final String MyPREFERENCES = "BodyShapePref";
    RelativeLayout rel,allrel;
    ImageView image,back_arrow;
    TextView path_text;
    Button home, share, more, rate;
    RelativeLayout rl_facebook, rl_whatsapp, rl_instagram, rl_share;
    ImageButton ib_share, ib_face, ib_what, ib_insta;
    TextView headertext;
    SharedPreferences sharedpreferences;
    /**
     * Snapshot read once in onCreate. The dialog handlers write the preference but not this field,
     * so it only decides whether the star dialog opens when the screen is created.
     */
    private boolean hasRated = false;
    /**
     * Parsed from the intent in onCreate. shareImage and share_insta use only its path as a file
     * system path, so the extra must be a URI whose path names a readable image file.
     */
    private Uri photoUri = null;

    private AdView mAdViewB;

    InterstitialAd mInterstitialAd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because
        // requestWindowFeature is refused once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sharenew);
        rel = findViewById(R.id.rel);
        allrel= findViewById(R.id.allrel);
        image = findViewById(R.id.image);
        path_text = findViewById(R.id.path_text);
        // The path label starts hidden, and nothing in this class makes it visible again.
        path_text.setVisibility(View.GONE);
        home = findViewById(R.id.home);
        share = findViewById(R.id.share);
        more = findViewById(R.id.more);
        rate = findViewById(R.id.rate);
        rl_facebook = findViewById(R.id.rl_facebook);
        rl_whatsapp = findViewById(R.id.rl_whatsapp);
        rl_instagram = findViewById(R.id.rl_instagram);
        rl_share = findViewById(R.id.rl_share);
        ib_share = findViewById(R.id.ib_share);
        ib_face = findViewById(R.id.ib_face);
        ib_what = findViewById(R.id.ib_what);
        ib_insta = findViewById(R.id.ib_insta);
        headertext = findViewById(R.id.heading);
        back_arrow = findViewById(R.id.back_arrow);

        // The starting intent must carry the "uri" string extra; every share action below reads
        // the image through photoUri.
        String imageUri = getIntent().getStringExtra("uri");
        photoUri = Uri.parse(imageUri);
        image.setImageURI(photoUri);


        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        hasRated = sharedpreferences.getBoolean("hasRated", false);

        // The star dialog appears each time this screen is created until one of its actions stores
        // hasRated as true. Closing it with button2 stores nothing, so it comes back on the next
        // visit.
        if (!hasRated) {
            showRateUsDialog();
        }

        // Each row layout and the icon button inside it get separate listener instances with the
        // same action, so a tap on either target behaves the same.
        back_arrow.setOnClickListener(new BackClickListener());
        share.setOnClickListener(new ShareClickListener());
        more.setOnClickListener(new MoreClickListener());
        rate.setOnClickListener(new RateClickListener());
        rl_facebook.setOnClickListener(new FacebookClickListener());
        ib_face.setOnClickListener(new FacebookIconListener());
        rl_whatsapp.setOnClickListener(new WhatsAppClickListener());
        ib_what.setOnClickListener(new WhatsAppIconListener());
        rl_instagram.setOnClickListener(new InstagramClickListener());
        ib_insta.setOnClickListener(new InstagramIconListener());
        rl_share.setOnClickListener(new ShareAppClickListener());
        ib_share.setOnClickListener(new ShareIconListener());
    }


    private void shareImage(String packageName) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        File file = new File(photoUri.getPath());
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". "+ getResources().getString(R.string.sharetext1) +
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // The empty string is the "no target package" value passed by ShareClickListener,
        // ShareIconListener and both Facebook listeners.
        if (!"".equals(packageName)) {
            sharingIntent.setPackage(packageName);
        }
        startActivity(sharingIntent);
    }

    /**
     * Sends the image only to the package com.instagram.android. A non-null launch intent is taken
     * as the sign that the package is installed; otherwise the store page for that package opens
     * through the market scheme.
     */
    public void share_insta() {
        PackageManager pm = getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");

        if (launchIntent != null) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setPackage("com.instagram.android");

            // insertImage copies the file into the shared media store and returns a content URI
            // string, which is passed as the stream instead of the file path.
            try {
                // Each call inserts a new gallery entry. If the file cannot be read or the insert
                // fails, nothing is sent.
                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), photoUri.getPath(), "I am Happy", "Share happy !");
                if (inserted == null) {
                    return;
                }
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(inserted));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The MIME type is fixed to JPEG, whatever format the source file has.
            share.setType("image/jpeg");
            startActivity(share);
        } else {
            // Instagram is not installed: open its store page instead
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.setData(Uri.parse("market://details?id=com.instagram.android"));

            startActivity(goToMarket);
        }
    }

    class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="
                    + ""));
            startActivity(intent);

        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareImage("");

        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Activity_Share.this.onBackPressed();
            finish();
        }
    }

    class ShareIconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shareImage("");

        }
    }

    /**
     * Unlike the other share listeners, this passes this app's own package name. The send intent
     * can then resolve only to an activity of this app that accepts ACTION_SEND with an image
     * type.
     */
    class ShareAppClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Context ctx = Activity_Share.this.getApplicationContext();
            String packageName = ctx.getPackageName();
            shareImage(packageName);
        }
    }

    class InstagramIconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            share_insta();

        }
    }

    class InstagramClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            share_insta();

        }
    }

    /**
     * Sends a fixed text string, not the image, to the package com.whatsapp. If no activity there
     * handles it, the ActivityNotFoundException is swallowed and the tap has no visible effect.
     */
    class WhatsAppIconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "The text you wanted to share");

            try {
                startActivity(shareIntent);

            } catch (android.content.ActivityNotFoundException ex) {

            }


        }

    }

    /**
     * Identical to WhatsAppIconListener. A change to one must be copied to the other so that the
     * row and its icon keep acting the same.
     */
    class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "The text you wanted to share");

            try {
                startActivity(shareIntent);

            } catch (android.content.ActivityNotFoundException ex) {

            }


        }

    }

    class FacebookIconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shareImage("");

        }

    }

    class FacebookClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareImage("");


        }

    }

    /**
     * Builds the custom star-rating dialog that onCreate shows. It cannot be cancelled with back
     * or an outside tap, so it closes only through a star or one of the two text buttons. A star
     * tap fills that star and all lower ones; after 400 ms, stars one to three run thankAndClose
     * and four or five run thankAndOpenStore, and both store hasRated as true.
     */
    private void showRateUsDialog() {
        final Dialog finalDialog = new Dialog(this);
        // requestFeature on the dialog window must come before setContentView, the same ordering
        // rule as for the activity window.
        finalDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        finalDialog.setContentView(R.layout.rating_dialog);
        finalDialog.setCancelable(false);
        final ImageButton star1 = finalDialog.findViewById(R.id.star1);
        final ImageButton star2 =finalDialog.findViewById(R.id.star2);
        final ImageButton star3 = finalDialog.findViewById(R.id.star3);
        final ImageButton star4 = finalDialog.findViewById(R.id.star4);
        final ImageButton star5 = finalDialog.findViewById(R.id.star5);


        // commit writes the flag synchronously before the dismiss, so the flag is on disk even if
        // the activity goes away right after.
        final Runnable thankAndClose = new Runnable() {
            public void run() {
                Toast.makeText(Activity_Share.this, R.string.thank_toast, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("hasRated", true);
                editor.commit();
                finalDialog.dismiss();
            }
        };

        // Makes the same flag write as thankAndClose, then opens this app's store page with
        // ACTION_VIEW before dismissing the dialog.
        final Runnable thankAndOpenStore = new Runnable() {
            public void run() {
                Toast.makeText(Activity_Share.this, R.string.thank_toast, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("hasRated", true);
                editor.commit();
                String rate_us = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(rate_us));
                startActivity(i);
                finalDialog.dismiss();
            }
        };


        // new Handler() binds to the main thread's looper because click listeners run there. The
        // 400 ms delay leaves the filled stars visible before the dialog closes, and each tap
        // posts its own runnable, so tapping twice queues two runs.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.ic_star);
                Handler h = new Handler();
                h.postDelayed(thankAndClose, 400);

            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.ic_star);
                star2.setBackgroundResource(R.drawable.ic_star);
                Handler h = new Handler();
                h.postDelayed(thankAndClose, 400);

            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.ic_star);
                star2.setBackgroundResource(R.drawable.ic_star);
                star3.setBackgroundResource(R.drawable.ic_star);

                Handler h = new Handler();
                h.postDelayed(thankAndClose, 400);

            }
        });

        // From four stars upward, the delayed action also opens the store page.
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.ic_star);
                star2.setBackgroundResource(R.drawable.ic_star);
                star3.setBackgroundResource(R.drawable.ic_star);
                star4.setBackgroundResource(R.drawable.ic_star);

                Handler h = new Handler();
                h.postDelayed(thankAndOpenStore, 400);

            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star1.setBackgroundResource(R.drawable.ic_star);
                star2.setBackgroundResource(R.drawable.ic_star);
                star3.setBackgroundResource(R.drawable.ic_star);
                star4.setBackgroundResource(R.drawable.ic_star);
                star5.setBackgroundResource(R.drawable.ic_star);

                Handler h = new Handler();
                h.postDelayed(thankAndOpenStore, 400);

            }
        });


        // button1 stores hasRated without a thank-you toast, so the dialog will not appear again.
        TextView button1 = finalDialog.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("hasRated", true);
                editor.commit();
                finalDialog.dismiss();
            }
        });

        // button2 only dismisses. The flag stays false, so onCreate shows the dialog again the
        // next time this screen is created.
        TextView button2 = finalDialog.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();

            }
        });
        // The animation style goes on the window attributes before show so that it applies to the
        // opening transition.
        finalDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        finalDialog.show();
    }

    /**
     * Opens a plain rating question each time the rate button is tapped, whatever hasRated holds.
     * Yes leads straight to the store page; No replaces it with a suggestion dialog whose single
     * button starts an email draft.
     */
    class RateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AlertDialog rateDialog = new AlertDialog.Builder(
                    Activity_Share.this).create();

            rateDialog.setTitle(getResources().getString(
                    R.string.rate_us));
            rateDialog.setIcon(R.mipmap.ic_launcher);
            rateDialog.setMessage(getResources().getString(
                    R.string.rate_msg));

            // On this older AlertDialog API, setButton sets the positive button and setButton2 the
            // negative one.
            rateDialog.setButton(getResources().getString(R.string.yes1), new YesRateListener());
            rateDialog.setButton2(getResources().getString(R.string.no1), new NoRateListener());
            rateDialog.show();

        }

        class NoRateListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                // The suggestion dialog has only a positive button. To leave it without writing,
                // the user cancels it with back or an outside tap, since an AlertDialog is
                // cancelable by default.
                AlertDialog suggestionDialog = new AlertDialog.Builder(
                        Activity_Share.this).create();

                suggestionDialog.setMessage(getResources().getString(
                        R.string.sugg_msg));

                suggestionDialog.setButton(getResources().getString(R.string.yes1), new SuggestionEmailListener());
                suggestionDialog.show();
                dialog.cancel();
            }


            class SuggestionEmailListener implements DialogInterface.OnClickListener {

                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Subject and body go through Uri.encode so that spaces, ampersands or other
                    // reserved characters in the string resources cannot break the mailto query.
                    String uriText = "mailto:"
                            + "feedback@mail.example"
                            + "?subject="
                            + Uri.encode(getResources().getString(
                            R.string.app_name))
                            + "&body="
                            + Uri.encode(getResources().getString(
                            R.string.email_msg));

                    Uri uri = Uri.parse(uriText);
                    // ACTION_SENDTO with a mailto URI resolves only to apps that handle that
                    // scheme. When none exists, the catch shows the email_error toast instead of
                    // crashing.
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    try {
                        startActivity(sendIntent);

                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Activity_Share.this,
                                R.string.email_error, Toast.LENGTH_SHORT).show();
                    }
                    dialog.cancel();
                }

            }
        }

        /**
         * Opens the store page but leaves hasRated unchanged, so the star dialog still appears on
         * later visits until it is answered.
         */
        class YesRateListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String storeUrl = "https://play.google.com/store/apps/details?id="
                        + getPackageName();

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(storeUrl));
                startActivity(i);
                dialog.cancel();

            }
        }

    }




}

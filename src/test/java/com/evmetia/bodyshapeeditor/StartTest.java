/*
 * Resolves the launch intent from the package manager, builds whatever activity it names and
 * checks that this is the editor holding a WarpView. Moving the launcher entry in the manifest to
 * another activity fails here.
 */
package com.evmetia.bodyshapeeditor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher would: the manifest's MAIN/LAUNCHER entry decides the
 * activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheEditor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws at once if the named class is not an Activity.
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        assertTrue(activity instanceof Activity_Option);
        assertTrue(activity.findViewById(R.id.warp_view) instanceof WarpView);
    }
}

/*
 * Checks with Robolectric that the app's manifest declares six activities, that each of them comes
 * up with a layout, and that the Firebase messaging service is declared and survives its
 * lifecycle. Both tests read the package manager of the Robolectric application, and every
 * activity is built from the same kind of intent.
 */
package com.zendevio.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.zendevio.voicechanger.service.FireBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Adding or removing an activity in the manifest means changing this count.
        assertEquals(6, activities.length);
        for (ActivityInfo info : activities) {
            // The song-name extra goes on every intent so that any activity reading
            // MoreOptionActivity.RESULT_SONGNAME during setup finds a value.
            Intent intent = new Intent().setClassName(app, info.name).putExtra(MoreOptionActivity.RESULT_SONGNAME, "song");
            // setup() runs create, start and resume, so a layout set in onCreate is attached
            // before the content view is read.
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                    .setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // android.R.id.content holds the views given to setContentView, so having no children
            // means no layout; the message names the failing activity.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }

    @Test
    public void fireBaseServiceIsRegisteredAndRuns() {
        Application app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // Only the first match is checked; an empty list throws IndexOutOfBoundsException instead
        // of failing the assertion.
        assertEquals(FireBase.class.getName(), services.get(0).serviceInfo.name);
        // Creating and then destroying the service shows that both callbacks run without throwing.
        Robolectric.buildService(FireBase.class).create().destroy();
    }
}

/*
 * main hands its arguments to one Robolectric test through a system property, because JUnitCore
 * builds the test instance itself. The test launches the manifest's launcher activity and follows
 * at most one activity it starts. It then passes the shown window's view tree to print, which
 * walks it depth first. Run from main, the exit status is 0 when the test passes and 1 otherwise,
 * and each failure's trace goes to standard error.
 */
package com.zendevio.voicechanger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The start: runs the app on Robolectric, its host here, as a device would. It starts the
 * manifest's launcher activity, follows an activity that this one starts, and prints which
 * activity shows and the texts of its visible views. The argument "grant" first grants
 * RECORD_AUDIO and WRITE_EXTERNAL_STORAGE, as for a user who granted them earlier.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The property is "true" when "grant" appears anywhere among the arguments and "false"
        // otherwise.
        System.setProperty("start.grant", String.valueOf(Arrays.asList(args).contains("grant")));
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only for a property equal to "true", ignoring case, so a run
        // through a plain test runner, which sets no property, grants nothing.
        if (Boolean.getBoolean("start.grant")) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = launch(intent);
        // getNextStartedActivity removes and returns the earliest intent started, so only the
        // first activity this one starts is followed.
        Intent next = shadowOf(shown.get()).getNextStartedActivity();
        // An intent without a component has no class to build, so it is skipped and the first
        // activity stays the one shown.
        if (next != null && next.getComponent() != null) {
            // A finishing activity is torn down before the next is built; one that is not
            // finishing is left resumed behind it.
            if (shown.get().isFinishing()) {
                shown.pause().stop().destroy();
            }
            shown = launch(next);
        }
        System.out.println("Showing " + shown.get().getClass().getName());
        // The decor view is the window's root, so the walk covers everything in the window, not
        // just the content layout.
        print(shown.get().getWindow().getDecorView());
        shown.pause().stop().destroy();
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the component's class is not an Activity.
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup();
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so returning here skips
        // whole hidden subtrees.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so they print here; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // getCreatedFromResId gives the resource the drawable was loaded from, or 0 for a
            // drawable built in code, which the next check skips.
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            if (image != 0) {
                System.out.println("  ImageView: " + view.getResources().getResourceEntryName(image));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

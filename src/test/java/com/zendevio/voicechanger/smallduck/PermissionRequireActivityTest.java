/*
 * Tests the permission gate, which opens MainActivity and finishes only once storage, record-audio
 * and write-settings access are all held. Permissions are granted through the Robolectric
 * application, which each test gets new, so no grant carries over to another test. The first test
 * grants everything up front, the second walks through the settings dialog, a partial grant and a
 * permission request, and the third holds the gate on write settings alone. Every returning step
 * ends by clicking Start again, which is when the gate checks once more.
 */
package com.zendevio.voicechanger.smallduck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.dravoria.voicechanger.MainActivity;
import com.zendevio.voicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequireActivityTest {
    /**
     * The order matters: the request is compared to this array element by element, and
     * PERMISSIONS[0] alone is the storage grant.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Test
    public void grantedPermissionsGoStraightToMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // setupActivity runs through resume, and the gate starts MainActivity and finishes within
        // that when everything is held.
        PermissionRequireActivity gate = Robolectric.setupActivity(PermissionRequireActivity.class);
        assertTrue(gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gateAsksThenOpensMainOnceGranted() {
        PermissionRequireActivity gate = Robolectric.setupActivity(PermissionRequireActivity.class);
        assertFalse(gate.isFinishing());
        // The button shows how many permissions are still missing, two when none is granted.
        assertEquals("2", ((Button) gate.findViewById(R.id.btNumberPermissionNormal)).getText().toString());

        // Start before the permissions are granted offers the app's settings screen; coming back
        // with storage alone still holds the gate.
        gate.findViewById(R.id.btStartRequirePermission).performClick();
        // getLatestDialog returns the newest dialog shown; the cast needs the gate to build it
        // with the support library's AlertDialog.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button hands its click to the main looper, so the looper must idle before
        // the listener has started the settings intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0]);
        // receiveResult calls onActivityResult as if the user came back from the details screen,
        // now with storage granted.
        shadowOf(gate).receiveResult(details, Activity.RESULT_CANCELED, null);
        gate.findViewById(R.id.btStartRequirePermission).performClick();
        // The details intent was already taken off the list above, so null means this click
        // started nothing.
        assertNull(shadowOf(gate).getNextStartedActivity());

        gate.findViewById(R.id.btSet1RequirePermission).performClick();
        // The request is only recorded, so the test answers it by calling
        // onRequestPermissionsResult itself.
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The grants are made before the answer so that the gate's own check agrees with the
        // granted results passed to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        gate.onRequestPermissionsResult(request.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once both are granted, the request button's text changes to require_permission_10.
        assertEquals(gate.getString(R.string.require_permission_10),
                ((Button) gate.findViewById(R.id.btSet1RequirePermission)).getText().toString());

        gate.findViewById(R.id.btStartRequirePermission).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void writeSettingsHoldsTheGateUntilGranted() {
        // With the runtime permissions granted, write settings is the only thing holding the gate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        allowWriteSettings(false);
        PermissionRequireActivity gate = Robolectric.setupActivity(PermissionRequireActivity.class);
        assertFalse(gate.isFinishing());

        // This entry opens the system's write-settings screen and leaves the gate open.
        gate.findViewById(R.id.btSet2RequirePermission).performClick();
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings(true);
        // Coming back with write settings allowed lets the next Start click open MainActivity.
        shadowOf(gate).receiveResult(settings, Activity.RESULT_CANCELED, null);
        gate.findViewById(R.id.btStartRequirePermission).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    /** Write settings as the user left them in the system's screen. */
    static void allowWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is set for this process's uid and the app's package, which is what the gate's
        // write-settings check reads; MODE_ERRORED denies it and MODE_ALLOWED allows it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}

/*
 * Checks that each entry of SettingActivity starts the right screen and whether it closes the
 * settings. choose builds a fresh activity for each entry, checks the status-bar colour, clicks
 * the entry, checks finishing and returns the intent that was started. Rating keeps the settings
 * open, while feedback, sharing, the policy page and closing all finish it.
 */
package com.zendevio.voicechanger.smallduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.zendevio.voicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    Intent choose(int entry, boolean closes) {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Every call also checks that the status bar takes the colour R.color.status_bar.
        assertEquals(ContextCompat.getColor(settings, R.color.status_bar), settings.getWindow().getStatusBarColor());
        settings.findViewById(entry).performClick();
        assertEquals(closes, settings.isFinishing());
        // The result is null when the click started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        Intent rate = choose(R.id.lnRateUsSetting, false);
        assertEquals(CloseApp_RateApp.class.getName(), rate.getComponent().getClassName());
        // The default of 0 makes a missing extra fail; rating from the settings uses mode 2.
        assertEquals(2, rate.getIntExtra(CloseApp_RateApp.CLOSE_APP, 0));

        Intent mail = choose(R.id.lnFeedbackSetting, true);
        // Feedback is a mail intent with "Voice Changer" as its subject.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Voice Changer", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent share = choose(R.id.lnShareSetting, true);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and its text carries the app's
        // store address.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.zendevio.voicechanger"));

        Intent policy = choose(R.id.lnPolicySetting, true);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("privacy_policy/voice.changer.html"));

        // Close finishes the settings without starting anything.
        assertNull(choose(R.id.tvCloseSetting, true));
    }
}

/*
 * Drives the CloseApp_RateApp dialog through the modes chosen by its CLOSE_APP extra. Mode 0 asks
 * about closing, modes 1 and 2 take a star rating, and mode 3 stays open after a star. open builds
 * a fresh, set-up dialog for one mode, and starImage reads which drawable a star shows. The rating
 * is kept between dialogs, so each later open shows the stars picked in an earlier one.
 */
package com.zendevio.voicechanger.smallduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.zendevio.voicechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloseApp_RateAppTest {
    /**
     * Index 0 to 4 stands for stars one to five; starImage takes this zero-based index.
     */
    static final int[] STARS = {R.id.imgStar1Rate, R.id.imgStar2Rate, R.id.imgStar3Rate, R.id.imgStar4Rate, R.id.imgStar5Rate};

    static CloseApp_RateApp open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloseApp_RateApp.class)
                .putExtra(CloseApp_RateApp.CLOSE_APP, mode);
        return Robolectric.buildActivity(CloseApp_RateApp.class, intent).setup().get();
    }

    static int starImage(CloseApp_RateApp dialog, int star) {
        return shadowOf(((ImageView) dialog.findViewById(STARS[star])).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starStoresRatingAndOpensStoreOrFeedback() {
        // Mode 2 shows only the rating panel, with the close-app panel gone.
        CloseApp_RateApp rate = open(2);
        assertEquals(View.GONE, rate.findViewById(R.id.lnDialogCloseApp).getVisibility());
        rate.findViewById(R.id.imgStar4Rate).performClick();
        // Four stars opens the app's store page through the store's own scheme and finishes the
        // dialog.
        assertEquals("market://details?id=com.zendevio.voicechanger", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());

        rate = open(2);
        // A fresh dialog shows stars one to four selected and the fifth not, so the four-star
        // rating outlived the dialog that took it.
        for (int star = 0; star < 5; star++) {
            assertEquals(star < 4 ? R.drawable.hh_ic_star_selected : R.drawable.hh_ic_star_un_selected, starImage(rate, star));
        }
        rate.findViewById(R.id.imgStar2Rate).performClick();
        // Two stars sends mail instead of opening the store, and the rating is stored as two:
        // index 1 is selected and index 2 is not.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(rate).getNextStartedActivity().getAction());
        assertEquals(R.drawable.hh_ic_star_selected, starImage(open(2), 1));
        assertEquals(R.drawable.hh_ic_star_un_selected, starImage(open(2), 2));

        // With no store app, the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that nothing resolves throws. Only the web
        // address gets a ResolveInfo, so the store-scheme intent fails and the web page is started
        // in its place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.zendevio.voicechanger")),
                new ResolveInfo());
        rate = open(2);
        rate.findViewById(R.id.imgStar5Rate).performClick();
        assertTrue(shadowOf(rate).getNextStartedActivity().getDataString().startsWith("https://"));
    }

    @Test
    public void modesCloseAsTheyShould() {
        CloseApp_RateApp rateAndLeave = open(1);
        // In mode 1 even a one-star rating closes the dialog.
        rateAndLeave.findViewById(R.id.imgStar1Rate).performClick();
        assertTrue(rateAndLeave.isFinishing());

        CloseApp_RateApp close = open(0);
        // Mode 0 hides the rating panel, and both the No and Yes buttons finish it.
        assertEquals(View.GONE, close.findViewById(R.id.lnDialogRateApp).getVisibility());
        close.findViewById(R.id.btNoCloseApp).performClick();
        assertTrue(close.isFinishing());
        // A fresh dialog is needed because the first one is already finishing.
        close = open(0);
        close.findViewById(R.id.btYesCloseApp).performClick();
        assertTrue(close.isFinishing());

        CloseApp_RateApp other = open(3);
        other.findViewById(R.id.imgStar1Rate).performClick();
        // Mode 3 takes the star but stays open.
        assertFalse(other.isFinishing());
    }
}

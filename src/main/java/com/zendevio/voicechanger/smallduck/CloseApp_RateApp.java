/*
 * Shows either a close-app panel or a star-rating panel, chosen by the int extra stored under
 * CLOSE_APP. onCreate reads the extra once, then initView sets which panel is visible and setData
 * wires that panel's listeners. Both branch on mode == 0, so the visible panel and its handlers
 * always match. The rating panel preselects stars from the rating kept in MySettings. A tap stores
 * the new rating, then stars 1 to 3 go to Helpers.feedback and stars 4 and 5 to
 * Helpers.callPlayStore; the mode then decides whether the task ends, only this dialog closes, or
 * it stays open.
 */
package com.zendevio.voicechanger.smallduck;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zendevio.voicechanger.R;
import com.zendevio.voicechanger.utils.Helpers;
import com.zendevio.voicechanger.utils.MySettings;

public class CloseApp_RateApp extends AppCompatActivity {
    /**
     * Intent extra key for the mode; a caller that omits it gets 0, the close-app panel, through
     * the default used in onCreate.
     */
    public static final String CLOSE_APP = "close_app";
    LinearLayout lnCloseApp, lnRateApp;
    /**
     * Mode read from the intent; setData receives it as a final parameter that shadows this field,
     * and the star listeners capture that parameter, not this field.
     */
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds both panels; initView then decides which one is visible.
        setContentView(R.layout.activity_close_app__rate_app);
        Helpers.setColorStatusBar(this, R.color.translucent_3);
        // Any exception while reading the extra or wiring views is printed and swallowed, so the
        // activity stays open with whatever setup had already finished.
        try {
            mode = getIntent().getIntExtra(CLOSE_APP, 0);
            initView(mode);
            setData(mode);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //mode = 0: close-app dialog, mode = 1: rate dialog that closes the app, mode = 2: rate dialog opened from settings
    private void setData(final int mode) {
        if (mode == 0) {
            Button btNoCloseApp = findViewById(R.id.btNoCloseApp);
            Button btYesCloseApp = findViewById(R.id.btYesCloseApp);
            btYesCloseApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and every activity below it in the
                    // task that shares its affinity, so the app's screens close, not just this
                    // dialog.
                    ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                }
            });

            btNoCloseApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining finishes only this activity, returning to whatever started it.
                    finish();
                }
            });
        } else {
            // The star views are looked up only when the rating panel is in use, just as the
            // close-panel buttons are looked up only for mode 0.
            final ImageView img1Star, img2Star, img3Star, img4Star, img5Star;
            img1Star = findViewById(R.id.imgStar1Rate);
            img2Star = findViewById(R.id.imgStar2Rate);
            img3Star = findViewById(R.id.imgStar3Rate);
            img4Star = findViewById(R.id.imgStar4Rate);
            img5Star = findViewById(R.id.imgStar5Rate);
            // The stored rating preselects stars: a stored N lights the first N stars, so 3 lights
            // stars 1 to 3. A value outside 0..5 matches no branch, and the layout's own drawables
            // stay. Each branch calls getRateApp again rather than reading it once.
            if(MySettings.getRateApp(this)==0){
                img1Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_un_selected);
            }else if(MySettings.getRateApp(this)==1){
                img1Star.setImageResource(R.drawable.hh_ic_star_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_un_selected);
            }else if (MySettings.getRateApp(this)==2){
                img1Star.setImageResource(R.drawable.hh_ic_star_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_un_selected);
            }else if(MySettings.getRateApp(this)==3){
                img1Star.setImageResource(R.drawable.hh_ic_star_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_un_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_un_selected);
            }else if(MySettings.getRateApp(this)==4){
                img1Star.setImageResource(R.drawable.hh_ic_star_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_un_selected);
            }else if(MySettings.getRateApp(this)==5){
                img1Star.setImageResource(R.drawable.hh_ic_star_selected);
                img2Star.setImageResource(R.drawable.hh_ic_star_selected);
                img3Star.setImageResource(R.drawable.hh_ic_star_selected);
                img4Star.setImageResource(R.drawable.hh_ic_star_selected);
                img5Star.setImageResource(R.drawable.hh_ic_star_selected);
            }



            // The star listeners differ only in the stored value and the follow-up call; the
            // rating is saved before feedback or the store opens, so reopening the dialog
            // preselects the tapped count.
            img1Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.putRateApp(CloseApp_RateApp.this, 1);
                    Helpers.feedback(CloseApp_RateApp.this);
                    // Mode 1 closes the task, mode 2 returns to the caller, and any other nonzero
                    // mode leaves this dialog open after the tap.
                    if (mode == 1)
                        ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    else {
                        if (mode == 2)
                            finish();
                    }
                }
            });
            img2Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.putRateApp(CloseApp_RateApp.this, 2);
                    Helpers.feedback(CloseApp_RateApp.this);
                    if (mode == 1)
                        ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    else {
                        if (mode == 2)
                            finish();
                    }

                }
            });
            img3Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.putRateApp(CloseApp_RateApp.this, 3);
                    Helpers.feedback(CloseApp_RateApp.this);
                    if (mode == 1)
                        ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    else {
                        if (mode == 2)
                            finish();
                    }

                }
            });
            img4Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MySettings.putRateApp(CloseApp_RateApp.this, 4);
                    // Ratings of 4 and 5 open the store listing for this app's own package name
                    // instead of the feedback path used for 1 to 3.
                    Helpers.callPlayStore(CloseApp_RateApp.this,getPackageName());
                    if (mode == 1)
                        ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    else {
                        if (mode == 2)
                            finish();
                    }

                }
            });
            img5Star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //click Stars 5 to callplaystore rate app
                    MySettings.putRateApp(CloseApp_RateApp.this, 5);
                    Helpers.callPlayStore(CloseApp_RateApp.this,getPackageName());
                    if (mode == 1)
                        ActivityCompat.finishAffinity(CloseApp_RateApp.this);
                    else {
                        if (mode == 2)
                            finish();
                    }
                }
            });
        }
    }


    /**
     * Only mode 0 shows the close panel; every other value, negatives included, shows the rating
     * panel, matching the else branch in setData. One panel is always set GONE, so the two never
     * show together.
     */
    private void initView(int mode) {
        lnCloseApp = findViewById(R.id.lnDialogCloseApp);
        lnRateApp = findViewById(R.id.lnDialogRateApp);
        if (mode == 0) {
            lnRateApp.setVisibility(View.GONE);
            lnCloseApp.setVisibility(View.VISIBLE);
        } else {
            lnCloseApp.setVisibility(View.GONE);
            lnRateApp.setVisibility(View.VISIBLE);
        }
    }
}

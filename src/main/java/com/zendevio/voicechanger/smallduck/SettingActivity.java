/*
 * Settings screen whose rows open the rating dialog, send feedback, share the app, open the
 * privacy policy in a browser, or close the screen. An interstitial ad is loaded when the screen
 * opens and reloaded each time it is closed. It is shown only from the policy row and only if it
 * has already loaded. Ad requests are skipped when MySettings.isRemoveAds is true, and under the
 * consent condition in requestNewInterstitial they carry the non-personalized bundle.
 */
package com.zendevio.voicechanger.smallduck;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.zendevio.voicechanger.R;
import com.zendevio.voicechanger.utils.Ads;
import com.zendevio.voicechanger.utils.Helpers;
import com.zendevio.voicechanger.utils.MySettings;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout lnRate,lnFeedback,lnShare,lnPolicy;
    TextView tvClose;
    /**
     * Interstitial created once in onCreate and shared by the load, reload and show methods.
     */
    PublisherInterstitialAd ggInAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Helpers.setColorStatusBar(this, R.color.status_bar);
        initView();
        // Ad setup failures are swallowed so the menu still works without ads.
        try {
            initInterstitialAd();

        }catch (Exception e){

        }


    }
  private void initView(){
        lnRate = findViewById(R.id.lnRateUsSetting);
        lnFeedback = findViewById(R.id.lnFeedbackSetting);
        lnShare = findViewById(R.id.lnShareSetting);
        lnPolicy = findViewById(R.id.lnPolicySetting);
        tvClose = findViewById(R.id.tvCloseSetting);
      lnRate.setOnClickListener(this);
      lnFeedback.setOnClickListener(this);
      lnShare.setOnClickListener(this);
      lnPolicy.setOnClickListener(this);
      tvClose.setOnClickListener(this);
  }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.lnRateUsSetting:
                intent = new Intent(this,CloseApp_RateApp.class);
                // Mode 2 makes a star tap finish only the rating dialog; this row does not call
                // finish, so this screen stays open underneath.
                intent.putExtra(CloseApp_RateApp.CLOSE_APP,2);
                startActivity(intent);
                break;
            case R.id.lnFeedbackSetting:
                // Feedback and share hand off to their helper and then close this screen.
                Helpers.feedback(this);
                finish();
                break;
            case R.id.lnShareSetting:
                Helpers.shareApp(this);
                finish();
                break;
            case R.id.lnPolicySetting:
                // The ad is shown only if it is already loaded, with no waiting, and the browser
                // opens straight after.
                showInterstitial();
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-policy.example/services/privacy_policy/voice.changer.html"));
                startActivity(intent);
                finish();
                break;
            case R.id.tvCloseSetting:

                finish();
                break;
        }
    }

    private void initInterstitialAd() {
        try {
            ggInAd = new PublisherInterstitialAd(this);
            ggInAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // Reloading after each close keeps an ad ready for the next policy tap.
                    requestNewInterstitial();
                }

            });
            requestNewInterstitial();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void requestNewInterstitial() {
        try {
            // With ads removed no request is made, so no ad loads and showInterstitial shows
            // nothing.
            if (!MySettings.isRemoveAds(this)) {
                Log.d("xxxx", ConsentInformation.getInstance(this).getConsentStatus().toString() + " - " + ConsentStatus.PERSONALIZED
                + " - " + ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown());
                PublisherAdRequest adRequest;

                // non-personalized ads unless the user consented, inside the EEA or when the location is unknown
                if (!ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.PERSONALIZED)
                        && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, Ads.getNonPersonalizedAdsBundle())
                            .build();
                } else {
                    adRequest = new PublisherAdRequest.Builder().build();
                }
                ggInAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxxx", "load inter fail");
        }

    }

    private void showInterstitial() {
        try {
            // ggInAd stays null if its constructor threw in initInterstitialAd.
            if (ggInAd != null) {
                if (ggInAd.isLoaded()) {
                    ggInAd.show();
                }
            }
        }

        catch (Exception e){
            e.printStackTrace();
        }

    }
}

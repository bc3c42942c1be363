/*
 * Records the microphone to a WAV file, hands that file to native FMOD code on a background
 * thread, and lets native calls play or save it with a chosen voice effect. One inflated
 * RelativeLayout, filled with views built in createView, serves as three pages: the record page,
 * the effect list and the saved-file list. The open...View methods switch between them, and
 * onBackPressed walks back through them. Effect types 22 and 122 add a timed frequency sweep whose
 * Handler delays come from the last recording's length. Native state follows the activity
 * lifecycle, SharedPreferences keep counters and choices, and ads wait on a consent check.
 */
package com.dravoria.voicechanger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.skyfishjy.library.RippleBackground;
import com.zendevio.voicechanger.AdapterFileArray;
import com.zendevio.voicechanger.AdapterSimpleArray;
import com.zendevio.voicechanger.AudioRecorderExt;
import com.zendevio.voicechanger.DialogSaveSound;
import com.zendevio.voicechanger.smallduck.SettingActivity;
import com.zendevio.voicechanger.utils.Ads;
import com.zendevio.voicechanger.utils.MySettings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.fmod.FMODAudioDevice;

import vasili.voice.changer.R;

/**
 * Implements Runnable only so that a Thread named FMOD can run this activity's run(), which blocks
 * in native main on the recorded file. onCreate constructs the first such thread, each recording
 * stop starts one, and onDestroy joins the newest.
 */
@SuppressLint("WrongConstant")
public class MainActivity extends Activity implements Runnable {
    private boolean readyToPurchase = false;

    /**
     * A single fileOpener held as a field, so the same object can be posted and removed.
     */
    public final Runnable fileOpenerRunnable = new fileOpener();
    /**
     * This handler belongs to the main thread, so the sweep steps batteryRunnable and
     * batterySaveRunnable run on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Set in onCreate when the stored BUY value is above 0. It hides the buy button and, in
     * openRecordView, the app strip.
     */
    public Boolean isBuy = false;
    /**
     * Read only alongside isBuy: the buy button shows only when both are false.
     */
    public Boolean isProblem = false;
    public double screenRatio;
    /**
     * Length of the last recording in milliseconds, from the chronometer base to the stop tap. It
     * is static and is the only input of initializeBattery.
     */
    public static long recordTime;
    /**
     * Sum of the eight arrayBattery delays, which is how long one full sweep lasts.
     */
    public float timeBattery;
    public static int soundType = -1;

    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 2;

    /**
     * These mirror the runtime grants. They are set at once when the permission is already
     * granted, otherwise only after onRequestPermissionsResult answers, so a tap that opens the
     * system dialog still sees the old value.
     */
    public boolean recordPermission = false;
    public boolean writePermission = false;
    ViewGroup view;
    /**
     * Display size in pixels, filled by createView and reused by createEndPromoDialog for its
     * sizes.
     */
    public static int heightInPixels, widthInPixels;

    /**
     * True while the sound-22 sweep is running. callPlaySound toggles it, and initializeBattery
     * clears it after each recording.
     */
    boolean activeBattery;

    /**
     * released turns false when recording toggles and true after releaseSystem. savePlayed makes a
     * back press from the file list stop mPlayer. fileOpener clears saving.
     */
    public static boolean released, savePlayed, saving;

    /**
     * Font picked once in onCreate from the default locale.
     */
    public static Typeface tf;

    /**
     * Current sweep step for playback (freq) and for saving (freq2). Both start at 9 and count
     * down to 2, and 9 minus the step indexes arrayBattery.
     */
    int freq, freq2;

    /**
     * Eight delays in milliseconds, one per sweep step, rebuilt by initializeBattery after every
     * recording. It is null until the first recording stops.
     */
    float[] arrayBattery;

    /**
     * Only created by createEndPromoDialog. While it is null, onBackPressed takes the double-press
     * exit path instead.
     */
    Dialog endPromoDialog;

    /**
     * Window size in pixels for endPromoDialog, used as both its width and its height when it is
     * shown.
     */
    int adPromoWidth;

    ImageView imgCover;

    TextView recordText, pressText;

    Chronometer meter;

    RelativeLayout appsRelative;

    /**
     * Static player for saved files. onBackPressed stops it, and onDestroy releases it and sets it
     * to null, which is why the back handler checks for null.
     */
    public static MediaPlayer mPlayer;

    ImageView savedView, rateView, recordView, settingsView;

    public ImageView buyView;

    private AdView adView;

    String[] names;

    DisplayMetrics metrics;

    ListView listView, fileView;

    SharedPreferences sharedPref;

    /**
     * Height-to-width thresholds; createView compares screenRatio with ratio2, which is 1.5.
     */
    public double ratio1 = 1080.0 / 810;
    public double ratio2 = 900.0 / 600;
    public double ratio3 = 1440.0 / 900;
    public double ratio4 = 1500.0 / 900;
    public double ratio5 = 1280.0 / 720;

    Animation fadeAnimation;

    /**
     * Recording path set by initializeDirectory. AudioRecorderExt writes to it, and run() passes
     * it to native main.
     */
    static String mRecordFile;
    /**
     * Base directory: the app's external files directory when storage is mounted, otherwise its
     * internal files directory.
     */
    public static String mRootPath;

    /**
     * Saved voices live under mRootPath plus this path. readSavedFiles and createDirIfNotExists
     * use it, and callSaveSound spells out the same path as a literal.
     */
    public static String fileDirectory = "/hhhhh/voicechanger/";

    final String adUnitID = "";

    String testDeviceID = "EB75D0ECD24F6663A1638356B64B88D5";

    int pageDelay = 100;

    int playRateLimit = 2;

    /**
     * Interstitial created by initInterstitialAd once consent is settled. It stays null if the
     * consent update fails, which is why showInterstitial checks for null.
     */
    PublisherInterstitialAd ggInAd;

    static {
        // The debug and logging FMOD builds are optional, so a missing one is skipped.
        try {
            System.loadLibrary("fmodD");
        } catch (UnsatisfiedLinkError e) {
        }
        try {
            System.loadLibrary("fmodL");
        } catch (UnsatisfiedLinkError e) {
        }
        try {
            System.loadLibrary("fmod");
        } catch (UnsatisfiedLinkError e) {
        }
        // These two are loaded without a catch, so if either one is missing, the
        // UnsatisfiedLinkError fails class initialization.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("example");
    }

    /**
     * Called only from callSaveSound, with a time-stamped path under the saved-voice directory.
     */
    private native void saveSound(int soundType, String filename);

    private native void createSound(String filename);

    /**
     * Called from callPlaySound, both for one-shot types and to start the sound-22 sweep.
     */
    private native void playSound(int soundType);

    /**
     * Called only by BatteryStep, with the values 9 down to 3 in turn.
     */
    private native void updateFreq(int freq);

    /**
     * Called only by BatterySaveStep, with the same 9-to-3 steps while a type-122 save runs.
     */
    private native void updateFreqSave(int freq);

    // Main Thread
    private native void main(String filename);
    /**
     * Called from releaseSystem when the user confirms leaving the effect list.
     */
    private native void release();

    /**
     * Called from releaseSystemSave when fileOpener finishes a save.
     */
    private native void releaseSave();
    /**
     * Called when a running sound-22 sweep is toggled off.
     */
    private native void releaseSound();
    private native void buttonUp(int buttonID);
    private native String getButtonLabel(int buttonID);
    /**
     * Lifecycle hooks: create in onCreate, start in onStart, stop in onStop, and destroy in
     * onDestroy before the FMOD thread is joined.
     */
    private native void setStateCreate();
    private native void setStateStart();
    private native void setStateStop();
    private native void setStateDestroy();

    /**
     * Built in onCreate; fileOpener dismisses it.
     */
    public DialogSaveSound saveDialog;
    /**
     * A fresh recorder comes from AudioRecorderExt.getInstanse on each recording start. It is kept
     * after stopping, and onBackPressed calls stop and release on it whenever it is non-null.
     */
    AudioRecorderExt audioRecorderExt;
    /**
     * Static, so onDestroy joins whichever FMOD thread was created last.
     */
    private static Thread mThread;

    /**
     * Flipped on each ACTION_DOWN on the record button once permission is held.
     */
    boolean recording = false;
    /**
     * True when the file list was opened from the saved button, so back returns to the record
     * page. fileOpener sets it to false, so back goes to the effect list instead.
     */
    boolean directOpen = false;

    /**
     * Becomes true after the first start, so each later stop builds a new Thread before calling
     * start.
     */
    boolean mainThreadStarted = false;

    private InterstitialAd interstitial;

    /**
     * Returns false, so every caller's !displayInterstitial() branch runs and opens its page right
     * away.
     */
    public boolean displayInterstitial() {
        return false;
    }

    AdapterFileArray fileAdapter;

    String[] files;

    /**
     * Order matters here. The paths are set before directory creation and before createView, which
     * reads the saved files. isBuy, names and metrics are also needed by createView, and the view
     * tree is filled before setContentView. The FMOD thread is only constructed here; the record
     * button's stop branch starts it.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initializes the ads SDK with the app id from resources, then loads mInterstitialAd at
        // once so that callSaveSound can show it.
        MobileAds.initialize(this, getResources().getString(R.string.APP_ID));

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.BANNER_INTER_AD));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        Log.e("Here1", "He");

        super.onCreate(savedInstanceState);

        initializeDirectory();

        // Any exception from the volume change is swallowed, so a failure there does not stop
        // start-up.
        try {
            arrangeSoundLevel();
        } catch (Exception e) {
        }

        // Must run before createView, which hides the buy button when isBuy is set.
        if (getBuyChoise() > 0)
            isBuy = true;

        mPlayer = new MediaPlayer();

        createDirIfNotExists();

        saveDialog = new DialogSaveSound(this);

        metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        names = getResources().getStringArray(R.array.voices);

        // Chooses by the first two characters of the default locale's string form. "ru_RU" gives
        // "ru" and the condensed font; anything else, such as "en_US", gives miss.ttf.
        if (Locale.getDefault().toString().substring(0, 2).equals("ru"))
            tf = Typeface.createFromAsset(getAssets(), "OpenSans-CondLight.ttf");

        else {
            tf = Typeface.createFromAsset(getAssets(), "miss.ttf");
        }

        // Inflated without a parent. createView adds the coded views to this group before
        // setContentView shows it.
        view = (ViewGroup) getLayoutInflater().inflate(R.layout.main_layout,
                null);

        createView();

        Log.e("Here", "Here");
        setContentView(view);

        // Menu icon from the layout; a click opens SettingActivity.
        View imgMenuMain = view.findViewById(R.id.imgMenuMain);
        imgMenuMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Starts the asynchronous consent lookup; ggInAd only appears after its callback has run.
        checkForConsent();

        FMODAudioDevice.init(this);
        mThread = new Thread(this, "FMOD");
        setStateCreate();

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);

        // Ad request that serves test ads on the registered test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        // Banner from the layout; the request built above is loaded into it.
        adView = findViewById(R.id.adView);

        // Load ads into Banner Ads
        adView.loadAd(adRequest);
    }

    /**
     * Raises the music stream to three quarters of its maximum when it is lower, and never lowers
     * it. With a maximum of 15, integer math gives 15*3/4 = 11, so a volume of 5 becomes 11 and a
     * volume of 12 stays. Flag 0 changes the volume without showing the volume UI.
     */
    public void arrangeSoundLevel() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int threeQuarterVolume = max * 3 / 4;
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < threeQuarterVolume) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, threeQuarterVolume, 0);
        }
    }

    /**
     * Type 22 reads arrayBattery, which initializeBattery fills when a recording stops, so that
     * type needs at least one finished recording first.
     */
    public void callPlaySound(int soundType){
        Log.i("callPlaySound", "callPlaySound");

        // Sound 22 toggles a swept playback, and every other type plays once. Removing
        // batteryRunnable first keeps a running sweep from changing the frequency of the new
        // sound, and ends the sweep.
        if(soundType != 22){
            handler.removeCallbacks(batteryRunnable);
            activeBattery = false;
            playSound(soundType);
        }
        else{
            if(activeBattery){
                activeBattery = false;
                handler.removeCallbacks(batteryRunnable);
                releaseSound();
            }
            else{
                activeBattery = true;
                // The sweep starts at step 9. The first delay is arrayBattery[0], which is
                // recordTime/8, for example 500 ms for a 4000 ms recording.
                freq = 9;
                Log.i("freq", ""+freq);
                handler.postDelayed(batteryRunnable, (long)arrayBattery[9-freq]);
                Log.i("arrayBattery", ""+arrayBattery[9-freq]);
                playSound(soundType);
            }
        }
    }

    /**
     * Sets the static paths. onCreate calls this before createDirIfNotExists and createView, both
     * of which build paths from mRootPath.
     */
    public void initializeDirectory(){

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mRootPath = getExternalFilesDir(null) + "";
        } else {
            mRootPath = "" + getFilesDir();
        }
        mRecordFile = mRootPath + "/hhhhh/record.wav";
    }


    /**
     * Shows mInterstitialAd if it has loaded, then saves under a name built from the voice, the
     * current local time and the type. The file is
     * voiceName_year_month_day_hour_minute_second_N.wav. Time.month counts from 0, hence the +1,
     * and N is soundType - 100, so type 105 ends in _5.
     */
    public void callSaveSound(int soundType, String voiceName){

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("TAG", "The interstitial loading.");
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }


        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        saveSound(soundType, mRootPath + "/hhhhh/voicechanger/" + voiceName
                + "_" + today.year + "_" + (today.month + 1) + "_"
                + today.monthDay + "_" + today.hour + "_" + today.minute
                + "_" + today.second + "_" + (soundType - 100) +".wav");


        // The save path gets the same sweep as sound 22, driven by batterySaveRunnable.
        if(soundType == 122){
            // freq2 restarts at 9, and the first step comes after arrayBattery[0].
            freq2 = 9;
            handler.postDelayed(batterySaveRunnable, (long)arrayBattery[9-freq2]);
        }
    }


    /**
     * Closes out a save: it dismisses the dialog, clears saving, releases the native save state,
     * then opens the file list. directOpen is cleared so that back from that list returns to the
     * effect list. adReturnPage = 2 marks the file list as the page to come back to.
     */
    class fileOpener implements Runnable{

        @Override
        public void run() {
            saveDialog.dismiss();
            saving = false;
            releaseSystemSave();
            directOpen = false;
            adReturnPage = 2;

            if(!displayInterstitial())
                openFileView();
        }
    }

    /**
     * Returns true when the directory already exists, otherwise whatever mkdirs reports. onCreate
     * ignores the result.
     */
    public boolean createDirIfNotExists() {
        boolean ret = true;

        File file = new File(mRootPath + fileDirectory);
        if (!file.exists()) {
            ret = file.mkdirs();

        }
        return ret;
    }

    /**
     * Lists the saved-voice directory newest first and returns file names only, skipping
     * subdirectories. listFiles returns null when the directory is missing or unreadable, and that
     * case yields an empty array.
     */
    public String[] readSavedFiles() {

        File directory = new File(mRootPath + fileDirectory);

        List<String> fileList = new ArrayList<String>();
        final File[] files = directory.listFiles();
        // Sort the files list by modified.
        if (files != null && files.length > 1) {
            Arrays.sort(files, new comparator());
        }

        if (files != null) {
            for (final File f : files) {
                if (f.isFile()) {
                    fileList.add(f.getName());
                }
            }
        }

        return fileList.toArray(new String[fileList.size()]);
    }

    /**
     * Each delay is (recordTime*10/(10-i))/8 for i = 0..7, with long division first and float
     * division second. For recordTime 4000 the delays are 500, 555.5, 625, 714.25, 833.25, 1000,
     * 1250 and 1666.625 ms, so later steps wait longer. timeBattery then sums to 7144.625 ms.
     */
    public void initializeBattery(){

        arrayBattery = new float[8];

        arrayBattery[0] = (recordTime*10/10)/8f;
        arrayBattery[1] = (recordTime*10/9)/8f;
        arrayBattery[2] = (recordTime*10/8)/8f;
        arrayBattery[3] = (recordTime*10/7)/8f;
        arrayBattery[4] = (recordTime*10/6)/8f;
        arrayBattery[5] = (recordTime*10/5)/8f;
        arrayBattery[6] = (recordTime*10/4)/8f;
        arrayBattery[7] = (recordTime*10/3)/8f;


        timeBattery = arrayBattery[0]+arrayBattery[1]+arrayBattery[2]+arrayBattery[3]+arrayBattery[4]+arrayBattery[5]+arrayBattery[6]+arrayBattery[7];
        // Each new recording starts with the sweep toggle off, so the next sound-22 press starts a
        // sweep.
        activeBattery = false;
    }

    /**
     * Kept as one final object so that removeCallbacks in callPlaySound cancels exactly the
     * pending step.
     */
    public final Runnable batteryRunnable = new BatteryStep();

    // Steps the playback frequency down after each battery interval.
    class BatteryStep implements Runnable{

        @Override
        public void run() {
            // Trace: callPlaySound sets freq to 9 and waits arrayBattery[0]. This run then sends
            // updateFreq(9), freq becomes 8, and it waits arrayBattery[1]. The last active run
            // sends 3, leaves freq at 2 and waits arrayBattery[7]; the run after that does
            // nothing, which ends the chain. 9 - freq always stays within 0..7.
            if(freq > 2){
                Log.i("freq", ""+freq);
                updateFreq(freq--);
                handler.postDelayed(batteryRunnable, (long)arrayBattery[9-freq]);
                Log.i("arrayBattery", ""+(arrayBattery[9-freq]));
            }

        }
    }

    /**
     * A separate object from batteryRunnable, so a save sweep and a playback sweep can be pending
     * at the same time.
     */
    public final Runnable batterySaveRunnable = new BatterySaveStep();

    // Steps the saving frequency down after each battery interval.
    class BatterySaveStep implements Runnable{

        @Override
        public void run() {
            // This is the same sweep as batteryRunnable, but for saving. freq2 goes from 9 down
            // to 2, sending 9..3 to updateFreqSave, and it shares arrayBattery with playback.
            if(freq2 > 2){
                Log.i("freq2", ""+freq2);
                updateFreqSave(freq2--);
                // No call in this class removes batterySaveRunnable, so this chain stops only when
                // freq2 reaches 2.
                handler.postDelayed(batterySaveRunnable, (long)arrayBattery[9-freq2]);
                Log.i("arrayBattery", ""+(arrayBattery[9-freq2]));
            }
        }
    }

    // Newest files first.
    class comparator implements Comparator<File> {

        @Override
        public int compare(File first, File second) {
            // Comparing second to first sorts in descending order. Long.compare avoids the
            // overflow that an int cast of the difference could hit.
            return Long.compare(second.lastModified(), first.lastModified());
        }
    }

    /**
     * Builds the record page, the effect list and the file list in code, sizing everything from
     * the display's pixel size. The integer ids let the RelativeLayout rules refer to views:
     * pressText sits below recordView, meter below pressText, and the saved, rate and buy icons
     * share a row below meter with rate in the middle. The cover image sits above the effect list,
     * and the file list fills the space under recordText.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void createView() {

        // Title view from the inflated layout; the page methods show and hide it.
        tvTitle = view.findViewById(R.id.tvTitleMain);
        tvTitle.setVisibility(View.VISIBLE);

        rippleView = view.findViewById(R.id.rippleView);

        Display screenSize = getWindowManager().getDefaultDisplay();
        heightInPixels = screenSize.getHeight();
        widthInPixels = screenSize.getWidth();
        // This is height over width, compared with ratio2 (1.5) below. On a 1080x1920 screen it is
        // about 1.78, which gives playSize 216, recordWidth 486 and recordTopMargin 480.
        screenRatio = (double) heightInPixels / widthInPixels;


        int playSize = widthInPixels / 5;

        int recordWidth = (int) (widthInPixels * 0.45);

        int recordTopMargin = heightInPixels / 4;
        // Wider screens get a smaller top gap. At 900x1200 the ratio is 1.33, below 1.5, so
        // recordTopMargin becomes 1200/5 = 240 instead of 300.
        if(screenRatio < ratio2)
            recordTopMargin = heightInPixels / 5;


        // Text and spacing also scale with the height. At 1920 px, sidePadding is 32,
        // upperIconSize 96, pressTextSize 54, recordTextSize 76 and meterTextSize 106, all in
        // pixels.
        int sidePadding =  heightInPixels / 60;

        int slideMargin = widthInPixels / 12;

        int upperIconSize = heightInPixels / 20;

        int pressTextSize = heightInPixels / 35;

        int recordTextSize = heightInPixels / 25;

        int meterTextSize =  heightInPixels / 18;

        int viewWidth;

        if ((heightInPixels / metrics.density) > 720) {

            viewWidth = (int) Math.ceil(metrics.density * 90);

        } else {

            viewWidth = (int) Math.ceil(metrics.density * 50);

        }

        int settingMargin = widthInPixels / 40;

        {
            savedView = new ImageView(this);
            // Ids 1 to 6, 21, 22 and 1232 are what the layout rules below point at, so each must
            // stay unique in this layout.
            savedView.setId(1);
            savedView.setImageResource(R.drawable.saved);
            savedView.setOnTouchListener(new CustomTouch());
        }

        {
            buyView = new ImageView(this);
            buyView.setId(2);
            buyView.setImageResource(R.drawable.buy);
            if (!isBuy && !isProblem)
                buyView.setVisibility(View.VISIBLE);
            else
                buyView.setVisibility(View.INVISIBLE);
            buyView.setOnTouchListener(new TouchRemover());
        }

        {
            rateView = new ImageView(this);
            rateView.setId(3);
            rateView.setImageResource(R.drawable.rate);
            // INVISIBLE rather than GONE so it still takes up space, because saved and buy are
            // placed LEFT_OF and RIGHT_OF it.
            rateView.setVisibility(View.INVISIBLE);
            rateView.setOnTouchListener(new ViewAction());
        }

        {
            recordView = new ImageView(this);
            recordView.setId(4);

            recordView.setImageResource(R.drawable.hh_mic);


            recordView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only ACTION_DOWN acts. Returning true for the other actions still claims the
                    // gesture, so later events keep coming to this listener.
                    if (event.getAction() != MotionEvent.ACTION_DOWN)
                        return true;
                    // If permission is not yet granted, this asks for it and the tap ends with
                    // false; the next tap after granting starts recording. If permission is
                    // already granted, recordPermission is set at once and this same tap records.
                    requestPermissionRecordAudio();
                    if (!recordPermission) {
                        return false;
                    }
                    recording = !recording;
                    released = false;
                    if (recording) {
                        settingsView.setVisibility(View.GONE);
                        savedView.setVisibility(View.GONE);
                        buyView.setVisibility(View.GONE);
                        rateView.setVisibility(View.GONE);
                        pressText.setVisibility(View.GONE);
                        // Counts each recording start in PLAY_COUNT.
                        setPlayCount();
                        // The chronometer restarts from zero, and its base is also the start time
                        // used for recordTime.
                        meter.setBase(SystemClock.elapsedRealtime());
                        meter.start();
                        // The recorder writes to mRecordFile, the same path that run() later
                        // passes to native main.
                        audioRecorderExt = AudioRecorderExt
                                .getInstanse(false);
                        audioRecorderExt.setOutputFile(mRecordFile);
                        audioRecorderExt.prepare();
                        audioRecorderExt.start();

                        recordView.setImageResource(R.drawable.stop);

                        rippleView.startRippleAnimation();
                    } else {
                        settingsView.setVisibility(View.VISIBLE);
                        savedView.setVisibility(View.VISIBLE);
                        buyView.setVisibility(View.VISIBLE);
                        rateView.setVisibility(View.INVISIBLE);
                        pressText.setVisibility(View.VISIBLE);
                        // Elapsed milliseconds since the base set at start; a base of 10000 and a
                        // stop at 14000 gives 4000.
                        recordTime = SystemClock.elapsedRealtime() - meter
                                .getBase();
                        Log.i("record time", recordTime+"");
                        recordView
                                .setImageResource(R.drawable.start);
                        recordView.clearAnimation();
                        meter.stop();
                        audioRecorderExt.stop();
                        audioRecorderExt.release();
                        rippleView.stopRippleAnimation();
                        // Each stop starts an FMOD thread, whose run() calls main with the new
                        // file. Later stops need a new Thread, because a Thread can only be
                        // started once.
                        if(mainThreadStarted)
                            mThread = new Thread(MainActivity.this, "FMOD");
                        mThread.start();
                        mainThreadStarted = true;
                        // adReturnPage 1 marks the effect list as the page adReturner reopens.
                        adReturnPage = 1;
                        // displayInterstitial is false, so the effect list opens, and then ggInAd
                        // is shown if it has loaded.
                        if(!displayInterstitial()) {
                            openListView();
                            showInterstitial();
                        }


                        // Runs after recordTime is updated, so the sweep delays match this
                        // recording.
                        initializeBattery();

                    }
                    return true;
                }
            });
        }

        {
            meter = new Chronometer(this);
            meter.setId(5);

            // Text size is set in raw pixels from the display height, not in sp.
            meter.setTextSize(TypedValue.COMPLEX_UNIT_PX, meterTextSize);
            meter.setTextColor(getResources().getColor(R.color.white));
            meter.setGravity(Gravity.CENTER);
        }

        {
            pressText = new TextView(this);
            pressText.setId(6);

            pressText.setText(R.string.press);
            pressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pressTextSize);
            pressText.setTextColor(getResources().getColor(R.color.white));
            pressText.setGravity(Gravity.CENTER);
        }

        {
            listView = new ListView(this);
            listView.setDividerHeight(0);
            // Hidden until a recording stops and openListView shows it.
            listView.setVisibility(View.GONE);
        }


        {
            imgCover = new ImageView(this);
            imgCover.setId(1232);
            // Cover above the effect list, shown only together with it.
            imgCover.setVisibility(View.GONE);
        }


        {
            // openListView sets a new adapter each time it opens the list.
            listView.setAdapter(new AdapterSimpleArray(MainActivity.this, names));

        }

        {
            recordText = new TextView(this);
            recordText.setId(21);
            recordText.setText(R.string.record);

            recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordTextSize);
            recordText.setTextColor(getResources().getColor(R.color.blue));
            recordText.setBackgroundColor(getResources().getColor(R.color.white));
            recordText.setGravity(Gravity.CENTER);
            recordText.setPadding(0, upperIconSize/2, 0, upperIconSize/2);
            // Header of the file list; only openFileView shows it.
            recordText.setVisibility(View.GONE);

        }

        {
            fileView = new ListView(this);
            fileView.setDividerHeight(0);
            fileView.setVisibility(View.GONE);
            fileView.setBackgroundColor(getResources().getColor(R.color.white));
        }

        {
            // Initial file list. openFileView rereads the directory and sets a fresh adapter, so
            // new saves show up.
            fileView.setAdapter(new AdapterFileArray(MainActivity.this, readSavedFiles()));

        }


        {
            settingsView = new ImageView(this);
            settingsView.setId(22);

            settingsView.setImageResource(R.drawable.settings);

            settingsView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });

        }

        RelativeLayout.LayoutParams savedParams, buyParams, rateParams, recordParams, pressParams, meterParams, listParams, coverParams, recordTextParams, fileParams, settingsParams;

        {
            savedParams = new RelativeLayout.LayoutParams(
                    playSize,
                    playSize);

            savedParams.addRule(RelativeLayout.BELOW, meter.getId());
            savedParams.addRule(RelativeLayout.LEFT_OF, rateView.getId());
            savedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            savedParams.setMargins(0, sidePadding, 0, 0);
            savedView.setLayoutParams(savedParams);
        }


        {

            buyParams = new RelativeLayout.LayoutParams(
                    playSize,
                    playSize);
            buyParams.addRule(RelativeLayout.BELOW, meter.getId());
            buyParams.addRule(RelativeLayout.RIGHT_OF, rateView.getId());
            buyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            buyParams.setMargins(0, sidePadding, 0, 0);
            buyView.setLayoutParams(buyParams);
        }



        {

            rateParams = new RelativeLayout.LayoutParams(
                    playSize,
                    playSize);
            rateParams.setMargins(0, 0, 0, 0);
            rateParams.addRule(RelativeLayout.BELOW, meter.getId());
            rateParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            rateView.setLayoutParams(rateParams);
        }

        {
            recordParams = new RelativeLayout.LayoutParams(recordWidth,
                    recordWidth);

            recordParams.setMargins(0,recordTopMargin , 0, sidePadding);
            recordParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            recordView.setLayoutParams(recordParams);
        }


        {

            pressParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            pressParams.addRule(RelativeLayout.BELOW, recordView.getId());
            pressParams.setMargins(0, 0, 0, sidePadding);
            pressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            pressText.setLayoutParams(pressParams);
        }


        {

            meterParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            meterParams.addRule(RelativeLayout.BELOW, pressText.getId());
            meterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            meter.setLayoutParams(meterParams);
        }


        {

            coverParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            imgCover.setBackgroundResource(R.drawable.unicorndab);

            imgCover.setLayoutParams(coverParams);
        }


        {

            listParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            listParams.addRule(RelativeLayout.BELOW, imgCover.getId());

            listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            listParams.setMargins(0, 0, 0, 0);

            listView.setLayoutParams(listParams);
        }

        {

            recordTextParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            recordTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            recordTextParams.setMargins(0, 0, 0, 0);

            recordText.setLayoutParams(recordTextParams);
        }

        {

            fileParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            fileParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            fileParams.addRule(RelativeLayout.BELOW, recordText.getId());


            fileParams.setMargins(0, 0, 0, 0);

            fileView.setLayoutParams(fileParams);
        }

        {

            settingsParams = new RelativeLayout.LayoutParams(upperIconSize, upperIconSize);
            settingsParams.setMargins(0, settingMargin, settingMargin, 0);
            settingsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            settingsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            settingsView.setLayoutParams(settingsParams);
        }


        // Later children draw over earlier ones, so the effect list and the file list cover the
        // record controls wherever they overlap.
        view.addView(savedView);
        view.addView(buyView);
        view.addView(rateView);
        view.addView(recordView);
        view.addView(meter);
        view.addView(pressText);
        view.addView(imgCover);
        view.addView(listView);
        view.addView(recordText);
        view.addView(fileView);

    }

    /**
     * Shows only the effect list and its cover image, hiding everything on the record page and the
     * file page. A new AdapterSimpleArray is set on each call.
     */
    public void openListView(){
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);

        listView.setAdapter(new AdapterSimpleArray(MainActivity.this, names));


        settingsView.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        rateView.setVisibility(View.GONE);
        // appsRelative may be null, so each page method checks it before touching it.
        if(appsRelative != null)
            appsRelative.setVisibility(View.GONE);
        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        imgCover.setVisibility(View.VISIBLE);

    }

    /**
     * Returns to the record page. The meter shows zero again, and the buy button and app strip
     * appear only for users who have not bought. rate stays INVISIBLE as a layout anchor.
     */
    public void openRecordView(){
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        meter.setVisibility(View.VISIBLE);

        settingsView.setVisibility(View.VISIBLE);
        savedView.setVisibility(View.VISIBLE);
        if (!isBuy && !isProblem)
            buyView.setVisibility(View.VISIBLE);
        else
            buyView.setVisibility(View.INVISIBLE);
        rateView.setVisibility(View.INVISIBLE);

        if(appsRelative != null && !isBuy)
            appsRelative.setVisibility(View.VISIBLE);
        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        imgCover.setVisibility(View.GONE);

        tvTitle.setVisibility(View.VISIBLE);

    }


    /**
     * Rereads the saved directory so the list matches the files on disk, newest first. The title
     * is hidden while the file list covers the screen.
     */
    public void openFileView(){
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);

        settingsView.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);
        rateView.setVisibility(View.GONE);
        if(appsRelative != null)
            appsRelative.setVisibility(View.GONE);

        fileAdapter = new AdapterFileArray(MainActivity.this, readSavedFiles());
        fileView.setAdapter(fileAdapter);
        fileView.setVisibility(View.VISIBLE);
        recordText.setVisibility(View.VISIBLE);

        listView.setVisibility(View.GONE);
        imgCover.setVisibility(View.GONE);

        tvTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * Set by the first back press on the record page and cleared 2000 ms later, so only a second
     * press inside that window opens the exit dialog.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onStart() {
        super.onStart();

        // The native start state follows the activity start; onStop mirrors this by calling
        // setStateStop before super.onStop.
        setStateStart();
    }

    @Override
    protected void onStop() {
        setStateStop();

        super.onStop();
    }


    @Override
    public void run() {
        main(mRecordFile);
    }


    /**
     * Handles back differently per page. From the file list, it stops mPlayer if a saved file is
     * playing, then returns to the record page or the effect list depending on directOpen. From
     * the effect list, it asks before releasing native state. From the record page, it stops any
     * recorder and resets the UI if recording was on. It then toggles endPromoDialog when that
     * dialog exists, and otherwise runs the double-press exit.
     */
    @Override
    public void onBackPressed() {

        if(fileView.isShown()){
            if (savePlayed && mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.stop();
                // reset returns the stopped player to its idle state so it can be prepared again.
                mPlayer.reset();
            }

            if(directOpen)
                openRecordView();
            else openListView();
            savePlayed = false;

        }
        else if(listView.isShown()){
            createListExitDialog();
        }
        else {
            if (audioRecorderExt != null) {
                 audioRecorderExt.stop();
                 audioRecorderExt.release();
                 if (recording) {
                     recording = false;
                     recordView.setImageResource(R.drawable.start);
                     meter.stop();
                     rippleView.stopRippleAnimation();
                     openRecordView();
                 }
            }
            if(endPromoDialog != null) {
                if (endPromoDialog.isShowing()) {
                    endPromoDialog.dismiss();
                } else {
                    endPromoDialog.show();
                    endPromoDialog.getWindow().setLayout(adPromoWidth, adPromoWidth);
                }
            } else if (doubleBackToExitPressedOnce) {
                createAppExitDialog();
            } else {
                try {
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, R.string.click_back_again,
                            Toast.LENGTH_SHORT).show();

                    // The delayed reset runs through a new Handler on the main thread.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);

                } catch (Exception e) {
                    // If the toast or the post throws, the exit dialog opens straight away.
                    e.printStackTrace();
                    createAppExitDialog();
                }

            }
        }
    }

    /**
     * The condition reduces to ACTION_UP. The saved list opens from the record page when at least
     * one file exists, and directOpen is set so that back returns here. With no files, the tap
     * only shows a toast.
     */
    class CustomTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event
                    .getAction() == MotionEvent.ACTION_UP) {
                String [] fileNames = readSavedFiles();
                if(fileNames.length > 0) {
                    directOpen = true;
                    adReturnPage=2;
                    if (!displayInterstitial()) {
                        showInterstitial();
                        openFileView();
                    }
                }
                else {
                    Toast.makeText(MainActivity.this, "You have 0 Record!", Toast.LENGTH_SHORT).show();

                }
            }
            return true;
        }

    }

    /**
     * On ACTION_UP, calls removeAds, opens the store page built from this app's package name, and
     * finishes the activity. An exception from removeAds is printed, and the rest still runs.
     */
    class TouchRemover implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event
                    .getAction() == MotionEvent.ACTION_UP) {

                try {
                    removeAds();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Uri uri = Uri
                        .parse("https://play.google.com/store/apps/details?id="
                                + getApplicationContext().getPackageName());

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
                finish();
            }
            return true;
        }

    }

    /**
     * Each button stores a RATE_TYPE and closes the activity: No stores 1, Later stores 0, and Yes
     * stores 2 and opens the store page first. If starting the store activity throws, the
     * exception is swallowed and finish is skipped, so the activity stays open.
     */
    public void createAppExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_quit_title)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setRateChoise(1);
                        finish();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setRateChoise(2);

                        try {
                            Uri storeUri = Uri
                                    .parse("https://play.google.com/store/apps/details?id="
                                            + getApplicationContext()
                                            .getPackageName());

                            Intent storeIntent = new Intent(Intent.ACTION_VIEW,
                                    storeUri);

                            startActivity(storeIntent);
                            finish();
                        } catch (Exception e) {
                        }

                    }
                }).setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setRateChoise(0);

                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * onCreate reads this before building the views. Any value above 0 counts as bought, and
     * setBuyChoise writes 1.
     */
    public int getBuyChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        return sharedPref.getInt("BUY", 0);
    }

    public void setBuyChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("BUY",
                1);

        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    /**
     * The default 0 is also what Later stores, so no choice and Later read the same.
     */
    public int getRateChoise() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        return sharedPref.getInt("RATE_TYPE", 0);
    }

    public void setRateChoise(int s) {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("RATE_TYPE", s);

        editor.commit();
    }

    public int getPlayCount() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        return sharedPref.getInt("PLAY_COUNT", 0);
    }

    /**
     * A read-then-write increment. A missing key reads as 0, so the first recording stores 1.
     */
    public void setPlayCount() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("PLAY_COUNT",
                getPlayCount() + 1);

        editor.commit();
    }

    /**
     * Sizes everything from one unit of 5/36 of the screen width. On a 1080 px screen the unit is
     * 150, the image is 900x750, and the no and yes buttons are 450x150 each, side by side under
     * the image. adPromoWidth keeps 900 for onBackPressed, which sets the window to that square.
     * This method only builds the dialog and does not show it.
     */
    @SuppressLint("InflateParams")
    public void createEndPromoDialog() {

        int promoteWidth = widthInPixels * 5 / 36;

        final int imgWidth = promoteWidth * 6;

        int imgHeight = promoteWidth * 5;

        int ownWidth = imgWidth / 2;

        adPromoWidth = imgWidth;

        endPromoDialog = new Dialog(this);
        endPromoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final ViewGroup dialogView = (ViewGroup) getLayoutInflater().inflate(R.layout.endgame_dialog,
                null);

        ImageView noView = new ImageView(this);
        noView.setId(100);
        noView.setPadding(0,0,0,0);


        noView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts the refusal in NO_COUNT and closes the activity.
                setNoCount();
                finish();
            }
        });

        ImageView yesView = new ImageView(this);
        yesView.setId(101);
        yesView.setPadding(0,0,0,0);

        yesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish does not end this method, so the ACTION_VIEW activity below still starts.
                setAdChoice(1);
                finish();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("");
                intent.setData(uri);

                startActivity(intent);
            }
        });

        View promoteImage = new ImageView(this);
        promoteImage.setId(102);

        promoteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAdChoice(1);
                finish();


                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("");
                intent.setData(uri);

                startActivity(intent);
            }
        });

        RelativeLayout.LayoutParams promotedParams = new RelativeLayout.LayoutParams(
                imgWidth, imgHeight);
        promotedParams.setMargins(0, 0, 0, 0);


        promotedParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        promotedParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams(
                ownWidth, promoteWidth);
        noParams.setMargins(0, 0, 0, 0);
        noParams.addRule(RelativeLayout.BELOW, promoteImage.getId());

        noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams(
                ownWidth, promoteWidth);
        yesParams.setMargins(0, 0, 0, 0);
        yesParams.addRule(RelativeLayout.BELOW, promoteImage.getId());

        yesParams.addRule(RelativeLayout.RIGHT_OF, noView.getId());
        promoteImage.setLayoutParams(promotedParams);

        noView.setLayoutParams(noParams);
        yesView.setLayoutParams(yesParams);
        dialogView.addView(promoteImage);
        dialogView.addView(noView);
        dialogView.addView(yesView);

        endPromoDialog.setContentView(dialogView);
    }

    /**
     * CHOICE file: the promo dialog's yes and image taps set CHOICE_TYPE to 1, and
     * resetDialogChoices sets both CHOICE_TYPE and NO_COUNT to 0.
     */
    public int getAdChoice() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return sharedPref.getInt("CHOICE_TYPE", 0);
    }

    public void setAdChoice(int s) {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", s);
        editor.commit();
    }

    public int getNoCount() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return sharedPref.getInt("NO_COUNT", 0);
    }

    /**
     * The same read-then-write increment as setPlayCount.
     */
    public void setNoCount() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.commit();
    }

    public void resetDialogChoices() {
        sharedPref = getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.commit();
    }


    /**
     * CODE lives in the SCORE file alongside BUY, RATE_TYPE and PLAY_COUNT.
     */
    public int getPromoteCode() {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return sharedPref.getInt("CODE", 0);
    }

    public void setPromoteCode(int s) {
        sharedPref = getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CODE", s);
        editor.commit();
    }


    /**
     * Native release followed by released = true. createListExitDialog calls this before returning
     * to the record page.
     */
    public void releaseSystem(){

        release();

        released = true;
    }

    public void releaseSystemSave(){

        releaseSave();
    }

    /**
     * Yes releases native state and returns to the record page; the null listener on No only
     * dismisses the dialog.
     */
    public void createListExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.quit_title)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        releaseSystem();
                        openRecordView();
                    }
                })
        .setNegativeButton(R.string.no, null);
        builder.create().show();
    }



    /**
     * Devices at or below Lollipop MR1 grant declared permissions at install, so
     * checkSelfPermission reports granted there and recordPermission is set at once. Otherwise the
     * system dialog is requested, and recordPermission waits for onRequestPermissionsResult.
     */
    public void requestPermissionRecordAudio() {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            writePermission = true;
        }
        // Check whether the permission is already granted or not.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else {
            recordPermission = true;
        }
    }
    /**
     * Same pattern for WRITE_EXTERNAL_STORAGE, setting writePermission instead.
     */
    public void requestPermissionWrite() {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            writePermission = true;
        }
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        } else {
            writePermission = true;
        }
    }

    /**
     * An empty grantResults, as after a cancelled request, counts as a denial. When a denial
     * leaves shouldShowRequestPermissionRationale false, the system will not ask again, so a long
     * toast explains instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recordPermission = true;
                }  else {
                    recordPermission = false;
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.record_alert),Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            case PERMISSIONS_REQUEST_WRITE_EXTERNAL:
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writePermission = true;
                }else {
                    writePermission = false;
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ringtone_alert),Toast.LENGTH_LONG).show();
                    }
                }
                return;

        }
    }

    /**
     * Loaded in onCreate with a plain AdRequest and shown by callSaveSound; separate from ggInAd.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Ripple animation around the record button, started and stopped together with recording.
     */
    RippleBackground rippleView;

    public void onBillingInitialized() {

        checkRemoveAds();

        readyToPurchase = true;
    }


    private void checkRemoveAds() {
    }



    public void onPurchaseHistoryRestored() {
    }

    /**
     * Any billing error shows the purchase-cancelled toast, whatever errorCode is.
     */
    public void onBillingError(int errorCode, Throwable error) {

        Toast.makeText(this, R.string.purchase_cancel,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for the stored consent status. Personalized and non-personalized settle at once.
     * Unknown shows the consent form in the EEA or where the location is unknown, and otherwise
     * defaults to personalized. On failure nothing happens, so ggInAd stays null.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    ConsentForm form;

    /**
     * Loads the consent form asynchronously and shows it from onConsentFormLoaded. If the privacy
     * URL were malformed, privacyUrl would stay null. On close, an ad-free choice calls removeAds;
     * otherwise UNKNOWN is treated as non-personalized.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://policy.example/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d("hhhhh", "Requesting Consent: onConsentFormLoaded");
                        if (form != null) {
                            form.show();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consent, Boolean userPrefersAdFree) {
                        if (userPrefersAdFree) {
                            // Buy or Subscribe
                            try {
                                removeAds();

                            } catch (Exception c) {
                                c.printStackTrace();
                            }
                        } else {
                            switch (consent) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.d("hhhhh", "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    /**
     * Stores the status, which requestNewInterstitial reads when building each request, then
     * creates and loads ggInAd.
     */
    private void showPersonalizedAds() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        initInterstitialAd();
    }

    private void showNonPersonalizedAds() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        initInterstitialAd();
    }

    /**
     * Skipped entirely when MySettings.isRemoveAds reports true. Any exception is printed and
     * logged, and no ad loads.
     */
    private void requestNewInterstitial() {
        try {
            if (!MySettings.isRemoveAds(this)) {
                Log.d("xxxx", ConsentInformation.getInstance(this).getConsentStatus().toString()
                        + " - " + ConsentStatus.PERSONALIZED
                        + " - " + ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown());

                PublisherAdRequest adRequest;
                // Users in the EEA without personalized consent get non-personalized ads.
                if (!ConsentInformation.getInstance(this).getConsentStatus().toString()
                        .equals(ConsentStatus.PERSONALIZED.toString())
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

    /**
     * Does nothing while ggInAd is null or still loading; exceptions from show are printed.
     */
    private void showInterstitial() {
        try {
            if (ggInAd != null && ggInAd.isLoaded()) {
                ggInAd.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeAds() {
    }

    /**
     * Each call replaces ggInAd. The listener reloads after every close, so an ad can be ready for
     * the next showInterstitial.
     */
    private void initInterstitialAd() {
        try {
            ggInAd = new PublisherInterstitialAd(this);
            ggInAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The player is released first. The native side is then told to stop, and the newest FMOD
        // thread is joined so that main() has returned before the activity goes away. join returns
        // at once if the thread never started.
        try {

            if(mPlayer != null) {

                mPlayer.release();
                // onBackPressed checks mPlayer for null, so clearing it here keeps that path away
                // from the released player.
                mPlayer = null;
            }

            setStateDestroy();
            mThread.join();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    /**
     * The condition reduces to ACTION_UP, which starts an ACTION_VIEW activity for a parsed URI.
     * Attached to rateView.
     */
    class ViewAction implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event
                    .getAction() == MotionEvent.ACTION_UP) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("");
                intent.setData(uri);

                startActivity(intent);
            }

            return true;
        }

    }

    // Reopens the page that was left for an interstitial ad.
    class adReturner implements Runnable{

        @Override
        public void run() {
            // Page 1 is set when a recording stops, and page 2 by the saved button and by
            // fileOpener. 0 or any other value reopens nothing.
            if(adReturnPage == 1)
                openListView();
            else if(adReturnPage == 2)
                openFileView();
        }
    }

    int adReturnPage = 0;

    /**
     * One shared adReturner, so the same object can be posted and removed.
     */
    final Runnable adReturnerRunnable = new adReturner();

    /**
     * From the layout; visible on the record page and hidden while the file list is shown.
     */
    TextView tvTitle;
}

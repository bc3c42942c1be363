/*
 * Drives MainActivity under Robolectric, covering recording with Microphone as the audio source,
 * the voice list it opens, playback, saving, Back handling, ending the thread named FMOD, and ad
 * consent. Playing and saving voices are checked through what is printed to System.out, which
 * engineSays captures from its first call on. record() presses the record view twice with a real
 * sleep between the presses and also advances the system clock, because the microphone paces
 * itself by wall time while the app measures recordTime by the shadowed clock.
 */
package com.dravoria.voicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.zendevio.voicechanger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    final Microphone microphone = new Microphone();
    /**
     * Gathers System.out once engineSays has swapped it in; out keeps the original stream, which
     * tearDown restores.
     */
    final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    PrintStream out;

    @Before
    public void setUp() {
        // Granted before the activity starts, so it can record and write the saved folder without
        // a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every AudioRecord in the test reads from this microphone, whose given counter tells how
        // many bytes it produced.
        ShadowAudioRecord.setSource(microphone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        if (out != null) {
            System.setOut(out);
        }
        // Some tests destroy the activity themselves, so only an activity not yet destroyed is
        // torn down here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static void press(View view, int action) {
        // Sends a MotionEvent with the given action, at point 0,0 and time 0, straight to the
        // view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void idleFor(long milliseconds) {
        // Runs the main looper's tasks due within the given time by advancing its clock, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /**
     * Records for the given time by the app's clock, and about as long by the microphone; returns
     * the seconds between the presses, about the time that the microphone was on.
     */
    double record(long milliseconds) throws InterruptedException {
        press(activity.recordView, MotionEvent.ACTION_DOWN);
        long start = System.nanoTime();
        Thread.sleep(milliseconds);
        // The sleep lets the microphone deliver about that much audio in real time, and advancing
        // the clock makes the app's own timing read the same span; 600 yields recordTime 600 in
        // the first test.
        ShadowSystemClock.advanceBy(Duration.ofMillis(milliseconds));
        double seconds = (System.nanoTime() - start) / 1e9;
        press(activity.recordView, MotionEvent.ACTION_DOWN);
        Thread.sleep(200); // the FMOD thread loads the recording
        return seconds;
    }

    /** What the stand-in engine prints from here on. */
    String engineSays() {
        // The first call swaps System.out for a stream into engine, so only later output is
        // returned; after that, each call returns everything gathered so far.
        if (out == null) {
            out = System.out;
            System.setOut(new PrintStream(engine, true));
        }
        return engine.toString();
    }

    View voiceRow(int position) {
        // Builds the row straight from the adapter, so it works for positions that are not laid
        // out, such as 22.
        return activity.listView.getAdapter().getView(position, null, activity.listView);
    }

    @Test
    public void recordButtonRecordsWavAndOpensVoiceList() throws Exception {
        double recorded = record(600);

        byte[] wav = Files.readAllBytes(new File(MainActivity.mRecordFile).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size equals the file length minus 8 and the data size equals the file length
        // minus 44, which shows the header was rewritten after the last write.
        assertEquals(wav.length - 8, header.getInt(4));
        assertEquals(1, header.getShort(22));
        assertEquals(44100, header.getInt(24));
        assertEquals(wav.length - 44, header.getInt(40));
        // Every byte the microphone produced reached the file in order, right after the 44-byte
        // header.
        assertEquals(microphone.given, wav.length - 44);
        for (int i = 0; i < microphone.given; i++) {
            assertEquals(Microphone.sample(i), wav[44 + i]);
        }
        // At 88200 bytes a second, the audio length is within a quarter second of the wall time
        // measured between the presses.
        assertEquals(recorded, (wav.length - 44) / (double) Microphone.BYTES_PER_SECOND, 0.25);
        assertEquals(600, MainActivity.recordTime);
        assertTrue(activity.listView.isShown());

        // Back on the list asks before leaving it; on the record page it stops the stopped
        // recorder again and asks for a second Back.
        activity.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(activity.recordView.isShown());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileRecordingEndsTheRecording() {
        press(activity.recordView, MotionEvent.ACTION_DOWN);
        activity.onBackPressed();
        // Back during a recording stops it and the ripple, and shows the saved view instead of
        // leaving.
        assertFalse(activity.recording);
        assertFalse(activity.rippleView.isRippleAnimationRunning());
        assertTrue(activity.savedView.isShown());

        press(activity.recordView, MotionEvent.ACTION_DOWN);
        assertTrue(activity.recording);
        activity.onBackPressed();
    }

    @Test
    public void secondRecordingLeavesTheScreenFreeAndPlays() throws Exception {
        record(300);
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Should the stop wait on the engine's loop, this ends the loop as leaving the app would.
        Method destroyed = MainActivity.class.getDeclaredMethod("setStateDestroy");
        destroyed.setAccessible(true);
        // A daemon timer, so it cannot keep the JVM alive; it fires only if the second recording
        // takes more than 3 s, and it is cancelled otherwise.
        Timer watchdog = new Timer(true);
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    destroyed.invoke(activity);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }, 3000);
        long start = System.nanoTime();
        record(500);
        double seconds = (System.nanoTime() - start) / 1e9;
        watchdog.cancel();
        // Under 2 s for a 500 ms recording plus the 200 ms load wait shows that stopping did not
        // hang.
        assertTrue("the recording took " + seconds + " s", seconds < 2);

        engineSays();
        voiceRow(1).findViewById(R.id.imgPlayVoice).performClick();
        // Sample bytes after the header; the length is printed in seconds at 88200 bytes a second,
        // so 44100 bytes would print 0.50 s.
        long samples = new File(MainActivity.mRecordFile).length() - 44;
        assertTrue(engineSays(), engineSays().contains(String.format(Locale.ROOT, "playing voice 1 (%.2f s)",
                samples / (double) Microphone.BYTES_PER_SECOND)));
    }

    @Test
    public void playReachesEngineWithVoiceType() throws Exception {
        record(500);
        engineSays();
        voiceRow(2).findViewById(R.id.imgPlayVoice).performClick();
        voiceRow(7).findViewById(R.id.imgPlayVoice).performClick();
        String said = engineSays();
        assertTrue(said, said.contains("playing voice 2 ("));
        // The second click must be reported after the first.
        assertTrue(said, said.indexOf("playing voice 7") > said.indexOf("playing voice 2"));
    }

    @Test
    public void sweepVoiceStartsThenStops() throws Exception {
        record(800);
        engineSays();
        View play = voiceRow(22).findViewById(R.id.imgPlayVoice);
        play.performClick();
        idleFor(150); // the first step is recordTime / 8 = 100 ms, the next 111 ms later
        play.performClick();
        String said = engineSays();
        assertTrue(said, said.contains("playing voice 22"));
        // One sweep step (9/10) was reported but not the next one (8/10), so the second click
        // ended playback between the two steps.
        assertTrue(said, said.contains("playing at 9/10"));
        assertFalse(said, said.contains("playing at 8/10"));
        assertTrue(said, said.endsWith("playing stopped\n"));
        // Five more seconds of looper time must not resume the sweep after the stop.
        idleFor(5000);
        assertTrue(engineSays().endsWith("playing stopped\n"));
    }

    @Test
    public void saveWritesVoiceFileAndOpensSavedList() throws Exception {
        record(400);
        voiceRow(3).findViewById(R.id.imgSaveVoice).performClick();
        assertTrue(activity.saveDialog.isShowing());
        assertTrue(MainActivity.saving);

        // After recordTime (400 ms) the save is over: the dialog is gone, saving is cleared and
        // the saved list shows.
        idleFor(400);
        assertFalse(activity.saveDialog.isShowing());
        assertFalse(MainActivity.saving);
        assertTrue(activity.fileView.isShown());
        String[] saved = activity.readSavedFiles();
        assertEquals(1, saved.length);
        assertEquals(1, activity.fileView.getAdapter().getCount());
        String voice = activity.getResources().getStringArray(R.array.voices)[3];
        // A saved name is the voice name, six numeric parts joined by underscores, and the voice
        // position, followed by .wav.
        assertTrue(saved[0], saved[0].matches(voice + "(_\\d+){6}_3\\.wav"));
        byte[] recording = Files.readAllBytes(new File(MainActivity.mRecordFile).toPath());
        byte[] file = Files.readAllBytes(new File(MainActivity.mRootPath + MainActivity.fileDirectory + saved[0]).toPath());
        // The audio bytes after the header are identical, so saving voice 3 keeps the recorded
        // samples unchanged.
        assertArrayEquals(Arrays.copyOfRange(recording, 44, recording.length), Arrays.copyOfRange(file, 44, file.length));
    }

    @Test
    public void sweepVoiceSaveLastsTheWholeSweep() throws Exception {
        record(400);
        engineSays();
        voiceRow(22).findViewById(R.id.imgSaveVoice).performClick();
        idleFor(400);
        // Voice 22 is saved with type 122, and its delay is timeBattery rather than the 400 ms
        // recording time, so the dialog still shows at 400 ms.
        assertTrue(activity.saveDialog.isShowing());
        idleFor(400); // timeBattery: about 714 ms for 400 ms recorded
        assertFalse(activity.saveDialog.isShowing());
        assertTrue(activity.readSavedFiles()[0].endsWith("_22.wav"));
        assertTrue(engineSays(), engineSays().contains("saving at 3/10"));
    }

    @Test
    public void destroyEndsFmodThread() throws Exception {
        record(200);
        // Recording leaves a live thread named FMOD, which destroy must end.
        assertNotNull(fmodThread());
        controller.pause().stop().destroy();
        assertNull(fmodThread());
    }

    static Thread fmodThread() {
        // Scans every thread the JVM reports for a live one with that name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("FMOD") && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    @Test
    public void consentGivenSetsUpInterstitial() {
        // Without stored consent, the activity builds no interstitial.
        assertNull(activity.ggInAd);
        ConsentInformation.getInstance(activity).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        // Consent is read when an activity is created, so a fresh activity is built after the
        // status is stored.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(next.ggInAd);
    }
}

/*
 * Fills the saved folder with two small files, opens the saved list, and drives its rows. It
 * covers playback and the meter, switching between rows, and each option reached through
 * MoreOptionActivity or MoreListAct. MediaPlayer is shadowed so every source reports 5 s. Results
 * are checked through the started intents, the files on disk, the adapter's items, and the media
 * rows kept by MediaProvider.
 */
package com.dravoria.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevio.voicechanger.MoreListAct;
import com.zendevio.voicechanger.MoreOptionActivity;
import com.zendevio.voicechanger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.nio.file.Files;

/**
 * The saved list: two saved sounds, their playback and their options.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSoundsTest {
    /**
     * The tests expect FIRST in row 0; SECOND is written first and then given an old modification
     * time. Each name ends with a voice position, as saved files do.
     */
    static final String FIRST = "Robot_2026_12_16_10_0_5_2.wav";
    static final String SECOND = "Echo_2026_12_16_10_0_0_8.wav";
    ActivityController<MainActivity> controller;
    MainActivity activity;
    String folder;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Five-second sounds whose playback ends a little after their duration, as on a device.
        ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(5000, 0);
        sound.scheduleBufferUnderrunAtOffset(4000, 100);
        ShadowMediaPlayer.setMediaInfoProvider(source -> sound);
        // Each test has its own files folder, while FileProvider keeps the first one it saw.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        folder = MainActivity.mRootPath + MainActivity.fileDirectory;
        // Three-byte files; shareSendsFile checks this size through the provider.
        Files.write(new File(folder + SECOND).toPath(), new byte[]{1, 2, 3});
        Files.write(new File(folder + FIRST).toPath(), new byte[]{4, 5, 6});
        new File(folder + SECOND).setLastModified(1000);
        // Releasing the saved view opens the saved list, and idling lays out its two rows so
        // getChildAt can reach them.
        MainActivityTest.press(activity.savedView, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    ImageView button(int row, int id) {
        return (ImageView) activity.fileView.getChildAt(row).findViewById(id);
    }

    TextView meter(int row) {
        return (TextView) activity.fileView.getChildAt(row).findViewById(R.id.tvFileMeter);
    }

    @Test
    public void playStartsPlayerAndMeterAndStopsOtherRow() {
        assertTrue(activity.fileView.isShown());
        assertEquals(2, activity.fileView.getChildCount());
        // Play starts the player on the row's file and changes the button's tag to pause.
        MainActivityTest.press(button(0, R.id.imgPlayFile), MotionEvent.ACTION_UP);
        assertEquals("pause", button(0, R.id.imgPlayFile).getTag());
        assertTrue(MainActivity.mPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(folder + FIRST), shadowOf(MainActivity.mPlayer).getDataSource());
        MainActivityTest.idleFor(2100);
        // After 2.1 s of looper time, the meter, refreshed each second, reads 00:02.
        assertEquals("00:02", meter(0).getText().toString());

        // Playing another row resets the first row's button and meter before the new file starts.
        MainActivityTest.press(button(1, R.id.imgPlayFile), MotionEvent.ACTION_UP);
        assertEquals("play", button(0, R.id.imgPlayFile).getTag());
        assertEquals("00:00", meter(0).getText().toString());
        assertEquals("pause", button(1, R.id.imgPlayFile).getTag());
        assertEquals(DataSource.toDataSource(folder + SECOND), shadowOf(MainActivity.mPlayer).getDataSource());

        // Five seconds of looper time passes the end of SECOND's playback, so the row goes back to
        // play and the player stops.
        MainActivityTest.idleFor(5000);
        assertEquals("play", button(1, R.id.imgPlayFile).getTag());
        assertFalse(MainActivity.mPlayer.isPlaying());
    }

    /** Opens the first sound's options; returns the intent that started them. */
    Intent more() {
        MainActivityTest.press(button(0, R.id.imgMoreFile), MotionEvent.ACTION_UP);
        // The more button starts MoreOptionActivity, and the tests reuse that intent's extras to
        // build the options screens.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    void choose(Intent more, int option) {
        // Built from the recorded intent, the options activity must finish after a click; the 40
        // ms idle covers two 20 ms polls, in which OptionPoller sees the nonzero state and acts.
        MoreOptionActivity options = Robolectric.buildActivity(MoreOptionActivity.class, more).setup().get();
        options.findViewById(option).performClick();
        assertTrue(options.isFinishing());
        MainActivityTest.idleFor(40);
    }

    @Test
    public void deleteRemovesFileFromList() {
        choose(more(), R.id.tvSetDelete);
        assertFalse(new File(folder + FIRST).exists());
        // Deleting rebuilds the list, which leaves only SECOND.
        assertEquals(1, activity.fileView.getAdapter().getCount());
        assertEquals(SECOND, activity.fileView.getAdapter().getItem(0));
    }

    @Test
    public void shareSendsFile() throws Exception {
        choose(more(), R.id.tvShare);
        assertShared();
    }

    void assertShared() throws Exception {
        // Sharing goes through a chooser that wraps an ACTION_SEND of type audio/wav.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/wav", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Querying the FileProvider URI returns FIRST's display name and its 3-byte size, showing
        // the URI points at that file.
        try (Cursor file = activity.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(FIRST, file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void ringtoneNotificationAndAlarmBecomeTheFile() {
        // Registering under MediaStore.AUTHORITY sends the media inserts and deletes to this
        // provider.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        int[][] choices = {
                {R.id.tvSetRingTone, RingtoneManager.TYPE_RINGTONE},
                {R.id.tvSetNotification, RingtoneManager.TYPE_NOTIFICATION},
                {R.id.tvSetAlarm, RingtoneManager.TYPE_ALARM}};
        for (int[] choice : choices) {
            choose(more(), choice[0]);
            // Each option makes the system default of its type a media row whose path is FIRST and
            // whose title is the first four underscore-separated parts of its name.
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, choice[1]);
            ContentValues row = media.rows.get(ContentUris.parseId(sound));
            assertEquals(folder + FIRST, row.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals("Robot_2026_12_16", row.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals("Voice Changer", row.getAsString(MediaStore.Audio.Media.ARTIST));
        }
    }

    @Test
    public void moreListActRowActsOnSound() throws Exception {
        Intent more = more();
        // MoreListAct gets the same extras as the options screen, and idling lays out its rows,
        // the second of which is Share.
        MoreListAct list = Robolectric.buildActivity(MoreListAct.class, new Intent().putExtras(more)).setup().get();
        ListView rows = list.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        View share = rows.getChildAt(1);
        assertEquals(list.getString(R.string.share), ((TextView) share).getText().toString());
        // Clicking that row finishes the list, and after the polling window FIRST is shared just
        // as from the options screen.
        shadowOf(rows).performItemClick(1);
        assertTrue(list.isFinishing());
        MainActivityTest.idleFor(40);
        assertShared();
    }
}

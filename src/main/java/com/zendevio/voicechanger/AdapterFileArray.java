/*
 * Lists saved sound files as rows and runs their playback and option actions through one shared
 * Handler. getView builds a fresh row for each position, giving its play button a CustomTouch and
 * its more button an ImageTouchListener, and both hold this adapter. meterRunnable reposts itself
 * every meterStep ms while MainActivity.mPlayer plays, writing the position as mm:ss into
 * activeMeterView. stopRunnable resets the active row and stops the player. pollRunnable waits for
 * the static state to turn nonzero, then acts on the static song path.
 */
package com.zendevio.voicechanger;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

import java.io.File;
import java.util.Locale;

/**
 * The saved sounds: a row a file, with its name, a meter that shows the playback time, a play
 * button (CustomTouch) and a more button (ImageTouchListener) that opens the sound's options.
 */
public class AdapterFileArray extends ArrayAdapter<String> {
    /**
     * The full path of the sound whose options were opened, and the option chosen for it
     * (OptionPoller's states), 0 until one is chosen.
     */
    public static String song;
    /**
     * Static, so it is shared with OptionPoller, which reads it every 20 ms and sets it back to 0
     * after acting on it.
     */
    public static int state = 0;

    final MainActivity activity;
    final String[] values;
    /**
     * Bound to the looper of the thread that builds the adapter; all three runnables post through
     * it, so removeCallbacks here cancels them.
     */
    final Handler handler = new Handler();

    /**
     * The row that is playing: its button, its position (-1 for none), its meter view and the text
     * that PlaybackStopper restores there.
     */
    ImageView activeView;
    int activePos = -1;
    TextView activeMeterView;
    String activeMeter;
    int meterStep = 1000;

    final Runnable stopRunnable = new PlaybackStopper(this);
    final Runnable pollRunnable = new OptionPoller(this);
    /**
     * Stops rescheduling itself once the player is null or not playing, so a pause or stop ends
     * the meter without a cancel.
     */
    final Runnable meterRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
                activeMeterView.setText(time(MainActivity.mPlayer.getCurrentPosition()));
                handler.postDelayed(meterRunnable, meterStep);
            }
        }
    };

    public AdapterFileArray(MainActivity activity, String[] values) {
        super(activity, R.layout.row_file, values);
        this.activity = activity;
        this.values = values;
    }

    /**
     * Truncates to whole seconds and shows minutes:seconds with two digits each; 125400 ms gives
     * 125 s, shown as 02:05, and minutes are not capped, so 3600000 ms gives 60:00.
     */
    static String time(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no listener carries over
        // from a recycled row.
        View row = activity.getLayoutInflater().inflate(R.layout.row_file, parent, false);
        ((TextView) row.findViewById(R.id.tvFileName)).setText(values[position]);
        TextView meter = row.findViewById(R.id.tvFileMeter);
        meter.setText(time(0));
        ImageView play = row.findViewById(R.id.imgPlayFile);
        play.setTag("play");
        play.setOnTouchListener(new CustomTouch(this, position, play, meter));
        row.findViewById(R.id.imgMoreFile).setOnTouchListener(new ImageTouchListener(this, position));
        return row;
    }

    /**
     * Ignores whether the delete succeeded; the activity then rebuilds the saved list.
     */
    void deleteSound() {
        new File(song).delete();
        activity.openFileView();
    }

    void shareSound() {
        // The authority is the package name plus .fileprovider, and the read grant lets the app
        // picked in the chooser open the URI.
        Uri uri = FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", new File(song));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/wav");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}

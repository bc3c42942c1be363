/*
 * Switches playback between rows of the shared AdapterFileArray when a row's play/pause image is
 * released. A play tap stops any other active row, records this row in the adapter's active
 * fields, posts meterRunnable, then prepares and starts the shared MainActivity.mPlayer on the
 * file at values[position] and schedules stopRunnable for the clip's duration. A pause tap cancels
 * both runnables, restores the row's image and meter text and stops the player. The adapter's
 * activeView, activePos, activeMeterView and activeMeter fields are state shared with
 * PlaybackStopper.
 */
package com.zendevio.voicechanger;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

class CustomTouch implements View.OnTouchListener {
    final AdapterFileArray adapterFileArray;
    final  int position;
    final ImageView imageView;
    /**
     * Meter label of this row; its text before playback is saved into activeMeter so it can be put
     * back when playback ends.
     */
    final TextView textView;

    CustomTouch(AdapterFileArray adapterFileArray,int position, ImageView imageView, TextView textView) {
        this.position=position;
        this.imageView=imageView;
        this.textView=textView;
        this.adapterFileArray=adapterFileArray;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the release acts, but returning true consumes every event, so down and move events
        // go to no other listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The tag reads "play" while idle and "pause" while playing, and picks which branch
            // runs.
            if (v.getTag() == "play") {
                MainActivity.savePlayed = true;
                // Stop whatever item is currently playing before starting this one
                if (adapterFileArray.activeView != null&&position!=adapterFileArray.activePos) {
                    adapterFileArray.activeView.setTag("play");
                    adapterFileArray.activeView.setImageResource(R.drawable.play);
                    // Puts back the previous row's meter text saved when that row started.
                    adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
                    if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
                        MainActivity.mPlayer.stop();
                        MainActivity.mPlayer.reset();
                    }
                    // Removes that row's pending stopRunnable and meterRunnable callbacks so they
                    // cannot run against the new row.
                    adapterFileArray.handler.removeCallbacks(adapterFileArray.stopRunnable);
                    adapterFileArray.handler.removeCallbacks(adapterFileArray.meterRunnable);
                }

                imageView.setImageResource(R.drawable.pause);
                imageView.setTag("pause");
                // From here this row is the active one; activeMeter keeps the label text before
                // meterRunnable changes it, for later restoring.
                adapterFileArray.activeView = imageView;
                adapterFileArray.activePos = position;
                adapterFileArray.activeMeterView = textView;
                adapterFileArray.activeMeter = textView.getText().toString();

                // meterRunnable is first posted after meterStep, before the player is prepared.
                adapterFileArray.handler.postDelayed(adapterFileArray.meterRunnable, adapterFileArray.meterStep);
                try {
                    // A player that finished by itself is not reset elsewhere, so it is reset here.
                    MainActivity.mPlayer.reset();
                    MainActivity.mPlayer.setDataSource(MainActivity.mRootPath +
                            MainActivity.fileDirectory+
                            adapterFileArray.values[position]);
                    MainActivity.mPlayer.prepare();
                    MainActivity.mPlayer.start();
                    // getDuration is in milliseconds, so a 3000 ms clip has stopRunnable fire
                    // about 3 s after start.
                    adapterFileArray.handler.postDelayed(adapterFileArray.stopRunnable, MainActivity.mPlayer.getDuration());
                } catch (Exception ex) {
                }
            }
            else {
                // Pause branch expects activeView and activeMeterView to have been set by an
                // earlier play tap.
                adapterFileArray.handler.removeCallbacks(adapterFileArray.stopRunnable);
                adapterFileArray.handler.removeCallbacks(adapterFileArray.meterRunnable);
                adapterFileArray.activeView.setTag("play");
                adapterFileArray.activeView.setImageResource(R.drawable.play);
                adapterFileArray.activeView = null;
                // -1 marks no active row.
                adapterFileArray.activePos = -1;
                adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
                if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
                    MainActivity.mPlayer.stop();
                    MainActivity.mPlayer.reset();
                }
            }
        }
        return true;
    }
}

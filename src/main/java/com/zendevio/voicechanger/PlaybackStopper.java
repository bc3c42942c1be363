/*
 * Runs when stopRunnable fires after a clip's duration; if the shared player still plays, it
 * restores the active row's image and meter text, clears activeView, cancels meterRunnable, then
 * stops and resets the player.
 */
package com.zendevio.voicechanger;

import android.util.Log;

import com.dravoria.voicechanger.MainActivity;

class PlaybackStopper implements Runnable {
    final AdapterFileArray adapterFileArray;

    PlaybackStopper(AdapterFileArray adapterFileArray) {
        this.adapterFileArray = adapterFileArray;
    }

    @Override
    public void run() {
        // If playback already ended another way, nothing is changed, including activeView.
        if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
            Log.d("devtag", "0:  - " + adapterFileArray.activeMeter);
            adapterFileArray.activeView.setTag("play");
            adapterFileArray.activeView.setImageResource(R.drawable.play);
            adapterFileArray.activeView = null;
            adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
            // Removes pending meterRunnable callbacks before the player is stopped and reset.
            adapterFileArray.handler.removeCallbacks(adapterFileArray.meterRunnable);
            MainActivity.mPlayer.stop();
            MainActivity.mPlayer.reset();
        }
    }
}

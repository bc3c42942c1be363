/*
 * When a row's image is released, opens MoreOptionActivity with the full path of that row's file
 * and starts pollRunnable, which waits for the option chosen there.
 */
package com.zendevio.voicechanger;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.dravoria.voicechanger.MainActivity;

class ImageTouchListener implements View.OnTouchListener {
    final AdapterFileArray adapterFileArray;

    ImageTouchListener(AdapterFileArray adapterFileArray, int position) {
        this.position = position;
        this.adapterFileArray = adapterFileArray;
    }

    final int position;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Path is root path, then directory, then the file name at this position, the same way
            // CustomTouch builds it.
            String songName = MainActivity.mRootPath+ MainActivity.fileDirectory + adapterFileArray.values[position];
            Intent i = new Intent(adapterFileArray.activity, MoreOptionActivity.class);
            i.putExtra(MoreOptionActivity.RESULT_SONGNAME, songName);
            adapterFileArray.activity.startActivity(i);
            // Poll for the option chosen in MoreOptionActivity
            adapterFileArray.handler.postDelayed(adapterFileArray.pollRunnable, 0);

        }
        // Consumes every touch event, not only the release.
        return true;
    }
}

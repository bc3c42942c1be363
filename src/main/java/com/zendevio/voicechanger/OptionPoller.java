/*
 * Polls AdapterFileArray.state on the adapter's handler every 20 ms until an option screen sets
 * it, then runs the matching action on AdapterFileArray.song: delete and share go through the
 * adapter, and ringtone, notification and alarm through a new ManagerSound. It then sets the state
 * back to 0, so a later poll started by ImageTouchListener waits again.
 */
package com.zendevio.voicechanger;

class OptionPoller implements Runnable {
    final AdapterFileArray adapterFileArray;

    OptionPoller(AdapterFileArray adapterFileArray) {
        this.adapterFileArray = adapterFileArray;
    }

    @Override
    public void run() {
        // Keep polling until an option has been chosen, then act on it
        if (AdapterFileArray.state == 0) {
            adapterFileArray.handler.postDelayed(adapterFileArray.pollRunnable, 20);
        } else {
            // Removes any other pending pollRunnable so polling stops completely.
            adapterFileArray.handler.removeCallbacks(adapterFileArray.pollRunnable);
            if (AdapterFileArray.state == 1) {
                adapterFileArray.deleteSound();
            } else if (AdapterFileArray.state == 2) {
                adapterFileArray.shareSound();
            } else if (AdapterFileArray.state == 3) {
                ManagerSound managerSound = new ManagerSound(adapterFileArray.activity, AdapterFileArray.song);
                managerSound.SetSoundRingtone();
            } else if (AdapterFileArray.state == 4) {
                ManagerSound managerSound = new ManagerSound(adapterFileArray.activity, AdapterFileArray.song);
                managerSound.SetSoundNotification();
            } else {
                ManagerSound managerSound = new ManagerSound(adapterFileArray.activity, AdapterFileArray.song);
                managerSound.SetSoundAlarm();
            }
            // Back to 0 so the next poll waits for a fresh choice.
            AdapterFileArray.state = 0;
        }
    }
}

package org.fmod;

import android.content.Context;

/**
 * Stand-in for FMOD's Android audio device (FMOD can't be had here). The stand-in engine in
 * stubs/native has no audio output, so there is no device to set up.
 */
public class FMODAudioDevice {

    public static void init(Context context) {
    }
}

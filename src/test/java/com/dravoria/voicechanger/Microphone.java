package com.dravoria.voicechanger;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * A microphone that gives 16-bit mono samples at 44.1 kHz at the pace of a real one; byte i of
 * what it gives is sample(i).
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {
    public static final int BYTES_PER_SECOND = 44100 * 2;
    public volatile int given;

    public static byte sample(int index) {
        return (byte) (index * 7 + index / 512);
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        try {
            Thread.sleep(size * 1000L / BYTES_PER_SECOND);
        } catch (InterruptedException e) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            data[offset + i] = sample(given + i);
        }
        given += size;
        return size;
    }
}

/*
 * Records the microphone into outputFile along one of two paths chosen at construction. The
 * compressed path hands all the work to MediaRecorder. The uncompressed path truncates the file
 * and writes a 44-byte WAV header with a zero data size; after start(), a background thread
 * appends raw 16-bit mono 44.1 kHz PCM while counting the bytes. stop() joins that thread and
 * rewrites the header with the final size. Calls go setOutputFile, prepare, start, stop, release,
 * and prepare logs I/O failures instead of throwing them.
 */
package com.zendevio.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Records the microphone to the output file. The uncompressed recorder reads 16-bit mono PCM
 * through AudioRecord on its own thread and writes a WAV file, whose header sizes are right once
 * stop() returns. The compressed one leaves the work to MediaRecorder (AMR in a 3GP file).
 */
public class AudioRecorderExt implements Runnable {
    private static final String TAG = "AudioRecorderExt";
    private static final int SAMPLE_RATE = 44100;

    private final boolean compressed;
    private String outputFile;
    private MediaRecorder mediaRecorder;
    private AudioRecord audioRecord;
    private RandomAccessFile wavFile;
    private Thread thread;
    /**
     * Volatile because stop() clears it on the caller's thread while run() reads it on the
     * recording thread; it also makes stop() do nothing before start().
     */
    private volatile boolean recording;
    /**
     * Bytes of PCM written so far; only the recording thread writes it, and the join in stop()
     * makes its final value visible to writeHeader.
     */
    private int dataSize;

    private AudioRecorderExt(boolean compressed) {
        this.compressed = compressed;
    }

    public static AudioRecorderExt getInstanse(boolean compressed) {
        return new AudioRecorderExt(compressed);
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void prepare() {
        try {
            if (compressed) {
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setOutputFile(outputFile);
                mediaRecorder.prepare();
            } else {
                // The smallest buffer AudioRecord accepts for this format; run() reads in
                // 4096-byte chunks either way.
                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                wavFile = new RandomAccessFile(outputFile, "rw");
                // Truncates any earlier recording so no stale bytes remain past the new data.
                wavFile.setLength(0);
                dataSize = 0;
                // Leaves the file pointer at 44, so run() appends the samples directly after the
                // header.
                writeHeader();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot record to " + outputFile, e);
        }
    }

    public void start() {
        recording = true;
        if (compressed) {
            mediaRecorder.start();
        } else {
            audioRecord.startRecording();
            thread = new Thread(this, TAG);
            thread.start();
        }
    }

    /**
     * The recording thread: appends what the microphone gives until stop().
     */
    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (recording) {
                // Blocks until data comes; a zero count or a negative error code is skipped, and
                // the loop checks recording again.
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    wavFile.write(buffer, 0, read);
                    dataSize += read;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + outputFile, e);
        }
    }

    /**
     * Does nothing on a recorder that is not recording, so it may be called again.
     */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        if (compressed) {
            mediaRecorder.stop();
            return;
        }
        try {
            // Waits for the last chunk to be written, so dataSize is final and nothing moves the
            // file pointer after the header is rewritten at offset 0.
            thread.join();
            audioRecord.stop();
            writeHeader();
            wavFile.close();
        } catch (InterruptedException | IOException e) {
            Log.e(TAG, "cannot finish " + outputFile, e);
        }
    }

    public void release() {
        // Each released object is set to null, so a second call does nothing.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void writeHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + dataSize, which is the file length minus 8, and the byte rate is
        // 44100 × 2 = 88200 with a block align of 2; one second of audio (dataSize 88200) gives a
        // RIFF size of 88236 and a file of 88244 bytes.
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        wavFile.seek(0);
        wavFile.write(header.array());
    }
}

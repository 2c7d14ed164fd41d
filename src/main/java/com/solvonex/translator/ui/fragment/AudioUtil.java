/*
 * Captures microphone audio on a background thread into a shared in-memory PCM buffer and checks
 * each chunk's loudness to raise one silence event per take. startRecording opens the AudioRecord
 * and starts the reader thread. stopRecording clears the volatile flag, waits for the thread,
 * releases the recorder, then writes a header from wavHeader followed by the buffered bytes to a
 * file on external storage. The pcm buffer is locked on itself because the reader writes to it
 * while stopRecording copies it. Listeners are read only when the main-thread post runs, so a
 * listener set late still hears the event.
 */
package com.solvonex.translator.ui.fragment;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM. stopRecording writes the take to a WAV file and
 * hands it to the WavFileListener; the SilenceListener hears once when the input has stayed quiet
 * for SILENCE_MILLIS. Both are called on the main thread.
 */
public class AudioUtil {
    public static final int SAMPLE_RATE = 16000;
    /** Mean absolute amplitude below which a chunk counts as quiet. */
    public static final int SILENCE_LEVEL = 500;
    public static final int SILENCE_MILLIS = 2000;

    private static AudioUtil instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private WavFileListener wavListener;
    private SilenceListener silenceListener;
    /**
     * Volatile so the reader thread sees the false set by stopRecording and leaves its loop.
     */
    private volatile boolean recording;
    private Thread thread;
    private AudioRecord record;
    /**
     * Holds every byte of the current take. It is reset only at start, so it grows by 32,000 bytes
     * per second of recording.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    public interface WavFileListener {
        void onWavReady(File file);
    }

    public interface SilenceListener {
        void onSilence();
    }

    public static synchronized AudioUtil getInstance() {
        if (instance == null) {
            instance = new AudioUtil();
        }
        return instance;
    }

    public void setWavListener(WavFileListener listener) {
        this.wavListener = listener;
    }

    public void setSilenceListener(SilenceListener listener) {
        this.silenceListener = listener;
    }

    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Aims for ten reads a second: 16000 / 10 samples times 2 bytes gives 3200 bytes, unless
        // the platform minimum is larger.
        final int size = Math.max(min, SAMPLE_RATE / 10 * 2);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        pcm.reset();
        record.startRecording();
        recording = true;
        // The thread reads through this captured reference because stopRecording sets the record
        // field to null.
        final AudioRecord source = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[size];
                long quietSamples = 0;
                boolean silenceReported = false;
                while (recording) {
                    int n = source.read(buf, 0, buf.length);
                    // A read of zero, or a negative error code, stores nothing and the loop tries
                    // again while still recording.
                    if (n <= 0) {
                        continue;
                    }
                    synchronized (pcm) {
                        pcm.write(buf, 0, n);
                    }
                    // Any loud chunk resets the count, and n / 2 turns bytes into samples. With
                    // 3200-byte chunks, each quiet chunk adds 1600 samples, so 20 quiet chunks in
                    // a row reach 32000 samples, and 32000 * 1000 / 16000 = 2000 ms.
                    quietSamples = isQuiet(buf, n) ? quietSamples + n / 2 : 0;
                    // silenceReported is local to this run, so the event fires at most once per
                    // take, even if quiet returns after later noise.
                    if (!silenceReported && quietSamples * 1000 / SAMPLE_RATE >= SILENCE_MILLIS) {
                        silenceReported = true;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (silenceListener != null) {
                                    silenceListener.onSilence();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }

    /** Stops the take and hands its WAV file on; does nothing when not recording. */
    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Waits at most 2000 ms for the reader's last read before the recorder is stopped
            // underneath it.
            thread.join(2000);
        } catch (InterruptedException ignored) {
        }
        record.stop();
        record.release();
        record = null;
        byte[] data;
        synchronized (pcm) {
            data = pcm.toByteArray();
        }
        // Every take overwrites the same file name.
        final File file = new File(Environment.getExternalStorageDirectory(), "record.wav");
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(wavHeader(data.length));
            out.write(data);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listener is still handed the file after a write failure.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (wavListener != null) {
                    wavListener.onWavReady(file);
                }
            }
        });
    }

    /** True when the mean absolute amplitude of the 16-bit little-endian samples is below SILENCE_LEVEL. */
    static boolean isQuiet(byte[] buf, int length) {
        long sum = 0;
        int samples = length / 2;
        // i + 1 < length drops an odd trailing byte.
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked to unsigned and the high byte keeps its sign, so the short
            // cast yields the signed sample.
            sum += Math.abs((short) ((buf[i] & 0xff) | (buf[i + 1] << 8)));
        }
        // An empty chunk counts as quiet.
        return samples == 0 || sum / samples < SILENCE_LEVEL;
    }

    /** The 44-byte RIFF header of a 16 kHz mono 16-bit PCM file holding dataLength bytes. */
    static byte[] wavHeader(int dataLength) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF size is the 36 header bytes after this field plus the data; for example, 32000
        // data bytes give 32036.
        putInt(h, 4, 36 + dataLength);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        // Format 1 is PCM, followed by one channel.
        putShort(h, 20, 1);
        putShort(h, 22, 1);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align is 2 bytes per mono 16-bit frame, and bits per sample is 16.
        putShort(h, 32, 2);
        putShort(h, 34, 16);
        putAscii(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Writes the least significant byte first, as WAV requires little-endian order.
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}

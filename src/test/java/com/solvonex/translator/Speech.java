/*
 * pcm runs espeak-ng and then sox to turn words into raw 16-bit samples at 16 kHz mono. feed
 * installs a ShadowAudioRecord source that hands those bytes out in order, then only zeros, and
 * paces each read as a real microphone would. reads counts the reads since the last feed, so a
 * test can tell that recording actually polled the microphone. Both tools must be on the PATH.
 */
package com.solvonex.translator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.robolectric.shadows.ShadowAudioRecord;

/** The host's microphone: speech made with espeak-ng, fed to AudioRecord as 16 kHz mono PCM, then silence. */
public final class Speech {
    private Speech() {
    }

    /** The words spoken by espeak-ng as raw 16 kHz mono 16-bit PCM. */
    public static byte[] pcm(String words) throws Exception {
        File wav = File.createTempFile("say", ".wav");
        File raw = File.createTempFile("say", ".raw");
        try {
            // Uses the en-us voice at a rate of 130 and writes a WAV file.
            run("espeak-ng", "-v", "en-us", "-s", "130", "-w", wav.getPath(), words);
            // Converts to 16 kHz, one channel, 16-bit signed samples with no header, and pads 0.3
            // s of silence at the start and end.
            run("sox", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw", raw.getPath(), "pad", "0.3", "0.3");
            return java.nio.file.Files.readAllBytes(raw.toPath());
        } finally {
            wav.delete();
            raw.delete();
        }
    }

    /**
     * An atomic counter, because the recorder reads on its own thread while the test reads the
     * count. feed resets it.
     */
    private static final java.util.concurrent.atomic.AtomicInteger READS = new java.util.concurrent.atomic.AtomicInteger();

    /** How many times the microphone was read since the last feed. */
    public static int reads() {
        return READS.get();
    }

    /** The microphone plays these bytes once, then silence. */
    public static void feed(final byte[] pcm) {
        // A one-element array gives the anonymous source a mutable read position, and also serves
        // as its lock.
        final int[] at = {0};
        READS.set(0);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                READS.incrementAndGet();
                synchronized (at) {
                    // n is the number of speech bytes left, never negative; the rest of the buffer
                    // is zero-filled. Every read returns the full size, so after the speech the
                    // microphone delivers silence for as long as it is read.
                    int n = Math.min(size, Math.max(0, pcm.length - at[0]));
                    System.arraycopy(pcm, at[0], buffer, offset, n);
                    java.util.Arrays.fill(buffer, offset + n, offset + size, (byte) 0);
                    at[0] += n;
                }
                try {
                    // 16000 samples × 2 bytes is 32000 bytes per second, so a 3200-byte read
                    // sleeps 100 ms.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
    }

    private static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (InputStream in = p.getInputStream()) {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The merged output and error streams are drained so the tool cannot block on a full
            // pipe, and the contents are discarded.
            for (int n; (n = in.read(buf)) > 0; ) sink.write(buf, 0, n);
        }
        // A non-zero exit code fails with the tool's name.
        if (p.waitFor() != 0) throw new IllegalStateException(command[0] + " failed");
    }
}

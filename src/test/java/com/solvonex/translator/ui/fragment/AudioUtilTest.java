/*
 * Checks `AudioUtil`'s silence test and WAV header on hand-built little-endian 16-bit samples.
 */
package com.solvonex.translator.ui.fragment;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AudioUtilTest {

    private static byte[] samples(short... values) {
        // Two bytes per sample in little-endian order, the layout of 16-bit PCM.
        ByteBuffer b = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short v : values) b.putShort(v);
        return b.array();
    }

    @Test
    public void quietMeansAMeanAmplitudeBelowTheLevelWhateverTheSign() {
        assertTrue(AudioUtil.isQuiet(samples((short) 0, (short) 100, (short) -100), 6));
        assertFalse(AudioUtil.isQuiet(samples((short) 3000, (short) -3000), 4));
        // A single loud negative sample among zeros still counts as not quiet, so the sign of a
        // sample doesn't lower its weight.
        assertFalse(AudioUtil.isQuiet(samples((short) -20000, (short) 0, (short) 0), 6));
    }

    @Test
    public void headerDescribesSixteenKilohertzMonoSixteenBitPcm() {
        // 32000 data bytes is one second of audio at the header's byte rate of 16000 samples × 1
        // channel × 2 bytes.
        ByteBuffer h = ByteBuffer.wrap(AudioUtil.wavHeader(32000)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(h.array(), 0, 4));
        // The RIFF size field holds 36 header bytes after it plus the data, here 36 + 32000.
        assertEquals(36 + 32000, h.getInt(4));
        assertEquals("WAVEfmt ", new String(h.array(), 8, 8));
        // Format 1 marks uncompressed PCM; offset 22 holds the channel count, here mono.
        assertEquals(1, h.getShort(20));
        assertEquals(1, h.getShort(22));
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(h.array(), 36, 4));
        assertEquals(32000, h.getInt(40));
    }
}

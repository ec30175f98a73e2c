/*
 * Checks how SoundFile writes WAV audio by comparing its own outputs. A song is decoded once and
 * written whole, as a 20-frame slice and as an over-long tail. The slice's header and samples are
 * checked against the matching bytes of the whole file. A second test checks that a listener
 * returning false makes create give null.
 */
package com.ixtedex.slide.showBB5.helpers.soundFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

public class SoundFileTest {

    private static final String SONG = "src/main/assets/songs/song_1.mp3";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenRangeHoldsTheFramesAskedForAtTheSourceRate() throws Exception {
        SoundFile song = SoundFile.create(SONG, fraction -> true);
        File whole = folder.newFile("whole.wav");
        File part = folder.newFile("part.wav");
        File tail = folder.newFile("tail.wav");
        // Integer.MAX_VALUE / samplesPerFrame asks for more frames than the song holds, so the
        // whole decoded song is written.
        song.WriteWAVFile(whole, 0, Integer.MAX_VALUE / song.getSamplesPerFrame());
        song.WriteFile(part, 10, 20);

        ByteBuffer wholeWav = read(whole);
        ByteBuffer partWav = read(part);
        // These are the canonical WAV header offsets: 22 is channels, 24 sample rate, 34 bits per
        // sample and 40 data size, and samples start at byte 44.
        int channels = partWav.getShort(22);
        int frameBytes = song.getSamplesPerFrame() * channels * 2;
        assertEquals(song.getSampleRate(), partWav.getInt(24));
        assertEquals(16, partWav.getShort(34));
        assertEquals(20 * frameBytes, partWav.getInt(40));
        // Frames 10 to 29 of the whole file, that is bytes 44 + 10·frameBytes up to 44 +
        // 30·frameBytes, must equal the part's data.
        assertArrayEquals(Arrays.copyOfRange(wholeWav.array(), 44 + 10 * frameBytes, 44 + 30 * frameBytes),
                Arrays.copyOfRange(partWav.array(), 44, partWav.limit()));
        assertEquals(song.getSampleRate(), SoundFile.create(part.getPath(), fraction -> true).getSampleRate());

        int wholeFrames = wholeWav.getInt(40) / frameBytes;
        // This asks for 10 frames starting two before the end, so the data size must shrink to
        // what remains: whole size − (wholeFrames − 2)·frameBytes.
        song.WriteWAVFile(tail, wholeFrames - 2, 10);
        assertEquals(wholeWav.getInt(40) - (wholeFrames - 2) * frameBytes, read(tail).getInt(40));
    }

    @Test
    public void loadingStopsWhenTheListenerSaysSo() throws Exception {
        assertNull(SoundFile.create(SONG, fraction -> false));
    }

    private static ByteBuffer read(File file) throws Exception {
        return ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }
}

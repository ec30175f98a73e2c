/*
 * create drives an FFmpegFrameGrabber set to signed 16-bit output and copies each grabbed buffer
 * into one growing short array, reporting progress after each buffer. WriteWAVFile later cuts a
 * range of that array into a WAV with a 44-byte header. Callers pass positions in frames, which
 * the writers multiply by SAMPLES_PER_FRAME, and getSamplesPerFrame gives that factor.
 */
package com.ixtedex.slide.showBB5.helpers.soundFile;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A whole song decoded to interleaved 16-bit PCM. A frame is a block of SAMPLES_PER_FRAME samples
 * per channel; the last frame may be shorter.
 */
public class SoundFile {

    /**
     * At 44100 Hz one frame lasts about 23 ms.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private int mSampleRate;
    private int mChannels;
    /**
     * Channels are interleaved; the array can be longer than mNumSamples times mChannels, with
     * unused capacity at the end.
     */
    private short[] mSamples;
    // samples per channel
    private int mNumSamples;

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private SoundFile() {
    }

    /**
     * Returns null when the listener asks to stop, and throws when the file yields no audio.
     */
    public static SoundFile create(String path, ProgressListener progressListener) throws IOException {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        // Asking for AV_SAMPLE_FMT_S16 makes each grabbed buffer a ShortBuffer, which the cast
        // below relies on.
        grabber.setSampleFormat(avutil.AV_SAMPLE_FMT_S16);
        try {
            grabber.start();
            SoundFile soundFile = new SoundFile();
            soundFile.mSampleRate = grabber.getSampleRate();
            soundFile.mChannels = grabber.getAudioChannels();
            // Length in microseconds, which both the size estimate and the progress fraction
            // divide by.
            long length = grabber.getLengthInTime();

            // Sizes the array from the duration: a 3-minute stereo song at 44100 Hz gives 180 *
            // 44100 * 2 = 15,876,000 shorts; a length of 0 falls back to 1024.
            short[] samples = new short[(int) Math.max(SAMPLES_PER_FRAME, length * soundFile.mSampleRate / 1000000L * soundFile.mChannels)];
            int count = 0;
            Frame frame;
            while ((frame = grabber.grabSamples()) != null) {
                // S16 is a packed format, so samples[0] holds all channels interleaved.
                ShortBuffer buffer = (ShortBuffer) frame.samples[0];
                int size = buffer.remaining();
                if (count + size > samples.length) {
                    // The array at least doubles each time it grows, so a wrong length estimate
                    // costs few copies.
                    samples = Arrays.copyOf(samples, Math.max(samples.length * 2, count + size));
                }
                buffer.get(samples, count, size);
                count += size;

                // Capped at 1.0 because the last timestamps can run past the stated length; with
                // no known length it reports 0.
                double fraction = length > 0 ? Math.min(1.0, (double) grabber.getTimestamp() / length) : 0;
                // On a false answer, finally still stops and releases the grabber.
                if (!progressListener.reportProgress(fraction)) {
                    return null;
                }
            }
            if (count == 0) {
                throw new IOException("No audio samples in " + path);
            }
            soundFile.mSamples = samples;
            // The count is stored per channel: 2,000 interleaved stereo shorts give 1,000 samples.
            soundFile.mNumSamples = count / soundFile.mChannels;
            return soundFile;
        } finally {
            grabber.stop();
            grabber.release();
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * Writes the range as a WAV file, the format CropDialog names its output after.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        WriteWAVFile(outputFile, startFrame, numFrames);
    }

    /**
     * Writes the frames as 16-bit PCM WAV. A range running past the end stops at the last sample.
     */
    public void WriteWAVFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Both ends are clamped to mNumSamples: with 100,000 samples, frames 90 to 99 cover
        // samples 92,160 to 100,000 instead of 102,400.
        int startSample = Math.min(mNumSamples, startFrame * SAMPLES_PER_FRAME);
        int endSample = Math.min(mNumSamples, (startFrame + numFrames) * SAMPLES_PER_FRAME);
        int dataSize = (endSample - startSample) * mChannels * 2;

        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
        try {
            out.writeBytes("RIFF");
            // The RIFF size counts the bytes after this field: 4 for WAVE, 24 for the fmt chunk
            // and 8 for the data header (36 in all), plus the data.
            writeIntLE(out, 36 + dataSize);
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            // A 16-byte fmt body follows, with format tag 1 for uncompressed PCM.
            writeIntLE(out, 16);
            writeShortLE(out, 1);
            writeShortLE(out, mChannels);
            writeIntLE(out, mSampleRate);
            // Byte rate, then block align (bytes per sample across all channels), then bits per
            // sample.
            writeIntLE(out, mSampleRate * mChannels * 2);
            writeShortLE(out, mChannels * 2);
            writeShortLE(out, 16);
            out.writeBytes("data");
            writeIntLE(out, dataSize);
            // The loop runs over interleaved indexes, so the sample bounds are multiplied by
            // mChannels.
            for (int i = startSample * mChannels; i < endSample * mChannels; i++) {
                writeShortLE(out, mSamples[i]);
            }
        } finally {
            out.close();
        }
    }

    private static void writeIntLE(DataOutputStream out, int value) throws IOException {
        // WAV is little-endian while DataOutputStream writes big-endian, so the bytes are reversed
        // first.
        out.writeInt(Integer.reverseBytes(value));
    }

    private static void writeShortLE(DataOutputStream out, int value) throws IOException {
        out.writeShort(Short.reverseBytes((short) value));
    }
}

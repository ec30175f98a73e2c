/*
 * A lazily created singleton holds the chosen song and at most one MediaPlayer. setMusicFile only
 * records the song, and sound starts only in playSong, which builds, prepares and starts a new
 * looping player.
 */
package com.ixtedex.slide.showBB5.helpers;

import android.media.MediaPlayer;

import com.ixtedex.slide.showBB5.models.music.SlideShowMusicFile;

import java.io.IOException;

/**
 * The one player for the chosen background music. Every playSong starts the song from the
 * beginning, because the slideshow preview also restarts from its first slide.
 */
public class MusicController {
    private static MusicController myInstance;

    private MediaPlayer mMediaPlayer;
    private SlideShowMusicFile mMusicFile;

    public static MusicController getInstance() {
        if (myInstance == null) {
            myInstance = new MusicController();
        }

        return myInstance;
    }

    private MusicController() {
    }

    public void setMusicFile(SlideShowMusicFile musicFile) {
        mMusicFile = musicFile;
    }

    public void playSong() {
        // Releasing first makes a second call restart the song from zero rather than run two
        // players at once.
        releasePlayer();
        // With no song, or a song without a path, any sound stops and nothing new starts.
        if (mMusicFile == null || mMusicFile.path == null) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mMusicFile.path);
            // Looping keeps the music going through a slideshow longer than the song.
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // The player that failed is released, so pauseMusic and later calls find none.
            releasePlayer();
        }
    }

    public void pauseMusic() {
        // Pausing keeps the player, but nothing here resumes it; only playSong starts sound again,
        // from the beginning.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}

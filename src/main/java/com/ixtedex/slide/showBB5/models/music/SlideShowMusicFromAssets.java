/*
 * Adds a nameInAsset string to the track fields inherited from SlideShowMusicFile.
 */
package com.ixtedex.slide.showBB5.models.music;

public class SlideShowMusicFromAssets extends SlideShowMusicFile {
    public String nameInAsset;
}

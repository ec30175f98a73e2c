package com.ixtedex.slide.showBB5.models.music;

/**
 * Music entry that adds nameInAsset to the inherited file fields.
 */
public class SlideShowSlideShowMusicFromAssets extends SlideShowMusicFile {
    public String nameInAsset;
}

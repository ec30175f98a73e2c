/*
 * Adds an originalPath string to the track fields inherited from SlideShowMusicFile.
 */
package com.ixtedex.slide.showBB5.models.music;

public class SlideShowCroppedMusic extends SlideShowMusicFile {
    public String originalPath;
}

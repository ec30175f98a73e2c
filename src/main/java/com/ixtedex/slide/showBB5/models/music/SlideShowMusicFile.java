/*
 * Plain public-field holder for a track's path, name, desc, artist and duration, with no
 * behaviour.
 */
package com.ixtedex.slide.showBB5.models.music;

public class SlideShowMusicFile {
    public String path;
    public String name;
    public String desc;
    public String artist;
    public long duration;
}

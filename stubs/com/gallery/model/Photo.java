/*
 * Stand-in for the photo grid component com.gallery (outside component, not served): a small
 * working replacement that shows the image files in the shared Pictures and DCIM folders in a
 * grid and hands a tapped photo to the hosting activity.
 */
package com.gallery.model;

import android.net.Uri;

public class Photo {

    private long id;
    private int itemType;
    private Uri uri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}

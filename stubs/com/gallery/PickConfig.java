/*
 * Stand-in for the photo grid component com.gallery (outside component, not served): a small
 * working replacement that shows the image files in the shared Pictures and DCIM folders in a
 * grid and hands a tapped photo to the hosting activity.
 */
package com.gallery;

public class PickConfig {

    public static final int MODE_MULTIP_PICK = 2;
}

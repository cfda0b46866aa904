/*
 * Stand-in for the HorizontalImageScroller library's ImageToLoad, which no registry serves. The
 * first commit's OnImageLoadedListener names it; nothing calls a member of it.
 */
package com.twotoasters.android.horizontalimagescroller.image;

public class ImageToLoad {
}

/*
 * Callbacks reporting whether loading the image for an ImageToLoad succeeded or failed.
 */
package com.twotoasters.android.horizontalimagescroller.image;

public interface OnImageLoadedListener {
    public abstract void onImageLoaded(ImageToLoad forImageAt);
    public abstract void onLoadFailure(ImageToLoad forImageAt);
}

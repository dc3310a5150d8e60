/*
 * Contract for image sources: a Bitmap from a Context, a key, and a cache flag.
 */
package com.weldelio.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    public Bitmap getBitmap(Context context);
    
    public String getImageKey();
    
    public boolean isFromCache();
}

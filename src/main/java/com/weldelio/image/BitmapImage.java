/*
 * Wraps a Bitmap already in memory as a SmartImage, with no image key and never marked as cached.
 */
package com.weldelio.image;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapImage implements SmartImage {
    private Bitmap bitmap;

    public BitmapImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        return bitmap;
    }

	@Override
	public String getImageKey() {
		return null;
	}

	@Override
	public boolean isFromCache() {
		return false;
	}
}

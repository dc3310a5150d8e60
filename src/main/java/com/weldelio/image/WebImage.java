/*
 * Wraps an image URL; getBitmap fetches it through AsyncImageLoader without scaling and blocks
 * while doing so.
 */
package com.weldelio.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.weldelio.util.AsyncImageLoader;

/**
 * An image at a URL. The constructor only keeps the URL; getBitmap downloads it through the
 * disk cache of AsyncImageLoader, so it must run off the UI thread.
 */
public class WebImage implements SmartImage {
    private String url;

    public WebImage(String url) {
        this.url = url;
    }

    /**
     * Returns null for a null or empty URL and when the image cannot be loaded.
     */
    @Override
    public Bitmap getBitmap(Context context) {
        // The loader is skipped entirely for a null or empty URL.
        if (url == null || url.length() == 0) {
            return null;
        }
        return AsyncImageLoader.loadImageFromUrlNOScal(context, url);
    }

	@Override
	public String getImageKey() {
		// The URL itself is the image key.
		return url;
	}

	@Override
	public boolean isFromCache() {
		return false;
	}
}

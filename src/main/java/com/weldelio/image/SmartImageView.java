/*
 * An ImageView that shows an optional fallback resource at once and then a SmartImage's bitmap
 * produced on a worker pool shared by all instances. Each setImage call takes a new request
 * number, and the result posted back to the main thread is applied only if no later call has been
 * made since.
 */
package com.weldelio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a fallback resource and then the bitmap of a SmartImage, loaded on a
 * small shared pool of worker threads. Views in lists are rebound, so only the result of the
 * latest setImage call is shown.
 */
public class SmartImageView extends ImageView {
    private static final int LOADING_THREADS = 4;
    /**
     * Static, so at most four loads run at once across every view; further ones wait in the pool's
     * queue.
     */
    private static ExecutorService threadPool = Executors.newFixedThreadPool(LOADING_THREADS);
    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    // Raised by every setImage call; a finished load is shown only if it still matches.
    private int requestId = 0;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows fallbackResource (if not null) right away, then the loaded bitmap. A null bitmap
     * keeps the fallback.
     */
    public void setImage(final SmartImage image, final Integer fallbackResource) {
        // Example: calls A then B get ids 1 and 2; if A's load finishes after B was made, 1 != 2
        // and A's bitmap is dropped.
        final int id = ++requestId;
        if (fallbackResource != null) {
            setImageResource(fallbackResource);
        }
        // Captured on the calling thread so the worker does not call view methods itself.
        final Context context = getContext();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(context);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through uiHandler, so setImageBitmap is never
                        // called from a worker.
                        if (id == requestId && bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}

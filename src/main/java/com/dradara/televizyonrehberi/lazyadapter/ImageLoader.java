/*
 * DisplayImage shows a cached picture at once, or blanks the view and queues a download. A worker
 * fetches and decodes the picture, stores it in the cache and posts it to the main thread, where
 * the view's tag decides whether it is shown.
 */
package com.dradara.televizyonrehberi.lazyadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads program pictures off the UI thread and keeps them in a memory cache shared by all
 * loaders. A view whose tag names another URL by the time the picture arrives is left alone, so
 * recycled rows keep the picture of the row they now show.
 */
public class ImageLoader {

    /**
     * Synchronized because pool threads write to it while the UI thread reads from it.
     */
    private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * At most three downloads run at a time, and later ones wait in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
        // Setting null blanks a recycled view, so it does not show another row's picture while
        // this one loads.
        imageView.setImageBitmap(cached);
        // A null or empty URL leaves the view blank and starts no download.
        if (cached != null || TextUtils.isEmpty(url)) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(url);
                // A failed download caches nothing, so a later call for the same URL tries again.
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = imageView.getTag();
                        // A view with no tag always takes the picture.
                        if (tag == null || url.equals(tag)) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            try (InputStream inputStream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

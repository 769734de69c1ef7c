package com.huawei.draleria.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.LruCache;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one art bitmap off the main thread, puts it into the given cache and tells the listener on
 * the main thread. An http(s) url is downloaded; any other url is opened through the content
 * resolver (content:, file: and android.resource: uris).
 *
 */
public class BitmapFetchTask extends AsyncTask<Void, Void, Bitmap> {
    private static final String TAG = "BitmapFetchTask ";

    private static final int TIMEOUT_MILLIS = 10000;

    private final String artUrl;

    private final int artsCacheFlag;

    private final LruCache<String, Bitmap> cache;

    private final BitmapManager.FetchListener listener;

    /**
     * 构造方法
     *
     * @param artUrl art url
     * @param artsCacheFlag caching type
     * @param cache cache that receives the bitmap
     * @param listener listener for the result
     */
    public BitmapFetchTask(String artUrl, int artsCacheFlag, LruCache<String, Bitmap> cache,
            BitmapManager.FetchListener listener) {
        this.artUrl = artUrl;
        this.artsCacheFlag = artsCacheFlag;
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try (InputStream input = openStream()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException | SecurityException e) {
            DraleRiaLog.error(TAG, "fetch failed, cache flag " + artsCacheFlag);
            return null;
        }
    }

    private InputStream openStream() throws IOException {
        if (artUrl.startsWith("http://") || artUrl.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(artUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            return connection.getInputStream();
        }
        InputStream input = CarApplication.getAppContext().getContentResolver().openInputStream(Uri.parse(artUrl));
        if (input == null) {
            throw new IOException("no stream");
        }
        return input;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            listener.onError(artUrl, "decode bitmap failed");
            return;
        }
        cache.put(artUrl, bitmap);
        listener.onFetched(artUrl, bitmap);
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        listener.onCancel(artUrl);
    }
}

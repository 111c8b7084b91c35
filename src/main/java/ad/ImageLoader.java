/*
 * Loads images by url into ImageViews. A cache hit is shown at once; otherwise the view shows the
 * loading drawable while one of three worker threads downloads and decodes the image, and the
 * result is posted back to the main thread. The view's tag records the url it last asked for, so a
 * late result for a reused view is cached but not shown. The cache is touched only on the main
 * thread, in loadImage and in the posted result.
 */
package ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread into a memory cache. A view gets the image only while it
 * still asks for that url, since list views reuse their item views.
 */
public class ImageLoader {
    private final Drawable loading;
    private final Drawable failed;
    private final Handler  mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService      executor = Executors.newFixedThreadPool(3);
    /**
     * The cache budget is an eighth of the heap limit, counted in bitmap bytes. With a 256 MB
     * limit that is 32 MB, and the least recently used bitmaps are evicted beyond it.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }
    };

    public ImageLoader(Context context, Drawable loading, Drawable failed)
    {
        this.loading = loading;
        this.failed = failed;
    }

    public void loadImage(final String url, final ImageView view)
    {
        // The tag is set before the cache check, so even a cache hit overrides a download still
        // running for an earlier url of this view.
        view.setTag(url);
        final Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(loading);
        executor.execute(new Runnable() {
            @Override
            public void run()
            {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // A failed download is not cached, so the next request for the url tries
                        // again.
                        if (bitmap != null)
                            cache.put(url, bitmap);
                        if (!url.equals(view.getTag()))
                            return;
                        if (bitmap != null)
                            view.setImageBitmap(bitmap);
                        else
                            view.setImageDrawable(failed);
                    }
                });
            }
        });
    }

    private Bitmap download(String url)
    {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts of 5 s to connect and 10 s to read bound how long a worker thread stays
            // busy. Any failure, including a stream that does not decode, yields null and the
            // failed drawable.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            if (Util.DEBUG)
                e.printStackTrace();
            return null;
        }
    }
}

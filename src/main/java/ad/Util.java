/*
 * Small helpers shared by the ad code: dp to pixel conversion, an empty-string test, reading
 * assets as text or as drawables, and a main-thread timer.
 */
package ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
    /** Debug builds log more and always show the welcome screen. */
    public static final boolean DEBUG = false;

    public static int dpiToPixels(Context context, int dp)
    {
        // Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** Shows the asset at that path in the view; the view is left as it is when it cannot be read. */
    public static void setImageViewDrawableFromAsset(Context context, ImageView view, String path)
    {
        try (InputStream is = context.getAssets().open(path)) {
            view.setImageDrawable(Drawable.createFromStream(is, path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readAsset(Context context, String path) throws IOException
    {
        try (InputStream is = context.getAssets().open(path)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at the end of the stream. The bytes are decoded
            // as UTF-8 only after all of them are read, so a multi-byte character split across two
            // buffers stays intact.
            for (int n; (n = is.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    /**
     * Runs the task on the main thread after ms milliseconds. The returned handler holds it as
     * message 0, so removeMessages(0) cancels it and hasMessages(0) tells whether it is pending.
     */
    public static Handler setTimeout(long ms, final Runnable task)
    {
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
                // Only message 0 runs the task. Each call makes its own handler, so cancelling one
                // timeout leaves the others pending.
                if (msg.what == 0)
                    task.run();
            }
        };
        handler.sendEmptyMessageDelayed(0, ms);
        return handler;
    }
}

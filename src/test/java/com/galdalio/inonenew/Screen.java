/*
 * Collects the texts a view tree shows, depth first in child order. A view that is not VISIBLE is
 * skipped along with its whole subtree. When a TextView's text is empty, the view is drawn onto a
 * canvas and the strings recorded by Robolectric's legacy canvas shadow are used instead. find
 * walks the tree in the same order and returns the first leaf whose collected texts contain the
 * string.
 */
package com.galdalio.inonenew;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLegacyCanvas;

/** The texts that a view tree shows, in order; a text view that draws its text itself included. */
public final class Screen {
    private Screen() {
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The view that shows that text, searched like texts(). */
    public static View find(View root, String text) {
        // Hidden views and everything below them never match, just as collect skips them.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            // A group is never returned itself, only a leaf below it, so callers climb to a
            // clickable parent or to a list item on their own.
            return null;
        }
        // Matching needs exact equality with one collected text; part of a text does not match.
        return texts(root).contains(text) ? root : null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                texts.add(text.toString());
            } else {
                // The bitmap only needs a non-zero size, because the shadow canvas records
                // drawText calls rather than judging pixels.
                Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
                view.draw(canvas);
                // This cast holds only under Robolectric's legacy graphics shadows.
                ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
                for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
                    // Draws of empty strings are left out, so spacing draws do not show up as
                    // texts.
                    if (!shadow.getDrawnTextEvent(i).text.isEmpty()) {
                        texts.add(shadow.getDrawnTextEvent(i).text);
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

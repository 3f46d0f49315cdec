// Stand-in for the design support library's Snackbar: a message bar added over the
// bottom of the screen by show() and taken away by dismiss().
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Snackbar {

    public static final int LENGTH_INDEFINITE = -2;

    private final FrameLayout container;
    private final TextView bar;

    private Snackbar(FrameLayout container, TextView bar) {
        this.container = container;
        this.bar = bar;
    }

    /**
     * duration is ignored, so the bar stays until dismiss(); the design library hides a timed
     * Snackbar on its own.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        TextView bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setPadding(24, 24, 24, 24);
        return new Snackbar(findContainer(view), bar);
    }

    private static FrameLayout findContainer(View view) {
        FrameLayout fallback = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    return (FrameLayout) current;
                }
                if (fallback == null) {
                    fallback = (FrameLayout) current;
                }
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        // With no FrameLayout found, this stub gives null and show() does nothing, whereas the
        // library's make throws IllegalArgumentException.
        return fallback;
    }

    public void show() {
        if (container != null && bar.getParent() == null) {
            container.addView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }

    public void dismiss() {
        ViewParent parent = bar.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bar);
        }
    }
}

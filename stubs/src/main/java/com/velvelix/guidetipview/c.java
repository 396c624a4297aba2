// Stand-in for the guide-tip library (com.velvelix.guidetipview; not served by any registry here),
// written from its one caller, HabitCardAdapter, under the names that caller uses.
// c: the builder. new c(activity, target), options, then a() builds the guide (b).
package com.velvelix.guidetipview;

import android.app.Activity;
import android.view.View;

public class c {
    final Activity activity;
    final View target;

    d dismissType = d.AUTO_DISMISS;
    View tipView;
    int tipDistance;
    boolean tipBelow = true;
    int highlightPadding;
    int highlightCorner;
    int maskAlpha = 180;
    boolean outsideTouchable;
    boolean fade;
    boolean ovalHighlight;
    boolean highlightOutline;
    a_2 listener;

    /** Guide over activity's window with target highlighted. */
    public c(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    /** How the user dismisses the guide. */
    public c a(d dismissType) {
        this.dismissType = dismissType;
        return this;
    }

    /** The tip view, shown beside the highlight at distance px from it. */
    public c a(int distance, View tipView) {
        this.tipDistance = distance;
        this.tipView = tipView;
        return this;
    }

    /** Tip below the highlight (true) or above it (false); the other side when that one has no room. */
    public c a(boolean tipBelow) {
        this.tipBelow = tipBelow;
        return this;
    }

    /** Padding in px added around the target's bounds to make the highlight. */
    public c a(int highlightPadding) {
        this.highlightPadding = highlightPadding;
        return this;
    }

    /** The dismiss listener. */
    public c a(a_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Alpha (0..255) of the dark mask around the highlight. */
    public c b(int maskAlpha) {
        this.maskAlpha = Math.max(0, Math.min(255, maskAlpha));
        return this;
    }

    /** When true, touches outside the highlight go through to the screen below the guide. */
    public c b(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** Corner radius in px of the highlight. */
    public c c(int highlightCorner) {
        this.highlightCorner = highlightCorner;
        return this;
    }

    /** Fade the guide in when shown and out when dismissed. */
    public c c(boolean fade) {
        this.fade = fade;
        return this;
    }

    /** Draw the highlight as an oval instead of a rounded rectangle. */
    public c d(boolean ovalHighlight) {
        this.ovalHighlight = ovalHighlight;
        return this;
    }

    /** Draw a thin white outline around the highlight. */
    public c e(boolean highlightOutline) {
        this.highlightOutline = highlightOutline;
        return this;
    }

    /** Builds the guide; it shows on b.a() or b.a(delayMillis). */
    public b a() {
        return new b(this);
    }
}

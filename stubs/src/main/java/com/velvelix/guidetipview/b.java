// Stand-in for the guide-tip library (com.velvelix.guidetipview; not served by any registry here),
// written from its one caller, HabitCardAdapter, under the names that caller uses.
// b: the built guide. a() / a(delayMillis) show it over the activity (a dark mask with the target
// cut out as the highlight, the tip view beside it); a(type) dismisses it, as does the user's tap
// that the dismiss type allows; the listener is told once.
package com.velvelix.guidetipview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class b {
    private final c options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            a();
        }
    };
    private GuideLayout layout;
    private boolean dismissed;

    b(c options) {
        this.options = options;
    }

    /** Shows the guide now. Does nothing when it is already showing or was dismissed. */
    public void a() {
        handler.removeCallbacks(showTask);
        if (layout != null || dismissed) return;
        if (options.activity.isFinishing()) return;
        ViewGroup decor = (ViewGroup) options.activity.getWindow().getDecorView();
        layout = new GuideLayout(options.activity, this);
        if (options.tipView != null) {
            ViewParent oldParent = options.tipView.getParent();
            if (oldParent instanceof ViewGroup) ((ViewGroup) oldParent).removeView(options.tipView);
            layout.addView(options.tipView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        decor.addView(layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (options.fade) {
            layout.setAlpha(0f);
            layout.animate().alpha(1f).setDuration(200).start();
        }
    }

    /** Shows the guide after delayMillis (at once when 0 or less). */
    public void a(long delayMillis) {
        if (delayMillis <= 0) {
            a();
        } else {
            handler.postDelayed(showTask, delayMillis);
        }
    }

    /**
     * Dismisses the guide and tells the listener, once. type is the reason; null (a dismiss from
     * code) reports the guide's configured dismiss type.
     */
    public void a(d type) {
        handler.removeCallbacks(showTask);
        if (dismissed) return;
        dismissed = true;
        final GuideLayout shown = layout;
        layout = null;
        if (shown != null) {
            if (options.fade) {
                shown.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeFromParent(shown);
                    }
                }).start();
            } else {
                removeFromParent(shown);
            }
        }
        if (options.listener != null) {
            options.listener.a(type != null ? type : options.dismissType);
        }
    }

    private static void removeFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
    }

    /** The view laid over the activity: the mask, the highlight and the tip view. */
    public static class GuideLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final b guide;
        private final c options;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF highlight = new RectF();
        private final RectF laidOutHighlight = new RectF();
        private final int[] targetLoc = new int[2];
        private final int[] ownLoc = new int[2];
        private boolean downInHighlight;

        GuideLayout(Context context, b guide) {
            super(context);
            this.guide = guide;
            this.options = guide.options;
            setWillNotDraw(false);
            setClickable(true);
            maskPaint.setColor(Color.argb(options.maskAlpha, 0, 0, 0));
            maskPaint.setStyle(Paint.Style.FILL);
            outlinePaint.setColor(Color.WHITE);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
        }

        private void computeHighlight() {
            View target = options.target;
            if (target == null) {
                highlight.setEmpty();
                return;
            }
            target.getLocationInWindow(targetLoc);
            getLocationInWindow(ownLoc);
            float left = targetLoc[0] - ownLoc[0] - options.highlightPadding;
            float top = targetLoc[1] - ownLoc[1] - options.highlightPadding;
            highlight.set(left, top,
                    left + target.getWidth() + 2 * options.highlightPadding,
                    top + target.getHeight() + 2 * options.highlightPadding);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            super.onDetachedFromWindow();
        }

        /** The target may move after the guide is shown: follow it. */
        @Override
        public void onGlobalLayout() {
            computeHighlight();
            if (!highlight.equals(laidOutHighlight)) {
                requestLayout();
                invalidate();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            computeHighlight();
            laidOutHighlight.set(highlight);
            View tip = options.tipView;
            if (tip == null || tip.getParent() != this) return;
            int width = right - left;
            int height = bottom - top;
            int tipW = tip.getMeasuredWidth();
            int tipH = tip.getMeasuredHeight();
            int tipLeft = Math.round(highlight.centerX() - tipW / 2f);
            tipLeft = Math.max(0, Math.min(tipLeft, width - tipW));
            int below = Math.round(highlight.bottom) + options.tipDistance;
            int above = Math.round(highlight.top) - options.tipDistance - tipH;
            int tipTop;
            if (options.tipBelow) {
                tipTop = (below + tipH <= height || above < 0) ? below : above;
            } else {
                tipTop = (above >= 0 || below + tipH > height) ? above : below;
            }
            tip.layout(tipLeft, tipTop, tipLeft + tipW, tipTop + tipH);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            computeHighlight();
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!highlight.isEmpty()) {
                if (options.ovalHighlight) {
                    path.addOval(highlight, Path.Direction.CW);
                } else {
                    path.addRoundRect(highlight, options.highlightCorner, options.highlightCorner, Path.Direction.CW);
                }
            }
            canvas.drawPath(path, maskPaint);
            if (options.highlightOutline && !highlight.isEmpty()) {
                if (options.ovalHighlight) {
                    canvas.drawOval(highlight, outlinePaint);
                } else {
                    canvas.drawRoundRect(highlight, options.highlightCorner, options.highlightCorner, outlinePaint);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            computeHighlight();
            boolean inHighlight = highlight.contains(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (options.outsideTouchable && !inHighlight) return false;
                    downInHighlight = inHighlight;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (options.dismissType == d.AUTO_DISMISS) {
                        guide.a(d.AUTO_DISMISS);
                    } else if (options.dismissType == d.DISMISS_IN_HIGH_LIGHT_AREA
                            && inHighlight && downInHighlight) {
                        guide.a(d.DISMISS_IN_HIGH_LIGHT_AREA);
                    }
                    downInHighlight = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    downInHighlight = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}

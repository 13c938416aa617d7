/*
 * Small working replacement for the SlidingMenu library (not served): a frame that holds the
 * content, a menu and, in LEFT_RIGHT mode, a secondary menu on the right. showMenu,
 * showSecondaryMenu, showContent and toggle slide the menus in and out over the content; the
 * isMenuShowing calls report the state.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;
    private static final long SLIDE_MILLIS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout contentFrame;
    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private int mode = LEFT;
    private int state = SHOWING_CONTENT;
    private int behindOffset;
    private int behindOffsetSecond;
    private boolean slidingEnabled = true;
    // Kept for the callers; the app only sets TOUCHMODE_NONE (2), so no swipe gesture is handled.
    private int touchModeAbove;
    private boolean fadeEnabled = true;
    private float fadeDegree;
    private OnOpenListener onOpenListener;
    private OnOpenListener secondaryOnOpenListener;
    private OnClosedListener onClosedListener;
    private int laidOutMenuWidth = -1;
    private int laidOutSecondaryWidth = -1;

    public SlidingMenu(Context context) {
        super(context);
        contentFrame = new FrameLayout(context);
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(menuFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(secondaryFrame, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // Menus stay above the content so that they slide over it.
        menuFrame.setVisibility(View.INVISIBLE);
        secondaryFrame.setVisibility(View.INVISIBLE);
        menuFrame.setClickable(true);
        secondaryFrame.setClickable(true);
    }

    public void setContent(View view) {
        setChild(contentFrame, view);
    }

    public void setMenu(View view) {
        setChild(menuFrame, view);
    }

    public void setSecondaryMenu(View view) {
        setChild(secondaryFrame, view);
    }

    private static void setChild(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT && mode != RIGHT && mode != LEFT_RIGHT) {
            // The library throws IllegalStateException for a mode other than LEFT, RIGHT or
            // LEFT_RIGHT; this stub throws IllegalArgumentException instead.
            throw new IllegalArgumentException("mode must be LEFT, RIGHT or LEFT_RIGHT");
        }
        this.mode = mode;
        ((LayoutParams) menuFrame.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        if (state == SHOWING_SECONDARY && mode != LEFT_RIGHT) {
            state = SHOWING_CONTENT;
        }
        requestLayout();
        applyState(false);
    }

    /** The width of content left visible beside the open menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    /** The width of content left visible beside the open secondary menu. */
    public void setBehindOffsetSecond(int offset) {
        behindOffsetSecond = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        // Out-of-range degrees are clamped to 0..1 here, where the library throws
        // IllegalStateException for a degree below 0 or above 1.
        fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        invalidate();
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** While disabled, the menus do not open. */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return state != SHOWING_CONTENT;
    }

    public boolean isSecondaryMenuShowing() {
        return state == SHOWING_SECONDARY;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        setState(SHOWING_MENU, animate);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode == LEFT_RIGHT) {
            setState(SHOWING_SECONDARY, animate);
        }
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        setState(SHOWING_CONTENT, animate);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void setState(int newState, boolean animate) {
        if (newState == state || (newState != SHOWING_CONTENT && !slidingEnabled)) {
            return;
        }
        int oldState = state;
        state = newState;
        applyState(animate);
        if (newState == SHOWING_MENU && onOpenListener != null) {
            onOpenListener.onOpen();
        } else if (newState == SHOWING_SECONDARY && secondaryOnOpenListener != null) {
            secondaryOnOpenListener.onOpen();
        } else if (newState == SHOWING_CONTENT && oldState != SHOWING_CONTENT && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private void applyState(boolean animate) {
        // Only the menu frames move in this stub while the content stays put; in the library the
        // content view slides aside to reveal the menu behind it.
        slide(menuFrame, state == SHOWING_MENU,
                mode == RIGHT ? menuFrame.getWidth() : -menuFrame.getWidth(), animate);
        slide(secondaryFrame, state == SHOWING_SECONDARY, secondaryFrame.getWidth(), animate);
        invalidate();
    }

    private void slide(final View frame, final boolean show, float hiddenX, boolean animate) {
        frame.animate().cancel();
        float targetX = show ? 0f : hiddenX;
        if (show) {
            frame.setVisibility(View.VISIBLE);
        }
        if (animate && isAttachedToWindow() && getWidth() > 0 && frame.getTranslationX() != targetX) {
            frame.animate().translationX(targetX).setDuration(SLIDE_MILLIS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!show) {
                        frame.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            frame.setTranslationX(targetX);
            frame.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        menuFrame.getLayoutParams().width = Math.max(0, width - behindOffset);
        secondaryFrame.getLayoutParams().width = Math.max(0, width - behindOffsetSecond);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Menu widths are known only now; place the menus again when they change.
        if (menuFrame.getWidth() != laidOutMenuWidth || secondaryFrame.getWidth() != laidOutSecondaryWidth) {
            laidOutMenuWidth = menuFrame.getWidth();
            laidOutSecondaryWidth = secondaryFrame.getWidth();
            applyState(false);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more = super.drawChild(canvas, child, drawingTime);
        // The stub dims the content with a fixed alpha while a menu is open; the library instead
        // fades the menu itself, darker the less it is open.
        if (child == contentFrame && fadeEnabled && fadeDegree > 0f && state != SHOWING_CONTENT) {
            // Dims the content under the open menu.
            canvas.drawColor(Color.argb((int) (fadeDegree * 255), 0, 0, 0));
        }
        return more;
    }
}

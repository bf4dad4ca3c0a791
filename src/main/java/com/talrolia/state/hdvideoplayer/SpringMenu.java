package com.talrolia.state.hdvideoplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * A side menu that takes the activity's content into itself and slides the given layout in over
 * it on a rebound spring. While the menu is closed every touch goes on to the content; while it is
 * open a tap outside the menu closes it. Built again in the same activity, it holds the earlier
 * menu as its content.
 */
public class SpringMenu extends FrameLayout {

    private final View mContent;
    private final View mMenuView;
    private final Spring mSpring;
    private MenuListener mMenuListener;
    private boolean mOpened, mFadeEnable;
    private float mDragOffset;

    public SpringMenu(Activity activity, int layoutId) {
        super(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeView(mContent);
        addView(mContent);
        mMenuView = LayoutInflater.from(activity).inflate(layoutId, this, false);
        mMenuView.setVisibility(INVISIBLE);
        addView(mMenuView);
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSpring = SpringSystem.create().createSpring().addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float progress = (float) spring.getCurrentValue();
                mMenuView.setTranslationX((progress - 1) * mMenuView.getWidth());
                // The content moves aside by the drag offset, a share of the menu's width.
                mContent.setTranslationX(progress * mDragOffset * mMenuView.getWidth());
                if (mFadeEnable)
                    mContent.setAlpha(1 - progress / 2);
                if (mMenuListener != null)
                    mMenuListener.onProgressUpdate(progress, spring.isAtRest());
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (!mOpened)
                    mMenuView.setVisibility(INVISIBLE);
            }
        });
    }

    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    public void setFadeEnable(boolean fadeEnable) {
        mFadeEnable = fadeEnable;
    }

    public void setChildSpringConfig(SpringConfig config) {
        mSpring.setSpringConfig(config);
    }

    public void setDragOffset(float dragOffset) {
        mDragOffset = dragOffset;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openMenu() {
        mOpened = true;
        mMenuView.setVisibility(VISIBLE);
        mSpring.setEndValue(1);
        if (mMenuListener != null)
            mMenuListener.onMenuOpen();
    }

    public void closeMenu() {
        mOpened = false;
        mSpring.setEndValue(0);
        if (mMenuListener != null)
            mMenuListener.onMenuClose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOpened && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() > mMenuView.getRight() + mMenuView.getTranslationX()) {
            closeMenu();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}

// Small replacement for the expanding-toolbar library's widget (not served by a registry),
// written from the app's calls. A Toolbar holds, at its end, the content view (hidden), a cancel
// icon (hidden) and an expand icon. The expand icon shows the content and the cancel icon and
// calls onToolbarExpanded; the cancel icon calls onCancelIconClicked; collapse() hides them again
// and calls onToolbarCollapsed.
package com.yalantis.jellytoolbar.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.yalantis.jellytoolbar.listener.JellyListener;

public class JellyToolbar extends FrameLayout {

    private final Toolbar mToolbar;
    private final FrameLayout mContentLayout;
    private final ImageButton mCancelIcon;
    private final ImageButton mExpandIcon;
    private JellyListener mJellyListener;

    /**
     * The attributes go only to FrameLayout, so unlike the library widget, no colors or icons are
     * read from them, and both icons are fixed platform drawables.
     */
    public JellyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mToolbar = new Toolbar(context);
        addView(mToolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout end = new LinearLayout(context);
        end.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        mToolbar.addView(end, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentLayout = new FrameLayout(context);
        mContentLayout.setVisibility(GONE);
        end.addView(mContentLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mCancelIcon = addIcon(end, android.R.drawable.ic_menu_close_clear_cancel, "cancel");
        mCancelIcon.setVisibility(GONE);
        mExpandIcon = addIcon(end, android.R.drawable.ic_menu_edit, "expand");

        mExpandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(true);
                if (mJellyListener != null) {
                    mJellyListener.onToolbarExpanded();
                }
            }
        });
        mCancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mJellyListener != null) {
                    mJellyListener.onCancelIconClicked();
                }
            }
        });
    }

    private ImageButton addIcon(LinearLayout parent, int drawable, String description) {
        ImageButton icon = new ImageButton(getContext());
        icon.setImageResource(drawable);
        icon.setBackgroundColor(0);
        icon.setContentDescription(description);
        parent.addView(icon);
        return icon;
    }

    /**
     * Visibility changes at once here, and the listener hears about it straight away, whereas the
     * library widget animates its jelly expansion and collapse.
     */
    private void show(boolean expanded) {
        mContentLayout.setVisibility(expanded ? VISIBLE : GONE);
        mCancelIcon.setVisibility(expanded ? VISIBLE : GONE);
        mExpandIcon.setVisibility(expanded ? GONE : VISIBLE);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setJellyListener(JellyListener jellyListener) {
        mJellyListener = jellyListener;
    }

    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
    }

    public void collapse() {
        show(false);
        if (mJellyListener != null) {
            mJellyListener.onToolbarCollapsed();
        }
    }
}

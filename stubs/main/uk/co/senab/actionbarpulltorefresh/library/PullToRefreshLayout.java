/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (a library no registry serves): a
 * FrameLayout that starts a refresh when its content, scrolled to the top, is pulled down far
 * enough, and shows a header with a progress bar while refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull-to-refresh container. A downward pull of at least the scroll distance times the layout's
 * height, made while no child can scroll up, shows the header, sets the refreshing state and
 * calls the listener once.
 */
public class PullToRefreshLayout extends FrameLayout {

    private final int touchSlop;
    private OnRefreshListener listener;
    private float scrollDistance = .5f;
    private LinearLayout header;
    private boolean refreshing;
    private boolean pulling;
    private float downX;
    private float downY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Stores the options and the listener and adds the header on top of the content.
     */
    void setup(Options options, OnRefreshListener listener) {
        this.scrollDistance = options.scrollDistance;
        this.listener = listener;
        if (header == null) {
            header = new LinearLayout(getContext());
            header.setGravity(Gravity.CENTER);
            ProgressBar progress = new ProgressBar(getContext(), null,
                    android.R.attr.progressBarStyleSmall);
            int id = getResources().getIdentifier("ptr_progress", "id",
                    getContext().getPackageName());
            if (id != 0) {
                progress.setId(id);
            }
            header.addView(progress);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the header and sets the state. Does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (header != null) {
            header.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the header and clears the refreshing state.
     */
    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Returns the header holding the progress bar, or null before setup.
     */
    public View getHeaderView() {
        return header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            pulling = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPullStart(ev)) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            pulling = false;
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep it so the moves come here.
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && isPullStart(ev)) {
                    pulling = true;
                }
                if (pulling && ev.getY() - downY >= scrollDistance * getHeight()) {
                    pulling = false;
                    setRefreshing(true);
                    listener.onRefreshStarted(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        return isEnabled() && listener != null && !refreshing;
    }

    /** True when the move goes mostly down past the touch slop and no child can scroll up. */
    private boolean isPullStart(MotionEvent ev) {
        float dy = ev.getY() - downY;
        return dy > touchSlop && dy > Math.abs(ev.getX() - downX) && !canChildScrollUp();
    }

    private boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child.getVisibility() == View.VISIBLE
                    && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}

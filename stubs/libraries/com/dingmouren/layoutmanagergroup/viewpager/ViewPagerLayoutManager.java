package com.dingmouren.layoutmanagergroup.viewpager;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the pager layout manager library, which no registry here serves: full-screen pages in a list
 * that settles on one page per swipe. It tells its listener when the first page is laid out, which page leaves
 * (while that page is still a child of the RecyclerView) and which page a swipe settled on.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private boolean initComplete;
    private boolean released;
    private int current;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (!initComplete && getChildCount() > 0 && listener != null) {
            initComplete = true;
            current = getPosition(getChildAt(0));
            listener.onInitComplete();
        }
    }

    /** The page shown leaves once per swipe: child 0 going forward, child 1 (below the one coming) going back. */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        if (scrolled != 0 && !released && listener != null) {
            released = true;
            listener.onPageRelease(scrolled > 0, current);
        }
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || !released || listener == null) {
            return;
        }
        View page = snapHelper.findSnapView(this);
        if (page == null) {
            return;
        }
        int[] distance = snapHelper.calculateDistanceToFinalSnap(this, page);
        if (distance[0] != 0 || distance[1] != 0) {
            return; // the snap helper scrolls on to the page
        }
        released = false;
        current = getPosition(page);
        listener.onPageSelected(current, current == getItemCount() - 1);
    }
}

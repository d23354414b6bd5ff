package com.dingmouren.layoutmanagergroup.viewpager;

/**
 * Stand-in for the pager layout manager library, which no registry here serves: what it tells of its pages.
 */
public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}

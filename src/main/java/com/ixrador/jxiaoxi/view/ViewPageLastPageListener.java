/*
 * Page-change listener that calls onLastPageToNext when the user drags on the last page and the
 * pager goes idle without settling, which is what an attempt to swipe past the end looks like. The
 * last-page test is either supplied or built from the pager's adapter.
 */
package com.ixrador.jxiaoxi.view;

import android.support.v4.view.ViewPager;

public abstract class ViewPageLastPageListener implements ViewPager.OnPageChangeListener {
    /**
     * A drag sets this false, and settling or idle sets it true, so it is false at idle only when
     * a drag was followed directly by idle.
     */
    private boolean isScrolling;
    private final LastJudgement lastJudgement;

    public ViewPageLastPageListener(LastJudgement lastJudgement) {
        this.lastJudgement = lastJudgement;
    }

    public ViewPageLastPageListener(final ViewPager viewPager) {
        this.lastJudgement = new LastJudgement() {
            @Override
            public boolean lastPage() {
                // False when there is no adapter; with 5 pages, the last page is index 4.
                return viewPager.getAdapter() != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1;
            }
        };
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE://静止状态
                //当前是最后一页并且是从拖拽的状态到静止状态
                if (!isScrolling && lastJudgement.lastPage()) {
                    onLastPageToNext();
                }
                // Set after the check so that a further idle event without a new drag does not
                // fire again.
                isScrolling = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING://拖拽状态
                isScrolling = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING://滑行状态，将要到达下一个目标
                isScrolling = true;
                break;
        }
    }

    public abstract void onLastPageToNext();

    public interface LastJudgement {
        boolean lastPage();
    }
}

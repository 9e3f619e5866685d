/*
 * Stand-in for com.jude:rollviewpager (Jude95's RollViewPager, not on Maven Central): the page
 * indicator that RollPagerView drives. Own code, only what this app uses.
 */
package com.jude.rollviewpager;

public interface HintView {
    /** Builds one mark per page. */
    void initView(int length);

    /** Marks the page on screen. */
    void setCurrent(int current);
}

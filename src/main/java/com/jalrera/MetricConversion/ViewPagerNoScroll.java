/*
 * A ViewPager whose one-argument setCurrentItem jumps straight to the page without the
 * smooth-scroll animation.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerNoScroll extends ViewPager {
  public ViewPagerNoScroll(Context context) {
    super(context);
  }

  public ViewPagerNoScroll(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setCurrentItem(int item) {
    // Passing false for smoothScroll makes the switch immediate; the two-argument form still
    // behaves as in ViewPager.
    setCurrentItem(item, false);
  }
}

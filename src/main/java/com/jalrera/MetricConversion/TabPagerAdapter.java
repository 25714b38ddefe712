/*
 * Supplies the four tab pages and their titles to a state-saving fragment pager, and records which
 * page fragments currently exist so other code can reach a live tab by position. instantiateItem
 * adds each fragment the pager hands back to FFragments, destroyItem drops it, and getFragment
 * reads it.
 */
package com.jalrera.MetricConversion;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
  // fragments currently held by the pager, by position
  SparseArray<Fragment> FFragments = new SparseArray<>();
  private Context FContext;

  public TabPagerAdapter(FragmentManager fm, Context context) {
    super(fm);
    FContext = context;
  }

  @Override
  public Fragment instantiateItem(ViewGroup container, int position) {
    Fragment frag = (Fragment) super.instantiateItem(container, position);
    // Storing the instance returned by super rather than calling getItem matters after a state
    // restore, when the pager may reuse an existing fragment; put replaces any older entry at that
    // position.
    FFragments.put(position, frag);
    return frag;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Removing the entry before the pager releases the page makes getFragment return null for it.
    FFragments.remove(position);
    super.destroyItem(container, position, object);
  }

  @Override
  public Fragment getItem(int position) {
    switch (position) {
      case 0: return new ConvertFragment();
      case 1: return new HistoryFragment();
      case 2: return new FavoritesFragment();
      case 3: return new AboutFragment();
      // The pager asks only for positions below getCount, so this branch is not reached while
      // getCount stays at 4.
      default: return null;
    }
  }

  @Override
  public @Nullable CharSequence getPageTitle(int position) {
    switch (position) {
      case 0: return FContext.getResources().getString(R.string.convert);
      case 1: return FContext.getResources().getString(R.string.history);
      case 2: return FContext.getResources().getString(R.string.favorites);
      case 3: return FContext.getResources().getString(R.string.about);
      default: return super.getPageTitle(position);
    }
  }

  @Override
  public int getCount() {
    // Must match the cases in getItem and getPageTitle.
    return 4;
  }

  /**
   * Returns null when the page at this position is not currently instantiated.
   */
  public Fragment getFragment(int position) {
    return FFragments.get(position);
  }
}

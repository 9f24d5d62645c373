/*
 * Supplies a pager with six order pages, each a new PanelUserOrderState built with the stored
 * context and a status code picked by tab position.
 */
package com.norririx.norririx.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norririx.norririx.panel.PanelUserOrderState;

public class OrderAdapter extends FragmentPagerAdapter
{
  private Context mContext;

  public OrderAdapter(FragmentManager manager, Context context)
  {
    super(manager);
    this.mContext = context;
  }

  public int getCount()
  {
    return 6;
  }

  public Fragment getItem(int position)
  {
    Fragment fragment = null;
    // Position maps to the status argument in order: 0 gives -1, 1 to 3 give 0 to 2, 4 gives 999,
    // and 5 gives 100.
    switch (position)
    {
    case 0:
      fragment = new PanelUserOrderState(this.mContext, -1);
      break;
    case 1:
      fragment = new PanelUserOrderState(this.mContext, 0);
      break;
    case 2:
      fragment = new PanelUserOrderState(this.mContext, 1);
      break;
    case 3:
      fragment = new PanelUserOrderState(this.mContext, 2);
      break;
    case 4:
      fragment = new PanelUserOrderState(this.mContext, 999);
      break;
    case 5:
      fragment = new PanelUserOrderState(this.mContext, 100);
      break;
    // Positions outside 0 to 5 return null, so getCount must stay in step with these cases.
    default:
      break;
    }
    return fragment;
  }
}

/*
 * Feeds a view pager three fixed pages: positions 0, 1 and 2 give the IM, feed-products and
 * comment message panels. A fresh panel instance is built each time the pager asks for a position.
 */
package com.norririx.norririx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norririx.norririx.panel.PanelHomeMessageComment;
import com.norririx.norririx.panel.PanelHomeMessageFeedProducts;
import com.norririx.norririx.panel.PanelHomeMessageIm;

public class MessageAdapter extends FragmentPagerAdapter {
    public MessageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new PanelHomeMessageIm();
                break;
            case 1:
                fragment = new PanelHomeMessageFeedProducts();
                break;
            case 2:
                fragment = new PanelHomeMessageComment();
                break;
            // Any position outside 0 to 2 gets an empty plain Fragment instead of failing.
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    /**
     * This count must match the switch cases above, or pages go missing or show up blank.
     */
    public int getCount() {
        return 3;
    }
}

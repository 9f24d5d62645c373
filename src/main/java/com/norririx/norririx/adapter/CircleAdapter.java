/*
 * Supplies the four pages of the circle pager, building each panel fragment the first time its
 * position is requested and returning the cached instance after that.
 */
package com.norririx.norririx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norririx.norririx.panel.PanelHomeCircleBuyerShow;
import com.norririx.norririx.panel.PanelHomeCircleElaborate;
import com.norririx.norririx.panel.PanelHomeCircleExperience;
import com.norririx.norririx.panel.PanelHomeCircleFind;
import com.norririx.norririx.panel.PanelHomeCircleSellerShow;

/**
 * 精彩圈适配器
 */
public class CircleAdapter extends FragmentPagerAdapter {
    /**
     * Holds the last fragment getItem returned for positions 0 to 3; the pager also requests
     * off-screen neighbours, so this is not necessarily the visible page.
     */
    private Fragment currentFragment;
    private PanelHomeCircleExperience panelHomeCircleExperience;
    private PanelHomeCircleSellerShow panelHomeCircleSellerShow;
    private PanelHomeCircleBuyerShow panelHomeCircleBuyerShow;
    private PanelHomeCircleElaborate panelHomeCircleElaborate;
    private PanelHomeCircleFind panelHomeCircleFind;

    public CircleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions map to panels as follows: 0 elaborate, 1 buyer show, 2 seller show, 3
        // experience. The field order above does not match this.
        switch (position) {
            case 0:
                if (panelHomeCircleElaborate == null) {
                    panelHomeCircleElaborate = new PanelHomeCircleElaborate();
                }
                currentFragment = panelHomeCircleElaborate;
                break;
            case 1:
                if (panelHomeCircleBuyerShow == null) {
                    panelHomeCircleBuyerShow = new PanelHomeCircleBuyerShow();
                }
                currentFragment = panelHomeCircleBuyerShow;
                break;
            case 2:
                if (panelHomeCircleSellerShow == null) {
                    panelHomeCircleSellerShow = new PanelHomeCircleSellerShow();
                }
                currentFragment = panelHomeCircleSellerShow;
                break;
            case 3:
                if (panelHomeCircleExperience == null) {
                    panelHomeCircleExperience = new PanelHomeCircleExperience();
                }
                currentFragment = panelHomeCircleExperience;
                break;
            // getCount is 4, so this branch is reached only by a direct call with another index;
            // the empty Fragment is new each time and leaves currentFragment unchanged.
            default:
                return new Fragment();
        }

        return currentFragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases above; raising it without adding a case gives blank
        // pages from the default branch.
        return 4;
    }

}

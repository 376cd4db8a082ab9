/*
 * Builds the three my-page tab fragments by position, with a page count set by the caller.
 */
package net.pelrolix.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pages of the my-page tabs, in the order CTMyPage adds the tabs: bill history, point history,
 * portfolio. The count is the tab count CTMyPage passes in.
 */
public class CTPagerAdapterMyPage extends FragmentStatePagerAdapter {

	private int mNumOfTabs;

	public CTPagerAdapterMyPage(FragmentManager fm, int NumOfTabs) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return new CTTabFragmentBill();
			case 1:
				return new CTTabFragmentPoint();
			case 2:
				return new CTTabFragmentPortfolio();
			// Only positions 0 to 2 have a page, so the tab count passed in should not be more
			// than 3.
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}
}

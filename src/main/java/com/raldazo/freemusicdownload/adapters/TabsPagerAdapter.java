/*
 * Supplies the two pages of a fragment pager. Index 0 is the downloads fragment and index 1 is the
 * player fragment, each obtained through its getInstance method.
 */
package com.raldazo.freemusicdownload.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldazo.freemusicdownload.fragments.DownloadsFragment;
import com.raldazo.freemusicdownload.fragments.PlayerFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		switch (index) {
		case 0:
			return DownloadsFragment.getInstance();
		case 1:
			return PlayerFragment.getInstance();
		}

		// Other indexes get null, since the pager only asks for indexes below getCount.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}

/*
 * Gives the pager a single tab, a MainBestFragment titled from CONTENT at position 0.
 */
package com.caldavo.gater.anisearch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caldavo.gater.anisearch.fragment.MainBestFragment;

/**
 * 모드 N 의 탭: 모드 N 을 처리하는 베스트 탭 하나.
 */
public class DeactivePagerAdapter extends FragmentPagerAdapter {

	/**
	 * getCount is this array's length, so only position 0 is asked for; each added title would add
	 * a tab that also builds a MainBestFragment.
	 */
	private static final String[] CONTENT = new String[] { "베스트" };

	public DeactivePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return MainBestFragment.newInstance(CONTENT[position]);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}

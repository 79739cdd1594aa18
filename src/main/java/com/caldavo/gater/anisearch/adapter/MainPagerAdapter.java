/*
 * Builds the main pager's three tabs; each position gets its own fragment class and the CONTENT
 * title at the same index.
 */
package com.caldavo.gater.anisearch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caldavo.gater.anisearch.fragment.FavoriteFragment;
import com.caldavo.gater.anisearch.fragment.MainBestFragment;
import com.caldavo.gater.anisearch.fragment.MainCategoryFragment;

/**
 * 메인 화면의 탭: 베스트, 카테고리, 즐겨찾기 순서. MainActivity 는 2번을 즐겨찾기 탭으로 쓴다.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

	/**
	 * getItem's switch hard-codes indices 0 and 1, so reordering these titles also needs the
	 * switch changed.
	 */
	private static final String[] CONTENT = new String[] { "베스트", "카테고리", "즐겨찾기" };

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return MainBestFragment.newInstance(CONTENT[0]);
		case 1:
			return MainCategoryFragment.newInstance(CONTENT[1]);
		// Any position other than 0 or 1 gets favourites; with getCount at 3, only position 2
		// arrives here.
		default:
			return FavoriteFragment.newInstance(CONTENT[2]);
		}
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

/*
 * Supplies a view pager with a list of fragments, one page for each entry, and labels each page
 * from a fixed title array at the same position. The page count comes from the list, and a null
 * list gives zero pages.
 */
package com.elsalia.video.search.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
	private List<BaseFragment> fragments = null;

	private final String[] tabTitles = {"Search",  "Favorite", "History", "Player"};
	private final Integer[] tabIcons = {R.drawable.ic_tab_search, R.drawable.ic_tab_favorite, R.drawable.ic_tab_history, R.drawable.ic_tab_now_playing};

	public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are looked up by position in a four-entry array, so the fragment list must be in
		// the order Search, Favorite, History, Player and have no more than four entries.
		return tabTitles[position];  
	}
}

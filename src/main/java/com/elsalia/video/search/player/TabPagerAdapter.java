/*
 * Supplies the player's tab pages to a ViewPager from a list fixed at construction; the page count
 * follows that list, while titles come from a separate array of four.
 */
package com.elsalia.video.search.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elsalia.video.search.fragment.BaseFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private final String[] titles = { "Playing" ,"Info","Comment", "Related" };
	private List<BaseFragment> fragments; 
	
	public TabPagerAdapter(FragmentManager fm , List<BaseFragment> fragments) {
		super(fm);
		
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond 3 throw, so the fragment list should hold at most four fragments, in
		// title order.
		return titles[position];
	}
		
}

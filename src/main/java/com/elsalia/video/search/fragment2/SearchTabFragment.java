/*
 * Hosts the search tab: after its layout is inflated it places a SearchFragment in the
 * fragment_root_search container and passes back presses on to that child's onBackPressed.
 */
package com.elsalia.video.search.fragment2;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;

public class SearchTabFragment extends BaseFragment {

	private FragmentTransactionHelper navigator;

	private SearchFragment searchListFragment;

	@Override
	protected void setupViews(View view) {

		// Setup runs only when the package name equals the decrypted value; otherwise no child is
		// created and both fields stay null.
		if (this.activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			// PlaylistDetailFragment2 also navigates inside this container, so its screens share
			// this tab's stack.
			navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
			searchListFragment = new SearchFragment();

			// add fragment
			navigator.replaceFragment(searchListFragment, false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_root_search;
	}

	public boolean handleBackPress() {
		// Returns true when no child exists; otherwise it returns SearchFragment.onBackPressed,
		// unlike the other tabs, which call handleBackPress.
		return searchListFragment != null ? searchListFragment.onBackPressed() : true;
	}
}

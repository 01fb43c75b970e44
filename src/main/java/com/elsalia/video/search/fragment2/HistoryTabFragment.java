/*
 * Hosts the history tab: after its layout is inflated it places a HistoryFragment in the
 * fragment_root_history container and passes back presses on to that child.
 */
package com.elsalia.video.search.fragment2;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;

public class HistoryTabFragment extends BaseFragment {

	private FragmentTransactionHelper navigator;

	private HistoryFragment historyListFragment;

	@Override
	protected void setupViews(View view) {

		// Setup runs only when the package name equals the decrypted value; otherwise no child is
		// created and both fields stay null.
		if (this.activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_history);
			historyListFragment = new HistoryFragment();
			navigator.replaceFragment(historyListFragment, false);

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_root_history;
	}

	public boolean handleBackPress() {
		// Returns true when no child exists, as after a failed package check; otherwise the
		// child's answer is returned.
		return historyListFragment != null ? historyListFragment.handleBackPress() : true;
	}

}

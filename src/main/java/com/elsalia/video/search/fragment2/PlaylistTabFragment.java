/*
 * Hosts the playlist tab: after its layout is inflated it places a PlaylistFragment in the
 * fragment_root_playlist container and passes back presses on to it, so open detail screens close
 * first.
 */
package com.elsalia.video.search.fragment2;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.fragment.FragmentTransactionHelper;
import com.elsalia.video.search.util.AesDecryptor;

public class PlaylistTabFragment extends BaseFragment {

	private FragmentTransactionHelper navigator;

	private PlaylistFragment playlistFragment;

	@Override
	protected void setupViews(View view) {

		// Setup runs only when the package name equals the decrypted value; otherwise no child is
		// created and both fields stay null.
		if (this.activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
			navigator = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
			playlistFragment = new PlaylistFragment();
			navigator.replaceFragment(playlistFragment, false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_root_playlist;
	}

	public boolean handleBackPress() {
		// Returns true when no child exists; otherwise it returns PlaylistFragment's answer, which
		// is false when it closed a detail screen.
		return playlistFragment != null ? playlistFragment.handleBackPress() : true;
	}
}

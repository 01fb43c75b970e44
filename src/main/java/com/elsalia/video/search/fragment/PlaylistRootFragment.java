/*
 * Wraps the playlist tab in a container fragment. After the package check, setupViews places a
 * PlaylistFragment into fragment_root_playlist with no back-stack entry. Back presses go to that
 * child, which may pop its own pushed screens.
 */
package com.elsalia.video.search.fragment;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.util.AesDecryptor;

public class PlaylistRootFragment extends BaseFragment {
    private PlaylistFragment playlistFragment;
    private FragmentTransactionHelper host;

    public PlaylistRootFragment() {
    }

    @Override protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            // PlaylistFragment builds its own host on this same container, and pushes its child
            // screens there.
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playlist);
            playlistFragment = new PlaylistFragment();
            host.replaceFragment(playlistFragment, false);
        }
    }
    @Override protected int getLayoutId() {
        return R.layout.quyen_fragment_root_playlist;
    }
    public boolean handleBackPress() {
        // The result of PlaylistFragment.handleBackPress is passed through. A null child, left by
        // skipped setup, gives true.
        return playlistFragment != null ? playlistFragment.handleBackPress() : true;
    }
}

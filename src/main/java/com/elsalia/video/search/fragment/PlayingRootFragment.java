/*
 * Wraps the playing tab in a container fragment. After the package check, setupViews places a
 * PlayingFragment into fragment_root_playing with no back-stack entry, and handleBackPress
 * forwards back presses to it.
 */
package com.elsalia.video.search.fragment;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.util.AesDecryptor;

public class PlayingRootFragment extends BaseFragment {
    private PlayingFragment playingFragment;
    private FragmentTransactionHelper host;

    @Override protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_playing);
            playingFragment = new PlayingFragment();
            host.replaceFragment(playingFragment, false);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.quyen_fragment_root_playling;
    }

    public boolean handleBackPress() {
        // Unlike the other root fragments, this forwards to the child's onBackPressed. A null
        // child, left by skipped setup, gives true.
        return playingFragment != null ? playingFragment.onBackPressed() : true;
    }
}

/*
 * Wraps the history tab in a container fragment. When the package check passes, setupViews puts a
 * FavoriteFragment2 into fragment_root_history, with no back-stack entry. handleBackPress asks
 * that child first.
 */
package com.elsalia.video.search.fragment;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.util.AesDecryptor;

public class HistoryRootFragment extends BaseFragment {
    private FavoriteFragment2 historyFragment;
    private FragmentTransactionHelper host;

    public HistoryRootFragment() {

    }

    @Override protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            // The host is bound to this tab's own container, so replaceFragment swaps only the
            // history content.
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_history);
            historyFragment = new FavoriteFragment2();
            host.replaceFragment(historyFragment, false);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.quyen_fragment_root_history;
    }


    public boolean handleBackPress() {
        // If setup was skipped, the field is still null and this returns true without asking any
        // child.
        return historyFragment != null ? historyFragment.handleBack() : true;
    }
}

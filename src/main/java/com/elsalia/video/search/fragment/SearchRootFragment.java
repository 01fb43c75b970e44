/*
 * Wraps the search tab in a container fragment. When the package check passes, setupViews puts a
 * SearchFragment into fragment_root_search with no back-stack entry, and handleBackPress asks it
 * first.
 */
package com.elsalia.video.search.fragment;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.util.AesDecryptor;

public class SearchRootFragment extends BaseFragment {
    private SearchFragment searchFragment;
    private FragmentTransactionHelper host;

    public SearchRootFragment() {
    }

    @Override
    protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            // This is the same container that PlaylistDetailFragment2 binds its host to for going
            // back.
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_search);
            searchFragment = new SearchFragment();
            host.replaceFragment(searchFragment, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quyen_fragment_root_search;
    }

    public boolean handleBackPress() {
        // If setup was skipped, the child is null and this returns true without asking it.
        return searchFragment != null ? searchFragment.handleBackPress() : true;
    }


}

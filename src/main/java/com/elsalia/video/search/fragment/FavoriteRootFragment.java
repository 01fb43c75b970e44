/*
 * Wraps the favorites tab in a container fragment. When the package check in setupViews passes, it
 * places one FavoriteFragment into the fragment_root_favorite container without a back-stack
 * entry. Back presses are then passed on to that child.
 */
package com.elsalia.video.search.fragment;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.util.AesDecryptor;

public class FavoriteRootFragment extends BaseFragment {
    /**
     * Null until setupViews passes the package check. handleBackPress treats null as having no
     * child to ask.
     */
    private FavoriteFragment favoriteFragment;
    private FragmentTransactionHelper host;

    public FavoriteRootFragment() {

    }
    @Override protected void setupViews(View root) {
        // Views are only set up when running under the expected package name
        if (activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="))) {
            host = new FragmentTransactionHelper(getActivity(), R.id.fragment_root_favorite);
            favoriteFragment =new FavoriteFragment();
            host.replaceFragment(favoriteFragment, false);
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.quyen_fragment_root_favorite;
    }


    public boolean handleBackPress() {
        // With no child, this returns true, the same value PlaylistFragment.handleBackPress gives
        // when it pops nothing.
        return favoriteFragment != null ? favoriteFragment.handleBack() : true;
    }
}

/*
 * Supplies the layout for the playing tab. Its setup only compares the package name with a
 * decrypted value and keeps no result, so it adds no child and holds no state.
 */
package com.elsalia.video.search.fragment2;

import android.view.View;

import com.elsalia.video.search.R;
import com.elsalia.video.search.fragment.BaseFragment;
import com.elsalia.video.search.util.AesDecryptor;

public class PlayingTabFragment extends BaseFragment {

	@Override
	protected void setupViews(View view) {
		this.activity.getPackageName().equals(AesDecryptor.decrypt2("zKaEN+PsbEsW0v2U2F/TyyXTQQue0I2V8BrjUB65XGA="));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.quyen_fragment_root_playling;
	}

}

/*
 * Template for fragments: onCreateView restores any saved bundle first, then inflates the subclass
 * layout unattached and hands the view to setupViews; onAttach stores the host activity for
 * subclasses.
 */
package com.elsalia.video.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

	protected Activity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		View view = inflater.inflate(getLayoutId(), container, false);
		setupViews(view);
		return view;
	}

	protected abstract void setupViews(View view);

	protected void restoreState(Bundle savedInstanceState) {
	};
	protected abstract int getLayoutId();

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, and onAttach then refreshes the
		// stored activity.
		setRetainInstance(true);
	}
}

/*
 * Wraps one activity's support fragment manager to add, replace or pop fragments in a single
 * container view. Adds are animated and, when asked, get a back-stack entry, which is what goBack
 * later pops; replaces use no custom animations.
 */
package com.elsalia.video.search.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.elsalia.video.search.R;

public class FragmentTransactionHelper {

    private static String TAG = FragmentTransactionHelper.class.getSimpleName();

    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    /**
     * Every transaction targets this container, so each helper serves one screen area.
     */
    private int containerId;

    public FragmentTransactionHelper(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    // add fragment from current container
    public void addFragment(Fragment fragment, boolean addToBackStack) {

        if (activity.getSupportFragmentManager() != null) {

        	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Enter, exit, pop-enter and pop-exit animations, in the order setCustomAnimations
            // takes them.
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.stack_push, R.anim.stack_pop, R.anim.slide_out_to_right);
            if (addToBackStack) {
                // The entry is unnamed, so goBack simply pops the most recent one.
                fragmentTransaction.add(containerId, fragment).addToBackStack(null).commit();
            } else {
                Log.i(TAG, "addFragmentToView - not stack");
                fragmentTransaction.add(containerId, fragment).commit();
            }
        }
    }

    // replace fragment from current container
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {

        if (activity.getSupportFragmentManager() != null) {

            if (addToBackStack) {
            	fragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(null).commit();
            } else {
                Log.i(TAG, "addFragmentToView - not stack");
                fragmentManager.beginTransaction().replace(containerId, fragment).commit();
            }
        }
    }

    // remove current fragment
    public void goBack() {

        // remove top fragment of current container (view)
        if (activity.getSupportFragmentManager() != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }
}

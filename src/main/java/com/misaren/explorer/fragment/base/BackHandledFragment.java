package com.misaren.explorer.fragment.base;

import android.support.v4.app.FragmentActivity;

import com.misaren.explorer.interfaces.BackHandledInterface;

/**
 * A fragment that gets the Back key first. When it starts or is shown, it registers itself with
 * a host activity implementing BackHandledInterface; the host calls onBackPressed() and handles
 * Back itself only when that returns false.
 */
public abstract class BackHandledFragment extends BaseFragment {

    /** @return true if the fragment consumed the Back key. */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (!isHidden() && getUserVisibleHint()) {
            registerWithHost();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerWithHost();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            registerWithHost();
        }
    }

    private void registerWithHost() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BackHandledInterface) {
            ((BackHandledInterface) activity).setSelectedFragment(this);
        }
    }
}

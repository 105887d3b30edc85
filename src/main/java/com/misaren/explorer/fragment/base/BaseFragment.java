package com.misaren.explorer.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's fragments: lazy loading and Rx subscriptions disposed with the fragment.
 * isVisible is set when the fragment becomes visible to the user (pager page selected, shown
 * after hide, or created visible), then lazyLoad() runs. Subclasses check their own "view ready"
 * flag together with isVisible in lazyLoad and clear both after loading.
 */
public class BaseFragment extends Fragment {

    /** True while the fragment has been made visible and lazyLoad has not consumed it. */
    protected boolean isVisible;
    private CompositeDisposable mCompositeDisposable;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    /** The view exists now: a fragment that is already visible loads here. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            onVisibilityChanged(true);
        }
    }

    private void onVisibilityChanged(boolean visible) {
        isVisible = visible;
        if (visible) {
            lazyLoad();
        }
    }

    /** Called each time the fragment becomes visible; does nothing unless overridden. */
    protected void lazyLoad() {
    }

    public void addDisposable(Disposable disposable) {
        getCompositeDisposable().add(disposable);
    }

    public CompositeDisposable getCompositeDisposable() {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return mCompositeDisposable;
    }

    @Override
    public void onDestroy() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
        super.onDestroy();
    }
}

package com.ralrarel.base;

import android.view.View;

/**
 * A BaseFragment that tells its subclass when the user sees it: onFirstUserVisible the first time,
 * onUserVisible every later time. "Seen" means resumed, not hidden and with the user-visible hint set;
 * it is checked on onResume, on setUserVisibleHint(true) (pagers) and on onHiddenChanged(false)
 * (show/hide transactions).
 */
public abstract class BaseLazyFragment extends BaseFragment {
    private boolean firstUserVisibleDone;

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && !isHidden()) {
            dispatchUserVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed() && getUserVisibleHint()) {
            dispatchUserVisible();
        }
    }

    private void dispatchUserVisible() {
        if (!firstUserVisibleDone) {
            firstUserVisibleDone = true;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    /** The fragment's view; throws when there is none (before onCreateView or after onDestroyView). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    /** The user sees this fragment for the first time. */
    protected void onFirstUserVisible() {
    }

    /** The user sees this fragment again. */
    protected void onUserVisible() {
    }
}

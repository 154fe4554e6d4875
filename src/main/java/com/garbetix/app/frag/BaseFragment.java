/*
 * Holds back the subclass's loadData until the fragment is both resumed and marked visible to the
 * user. onResume and setUserVisibleHint each call tryLoadData, so loading runs when the second of
 * the two conditions becomes true. It runs again each time a later change leaves both true.
 * onPause clears the resumed flag, so visibility changes while the fragment is paused load
 * nothing.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    /**
     * True from onResume until the next onPause.
     */
    private boolean resumed = false;

    public abstract void loadData();

    public abstract int getLayoutId();

    private void tryLoadData() {
        if (isResumedAndVisible()) {
            loadData();
        }
    }

    protected boolean isResumedAndVisible() {
        return resumed && getUserVisibleHint();
    }

    /**
     * Final, so subclasses supply only getLayoutId; when the fragment already holds a view, that
     * view is returned instead of inflating a second one.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getView();
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
        } else {
            // reuse the existing view after detaching it from its old parent
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(getView());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        tryLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLoadData();
    }


}

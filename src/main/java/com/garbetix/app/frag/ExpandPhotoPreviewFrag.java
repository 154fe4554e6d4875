/*
 * Shows a swipeable preview of photo tree nodes with a dot indicator and an exit button.
 * newInstance copies the given nodes into the fragment's own list. onCreateView inflates and binds
 * the views, and onActivityCreated then attaches a pager adapter over that list and links the
 * indicator to the pager.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.R;
import com.garbetix.app.adapter.ExpandPhotoPagerAdapter;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExpandPhotoPreviewFrag extends Fragment {
    public static final String className = ExpandPhotoPreviewFrag.class.getCanonicalName();

    private ExpandPhotoPagerAdapter pagerAdapter;

    @InjectView(R.id.mPager)
    ViewPager mPager;
    @InjectView(R.id.mIndicator)
    CirclePageIndicator mIndicator;

    private List<NestedViewSwitcher.TreeNode<NestedPhoto>> photoNodes = new ArrayList<>();

    /**
     * Adds the given nodes to the new fragment's own list, which the pager adapter reads later.
     */
    public static ExpandPhotoPreviewFrag newInstance(List<NestedViewSwitcher.TreeNode<NestedPhoto>> nodeList) {
        ExpandPhotoPreviewFrag frag = new ExpandPhotoPreviewFrag();
        frag.photoNodes.addAll(nodeList);

        return frag;
    }

    @OnClick(R.id.btnExit)
    public void onExit() {
        // Hides the fragment rather than removing it, so it and its adapter can be shown again.
        // Allowing state loss lets the commit run even after the activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built once and reused if the view is recreated. The indicator is linked
        // only after the pager has its adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new ExpandPhotoPagerAdapter(getActivity(), photoNodes, true);
        }

        mPager.setAdapter(pagerAdapter);
        mIndicator.setViewPager(mPager);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Chooses the enter or exit animation from the direction alone and ignores transit and
        // nextAnim.
        return enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.enter) :
                AnimationUtils.loadAnimation(getActivity(), R.anim.exit);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expand_photo_preview, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

}

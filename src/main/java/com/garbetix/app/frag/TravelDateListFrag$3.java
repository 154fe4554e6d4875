/*
 * Handles taps inside list rows by opening the matching screen. A date opens its detail screen by
 * id, a user opens that user's profile, and a photo opens a gallery of the row's photos starting
 * at the tapped index. Each call takes the fragment's hosting activity as the launching context.
 */
package com.garbetix.app.frag;

import com.garbetix.app.PhotoAct;
import com.garbetix.app.TravelDateDetailAct;
import com.garbetix.app.adapter.TravelDateListAdapter$ItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;

import java.util.ArrayList;

class TravelDateListFrag$3 implements TravelDateListAdapter$ItemListener {
    final TravelDateListFrag fragment;

    TravelDateListFrag$3(TravelDateListFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateClick(TravelDate date) {
        TravelDateDetailAct.startById(fragment.getActivity(), date.getId());
    }

    @Override
    public void onUserClick(User user) {
        AppUtils.openUserProfile(fragment.getActivity(), user.getId());
    }

    @Override
    public void onPhotosClick(ArrayList<Photo> photos, int index) {
        PhotoAct.openPhotos(fragment.getActivity(), photos, index);
    }
}

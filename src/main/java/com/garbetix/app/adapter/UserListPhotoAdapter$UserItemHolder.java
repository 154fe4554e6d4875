/*
 * Holds one user row's views and drives its content: bind fills avatar, name and distance, resets
 * the follow button and photo grid, then starts two async loads whose callbacks write back into
 * the same views. The three callback objects are made once per holder and reused across rebinds;
 * they compare the user id in each result with the current user field to drop results meant for an
 * earlier binding. Taps on the avatar, the follow button and grid photos go to the adapter's
 * listener when one is set.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.task.NotePhotoLoader;
import com.garbetix.app.task.NotePhotoLoader$CallBack;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.task.UserFollowLoader.CallBack;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;

class UserListPhotoAdapter$UserItemHolder {

        @InjectView(R.id.iv_head)
        public ImageView iv_head;
        @InjectView(R.id.tv_name)
        public TextView tv_name;
        @InjectView(R.id.tv_distance)
        public TextView tv_distance;
        @InjectView(R.id.btn_follow)
        public Button btn_follow;
        @InjectView(R.id.grid_photo)
        public GridView grid_photo;
        @InjectView(R.id.progressBar)
        public ProgressBar progressBar;

        /**
         * Set by bind; the callbacks read it to tell current results from stale ones, so it is
         * assigned before the loads start.
         */
        User user;
        final UserListPhotoAdapter adapter;

        private NotePhotoLoader$CallBack photoCallback;
        private UserFollowLoader.CallBack followCallback;

        public UserListPhotoAdapter$UserItemHolder(UserListPhotoAdapter adapter, final View view) {
            this.adapter = adapter;
            ButterKnife.inject(this, view);
            photoCallback = new UserListPhotoAdapter$UserItemHolder$1(this, adapter);
            followCallback = new UserListPhotoAdapter$UserItemHolder$2(this, adapter);
            itemClickListener = new UserListPhotoAdapter$UserItemHolder$3(this, adapter);

        }

        @OnClick(R.id.iv_head)
        void onHeadClick()
        {
            if(adapter.itemListener != null){
                adapter.itemListener.onUserClick(user);
            }
        }

        public void bind(User user) {
            this.user = user;
            AsyncImage.displayUrl(adapter.context, user.getSmall_img(), iv_head);
            tv_name.setText(user.getUsername());

            // Distance needs both the row user's location and the viewer's own position; with
            // either missing the unknow_distance text is shown.
            if(user.getLocation()!=null&& adapter.userLatLng!=null)
            {
                LatLng otherUserLatlng = new LatLng(user.getLocation().getLat(), user.getLocation().getLng());
                float distance = AMapUtils.calculateLineDistance(otherUserLatlng, adapter.userLatLng);
                // The distance is cast to int, dropping any fraction, before formatting.
                String distanceText = AppUtils.formatDistance(adapter.context, (int)distance);
                tv_distance.setText(distanceText);
            }
            else{
                tv_distance.setText(R.string.unknow_distance);
            }

            // Spinner on, grid hidden and follow button cleared until the callbacks answer, so a
            // recycled row never shows the previous user's photos or follow state.
            progressBar.setVisibility(View.VISIBLE);
            grid_photo.setVisibility(View.INVISIBLE);

            btn_follow.setSelected(false);

            NotePhotoLoader.getInstance().loadPhotos(adapter.context, user.getId(), photoCallback);
            UserFollowLoader.getInstance().loadFollowData(adapter.context, user.getId(), followCallback);

        }

        @OnClick(R.id.btn_follow)
        void onFollowClick() {

            if(adapter.itemListener != null) {
                adapter.itemListener.onFollowClick(user);
            }

        }

        AdapterView.OnItemClickListener itemClickListener;

    }

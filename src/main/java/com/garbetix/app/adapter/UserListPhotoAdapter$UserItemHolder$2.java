/*
 * Sets the follow button's selected state from loaded follow data, ignoring results for a user the
 * holder no longer shows.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.FollowData;
import com.garbetix.app.task.UserFollowLoader;

class UserListPhotoAdapter$UserItemHolder$2 implements UserFollowLoader.CallBack {

            final UserListPhotoAdapter$UserItemHolder holder;
            final UserListPhotoAdapter adapter;

            UserListPhotoAdapter$UserItemHolder$2(UserListPhotoAdapter$UserItemHolder nHolder, UserListPhotoAdapter nAdapter)
            {
                holder=nHolder;
                adapter = nAdapter;
            }

            @Override
            public void onFollowError(int userId) {

            }

            @Override
            public void onFollowLoaded(int userId, FollowData data) {

                if(userId == holder.user.getId())
                {
                    // Selected when either flag is set, e.g. isfollowing false and isFriend true
                    // gives selected; errors change nothing and leave the unselected state that
                    // bind set.
                    if(data.isfollowing() || data.isFriend()){
                        holder.btn_follow.setSelected(true);
                    }else{
                        holder.btn_follow.setSelected(false);
                    }
                }

            }
        }

/*
 * Handles the async photo result for one row: the row is updated only if the holder still shows
 * the user the request was made for, then the spinner is hidden and the grid is filled with the
 * photos or cleared.
 */
package com.garbetix.app.adapter;

import android.view.View;

import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.task.NotePhotoLoader$CallBack;

import java.util.List;

class UserListPhotoAdapter$UserItemHolder$1 implements NotePhotoLoader$CallBack {
            final  UserListPhotoAdapter$UserItemHolder holder;
            final UserListPhotoAdapter adapter;

            UserListPhotoAdapter$UserItemHolder$1(final UserListPhotoAdapter$UserItemHolder nHolder, UserListPhotoAdapter nAdapter)
            {
                holder= nHolder;
                adapter = nAdapter;
            }

        @Override
        public void onFailure(int userId) {
            // A recycled holder may already show another user, so matching ids drops stale
            // results; failure hides both spinner and grid.
            if(userId == holder.user.getId())
            {
                holder.progressBar.setVisibility(View.GONE);
                holder.grid_photo.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSuccess(int userId, List<NotePhoto> photos) {
            if(userId == holder.user.getId())
            {
                holder.progressBar.setVisibility(View.GONE);

                // Null and empty lists both clear the grid's adapter, and the grid stays INVISIBLE
                // as bind left it, so its space is kept, unlike failure, which uses GONE.
                if(photos != null && !photos.isEmpty()){
                    holder.grid_photo.setVisibility(View.VISIBLE);
                    NotePhotoGridAdapter gridAdapter = new NotePhotoGridAdapter(holder.adapter.context, photos);
                    holder.grid_photo.setAdapter(gridAdapter);
                    // The holder's shared item listener turns taps on this grid into onPhotoClick.
                    holder.grid_photo.setOnItemClickListener(holder.itemClickListener);
                }else{
                    holder.grid_photo.setAdapter(null);
                }

            }
        }
    }

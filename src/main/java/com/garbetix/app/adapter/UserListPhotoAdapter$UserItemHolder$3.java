/*
 * Turns a tap on a grid photo into onPhotoClick with the NotePhoto at that position.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.garbetix.app.model.NotePhoto;

class UserListPhotoAdapter$UserItemHolder$3 implements AdapterView.OnItemClickListener {
            final UserListPhotoAdapter$UserItemHolder holder;
            final UserListPhotoAdapter adapter;

            UserListPhotoAdapter$UserItemHolder$3(UserListPhotoAdapter$UserItemHolder nHolder, UserListPhotoAdapter nAdapter)
            {
                holder = nHolder;
                adapter = nAdapter;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, taps are ignored; the photo is read from the grid's own
                // adapter, so it matches the list that grid was given in the photo callback.
                if(holder.adapter.itemListener != null) {
                    NotePhoto photo = (NotePhoto)parent.getAdapter().getItem(position);
                    holder.adapter.itemListener.onPhotoClick(photo);
                }
            }
        }

/*
 * Receives taps from user list rows: the avatar, one grid photo, or the follow button.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.User;

public interface UserListPhotoAdapter$ItemListener {
        public void onUserClick(User user);
        public void onPhotoClick(NotePhoto photo);
        public void onFollowClick(User user);
    }

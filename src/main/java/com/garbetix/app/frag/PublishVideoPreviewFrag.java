/*
 * Plays the video file whose path comes in the arguments, starting as soon as the view is created.
 * The close button calls onExit, which pauses playback and hides the fragment. onHiddenChanged
 * restarts from the beginning when the fragment is shown again, and onPause stops playback when
 * the host goes to the background.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.garbetix.app.R;

import java.io.File;

/**
 * Full-screen preview of the recorded video before it is published. Like ExpandPhotoPreviewFrag,
 * leaving only hides it, so a later tap shows the same instance again.
 */
public class PublishVideoPreviewFrag extends Fragment {
    public static final String TAG = PublishVideoPreviewFrag.class.getCanonicalName();

    private VideoView videoView;

    public static PublishVideoPreviewFrag newInstance(String path) {
        PublishVideoPreviewFrag frag = new PublishVideoPreviewFrag();
        Bundle args = new Bundle();
        args.putString("path", path);
        frag.setArguments(args);
        return frag;
    }

    public void onExit() {
        videoView.pause();
        // commitAllowingStateLoss lets the hide go through even after the activity has saved its
        // state; the hidden flag may then be lost on recreation.
        getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rewinds first, so each showing plays from the start.
            videoView.seekTo(0);
            videoView.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_publish_video_preview, container, false);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        view.findViewById(R.id.btn_close_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExit();
            }
        });
        // The path is read as a local file.
        videoView.setVideoURI(Uri.fromFile(new File(getArguments().getString("path"))));
        videoView.start();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
    }
}

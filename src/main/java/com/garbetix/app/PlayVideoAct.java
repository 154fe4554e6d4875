/*
 * Plays one video described by an ExpandMedia object passed in the intent. The progress indicator
 * is hidden once the player reports it is prepared. If the media is missing, not completed or has
 * no video key, nothing is loaded. Unavailable media also shows a toast.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.ExpandMedia.Status;
import com.garbetix.app.util.AppUtils;

/**
 * 播放视频
 */
public class PlayVideoAct extends BaseActivity {

	@InjectView(R.id.video_view)
	VideoView videoView;
	@InjectView(R.id.progress)
	ProgressBar progressBar;
	
	private MediaController mediaController = null;
	
	public static void startPlayer(Activity activity, ExpandMedia data){
		Intent intent = new Intent(activity, PlayVideoAct.class);
		intent.putExtra("data", data);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_play);
		ButterKnife.inject(this);
		
		// On a fresh onCreate the field is always null, so a new controller is created each time.
		if(mediaController == null){
			mediaController = new MediaController(this);
		}
		videoView.setMediaController(mediaController);
		// Only fires after a URI has been set. On the early-return paths below, the progress bar
		// is never hidden.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressBar.setVisibility(View.GONE);
			}
		});
		
		ExpandMedia data = getIntent().getParcelableExtra("data");
		if(data != null){
			String videoPath = data.getVideo_key();
			// Playback needs both a COMPLETED status and a non-empty video key. Failing either
			// check shows a toast and returns before any URI is set.
			if(!Status.COMPLETED.equals(data.getVideo_status()) || TextUtils.isEmpty(videoPath)){
				AppUtils.showToast(getApplicationContext(), R.string.tip_media_unavailable);
				return;
			}
			videoView.setVideoURI(Uri.parse(videoPath));
			
			// VideoView defers this start until the player is prepared.
			videoView.start();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

}

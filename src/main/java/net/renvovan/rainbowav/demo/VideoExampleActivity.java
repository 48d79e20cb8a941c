package net.renvovan.rainbowav.demo;

import android.os.Bundle;

import net.renvovan.rainbowav.sdk.activity.VideoActivity;

/**
 * Example video screen built on VideoActivity: the peer's video on a GLView, the local camera
 * preview on a SurfaceView, orientation tracking and the audio channel started.
 */
public class VideoExampleActivity extends VideoActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// VideoActivity requests its window features, so the content is set after it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_example);
		initGLSurfaceView(R.id.gl_video_remote);
		initLocalSurfaceView(R.id.sv_video_local);
		registerOrientationListener();
		audioStart();
	}

	@Override
	protected void onDestroy()
	{
		release();
		super.onDestroy();
	}
}

/*
 * Base activity for video screens that prepares the shared pieces a call view needs. onCreate
 * makes the window full-screen, kept on and shown over the lock screen, initialises the USB
 * controller singleton, takes the P2P singleton, registers a headset receiver and records the
 * screen size in pixels. Subclasses set up the remote GL view with initGLSurfaceView and the local
 * preview with initLocalSurfaceView; glRender must exist before onStart and before the orientation
 * listener fires, as both use it unchecked. Screen rotation feeds the GL rotation, the camera
 * rotation and setDisplayMode; release undoes the receiver and controller setup and is not called
 * from within this class.
 */
package net.renvovan.rainbowav.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.vc.core.P2PController;
import com.vc.core.VcCamera;
import com.vc.core.VcControllerUsb;
import com.vc.opengl.GLRender;
import com.vc.opengl.GLView;

/**
 * 视频基Activity类，初始化了多数视频需要共用到的组件。
 */
public class VideoActivity extends Activity
{
	// --------------------------------------------------------------------------------
	// 属性定义
	private static final String TAG = VideoActivity.class.getSimpleName();

	//  VC演示用控制器对象
	protected VcControllerUsb myController = null;
	protected VcCamera myCamera;      //camera
	protected P2PController p2pController;
	protected OrientationEventListener orientationListener = null;

	/**
	 * Created and registered in onCreate; release unregisters it and sets it to null, so a second
	 * release does not unregister it twice.
	 */
	protected BroadcastsHandler mBoardcaseHandler = null;
	protected AudioManager mAudioManager = null;

	protected SurfaceHolderListener mSurfaceHolderListener; //camera
	protected GLView bigVideo;

	protected GLRender glRender = null;

	//屏幕参数
	protected int mScreenWidth = 0;
	protected int mScreenHeight = 0;

	protected SurfaceView localSurfaceView;

	protected boolean mRemoteHasCamera = false;

	// 远程是否打开了本地视频浏览
	protected boolean mRemoteHasVideo = false;

	protected boolean mLandscape = false;

	/**
	 * Result of setDisplayMode: true when the remote video should be clipped for the current
	 * screen and peer angles.
	 */
	protected boolean mfPeerClip = false;

	// 屏幕方向角度
	protected int mOrientation = 0;

	// 远端摄像头角度
	protected int mPeerAngle = 0;

	// 本地预览Surface是否已创建
	protected boolean mSurfaceCreated = false;

	// 麦克风是否静音
	protected boolean isMute = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		mAudioManager = (AudioManager)super.getSystemService(Context.AUDIO_SERVICE);

		// requestWindowFeature has to run before any content view is set, so subclasses should
		// call setContentView after super.onCreate.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 获得控制器对象
		this.myController = VcControllerUsb.getInstance();
		// 初始化控制器
		this.myController.init(this.getApplicationContext());

		// 获得唯一的P2P单例对象
		this.p2pController = P2PController.getInstance();

		mBoardcaseHandler = new BroadcastsHandler();
		IntentFilter broadCastFilter = new IntentFilter();
		broadCastFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// Headset plug is a sticky broadcast, so registering here delivers the current headset
		// state at once and sets the speakerphone to match.
		super.registerReceiver(mBoardcaseHandler, broadCastFilter);

		// 获取屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.mScreenWidth = dm.widthPixels;
		this.mScreenHeight = dm.heightPixels;
	}


	/**
	 * 本界面内 视频显示模式设置
	 *
	 * @param selfAngle 本地屏幕角度
	 * @param peerAngle 对端摄像头角度
	 */
	protected void setDisplayMode(int selfAngle, int peerAngle)
	{
		// Clipping is chosen when screen and peer orientation disagree: with selfAngle 0 or 180,
		// peerAngle 1 gives true; with selfAngle 90, peerAngle 0 gives true while peerAngle 1
		// gives false.
		boolean isReverse = false;

		if (selfAngle == 0 || selfAngle == 180)
		{
			isReverse = (peerAngle == 0 || peerAngle == 2) ? false : true;
		}
		else
		{
			isReverse = (peerAngle == 0 || peerAngle == 2) ? true : false;
		}

		mfPeerClip = isReverse;//是否裁剪远端视频

		// glRender must already exist, so initGLSurfaceView has to run before the first
		// orientation change reaches here.
		this.glRender.setDisplayMode(mLandscape, mfPeerClip);
	}


	/**
	 * 注册屏幕方向监听器（在屏幕旋转状态下有用）.
	 */
	protected void registerOrientationListener()
	{
		if (orientationListener == null)
		{
			// Created once and kept; it only starts receiving angles when enabled in onResume
			// through startOrientationListener.
			orientationListener = new MyOrientationEventListener(this, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * 开始屏幕方向监听.
	 */
	protected void startOrientationListener()
	{
		if (orientationListener != null)
		{
			orientationListener.enable();
		}
	}

	/**
	 * 停止屏幕方向监听.
	 */
	protected void stopOrientationListener()
	{
		if (orientationListener != null)
		{
			orientationListener.disable();
		}
	}

	@Override
	protected void onResume()
	{
		Log.i(TAG, "【VV】onResume...");
		// Sensor updates run only while the activity is in the foreground and stop again in
		// onPause.
		this.startOrientationListener();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG, "【VV】onPause...");
		this.stopOrientationListener();
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		Log.i(TAG, "【VV】onStart...");
		// Requires glRender, so a subclass must call initGLSurfaceView in onCreate before the
		// activity starts.
		this.glRender.onStarted();
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		Log.i(TAG, "【VV】onStop...");
		this.glRender.onStoped();
		super.onStop();
	}

	/**
	 * 释放所有本类使用到的资源
	 */
	protected void release()
	{
		Log.i(TAG, "【VV】VideoActivity.release begin...");
		if (this.mBoardcaseHandler != null)
		{
			super.unregisterReceiver(this.mBoardcaseHandler);
			this.mBoardcaseHandler = null;
		}

		if(this.myController != null)
		{
			this.myController.uninit();
		}
		Log.i(TAG, "【VV】VideoActivity.release end...");
	}

	/**
	 * 初始化GLSurfaceView
	 *
	 * @param glSurfaceViewId GLSurfaceView控件的ID
	 */
	protected void initGLSurfaceView(int glSurfaceViewId)
	{
		this.bigVideo = findViewById(glSurfaceViewId);
		GLRenderListener_impl glRenderListener = new GLRenderListener_impl();
		this.glRender = new GLRender(this.bigVideo, glRenderListener);
		this.bigVideo.setRenderer(glRender);
		// Frames are drawn only on requestRender, which is why onRenderCreated requests the first
		// frame.
		this.bigVideo.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * 初始化小画面的LocalSurface
	 */
	protected void initLocalSurfaceView(int localSurfaceViewId)
	{
		Log.i(TAG, "【VV】initCameraPreview...");

		localSurfaceView = this.findViewById(localSurfaceViewId);

		mSurfaceHolderListener = new SurfaceHolderListener();
		final SurfaceHolder holder = localSurfaceView.getHolder();
		holder.addCallback(mSurfaceHolderListener);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		//put the SurfaceView to the top layer
		localSurfaceView.setZOrderMediaOverlay(true);
		// Both flags place the local preview above the GL view in the same window, so it stays
		// visible as a small overlay.
		localSurfaceView.setZOrderOnTop(true);

	}

	/**
	 * 音频通道启动要求
	 */
	protected boolean audioStart()
	{
		boolean ret = false;
		if (this.myController != null)
		{
			// Returns false when the controller is missing or initAudio fails; startAudio is
			// called only after a successful init.
			ret = this.myController.initAudio(this.getApplicationContext(), AudioManager.MODE_IN_COMMUNICATION);
			if (ret)
			{
				this.myController.startAudio();
			}
            // 启动结果

            Log.e(TAG, "onC2CRequestRsp ret " + ret);
		}
		else
		{
			Log.e(TAG, "【VV】audioStart fail,myController is null");
		}


		return ret;
	}





	// --------------------------------------------------------------------------------
	// 内部类定义
	/**
	 * 广播处理器：耳机插入时关闭扬声器，拔出时打开扬声器。
	 */
	public class BroadcastsHandler extends android.content.BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
			{
				// The state extra is 1 when a headset is plugged in and 0 when removed; a missing
				// extra also defaults to 0, which turns the speaker on.
				int plug = intent.getIntExtra("state", 0);
				if (plug == 1)
				{
					Log.d(TAG, "【VV】broadcasts speakerphone off");
					mAudioManager.setSpeakerphoneOn(false);
				}
				else
				{
					Log.d(TAG, "【VV】broadcasts speakerphone on");
					mAudioManager.setSpeakerphoneOn(true);
				}
			}
		}
	}

	/**
	 * 屏幕旋转监听器（主要是监测本地屏幕角度）.
	 */
	private class MyOrientationEventListener extends OrientationEventListener
	{
		public MyOrientationEventListener(Context context, int rate)
		{
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			// Maps the sensor angle to a quadrant: -1 (unknown, e.g. lying flat) and 315 to 44
			// give 0, 45 to 134 give 90, 135 to 224 give 180, the rest 270; the GL rotation is
			// always the quadrant plus 90 modulo 360, e.g. 100 degrees gives angle 90 and GL
			// rotation 180.
			int angle = 90;
			if (orientation == -1 || (orientation >= 315 || orientation < 45))
			{
				angle = 0;

				glRender.setGLRotation(90);
				if (myCamera != null)
				{
					myCamera.setRotation(angle);
				}
			}
			else if (orientation > 44 && orientation < 135)
			{
				angle = 90;

				glRender.setGLRotation(180);
				if (myCamera != null)
				{
					myCamera.setRotation(angle);
				}
			}
			else if (orientation > 134 && orientation < 225)
			{
				angle = 180;

				glRender.setGLRotation(270);
				if (myCamera != null)
				{
					myCamera.setRotation(angle);
				}
			}
			else
			{
				angle = 270;

				glRender.setGLRotation(0);
				if (myCamera != null)
				{
					myCamera.setRotation(angle);
				}
			}

			// Recomputes clipping from the new screen angle and the last known peer camera angle.
			setDisplayMode(angle, mPeerAngle);
		}
	}


	protected class SwitchCameraRunnable implements Runnable
	{
		int surfaceViewId = 0;

		public SwitchCameraRunnable(int localSurfaceViewId)
		{
			// 将id找好
			surfaceViewId = localSurfaceViewId;
		}

		@Override
		public void run()
		{
			Log.i(TAG, "【VV】switch camera run begin...");
			if (myCamera != null)
			{
				// switchCamera returns whether the switch succeeded; only then is the preview
				// restarted on the surface with the given id.
				boolean result = myCamera.switchCamera();

				if (result)
				{
					// 重新配置holder并启动摄像头
					SurfaceView surfaceView = VideoActivity.this.findViewById(surfaceViewId);
					final SurfaceHolder holder = surfaceView.getHolder();
					holder.addCallback(mSurfaceHolderListener);
					if (!myCamera.startCamera(holder))
					{
						Log.e(TAG, "【VV】SwitchCameraRunnable|camera open fail,currThread=" + Thread.currentThread());
					}
				}
				Log.i(TAG, "【VV】switch camera run end...result=" + result);
			}

		}
	}


	/**
	 * 本地摄像头画面的监听者
	 */
	public class SurfaceHolderListener implements SurfaceHolder.Callback
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.i(TAG, "【VV】SurfaceHolderListener.surfaceCreated...");
			mSurfaceCreated = true;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			// Skips resizing when the holder has no surface.
			if (holder.getSurface() == null)
			{
				return;
			}

			Log.i(TAG, "【VV】SurfaceHolderListener.surfaceChanged... format=" + format + ",width="
					+ width + ",height=" + height);

			// Pins the buffer to the size the view reports, so the preview matches its layout.
			holder.setFixedSize(width, height);
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.i(TAG, "【VV】SurfaceHolderListener.surfaceDestroyed...");
			mSurfaceCreated = false;
		}
	}

	public class GLRenderListener_impl implements GLRender.GLRenderListener
	{
		@Override
		public void onRenderInfoNotify(GLRender glView, int fmt, int w, int h, boolean displayPorts) {

			if(! displayPorts)
			{
				// When displayPorts is false the rendered picture is rotated by 180 degrees.
				glView.setGLRotation(180);
			}
		}

		@Override
		public void onRenderDestroyed(GLRender glView) {

		}

		@Override
		public void onRenderFlush(GLRender glView) {

		}


		@Override
		public void onRenderCreated(GLRender glView) {
			glView.requestRender();
		}

		@Override
		public void onRenderReset(GLRender glView) {

		}
	}
}

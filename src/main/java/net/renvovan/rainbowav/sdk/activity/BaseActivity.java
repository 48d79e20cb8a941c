/*
 * Base activity that, on creation, takes the shared P2P controller instance, initialises its
 * networking with the application context, and sets the window title from a string resource.
 */
package net.renvovan.rainbowav.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vc.core.P2PController;

import net.renvovan.rainbowav.demo.R;

public class BaseActivity extends Activity
{
	public static String TAG = BaseActivity.class.getSimpleName();
	
	/**
	 * Stays null until onCreate runs, so subclasses can use it only afterwards.
	 */
	protected P2PController p2pController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 获得唯一的P2P单例对象
		this.p2pController = P2PController.getInstance();
		// 初始化网络（依赖于全局上下文实例）
		this.p2pController.initNet(getApplicationContext());
		
		// 设置标题
		this.setTitle(this.getString(R.string.av_app_title));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}

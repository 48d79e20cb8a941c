/*
 * Runs the splash start-up, then closes at once when the launch intent says an existing task was
 * only brought to the front.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.privelor.sign.activity.SplashActivity;

public class MyLauncherActivity extends SplashActivity
{
	@Override
	protected void onCreate(@Nullable Bundle s)
	{
		super.onCreate(s);
		
		final Intent launchCurrent = getIntent();
		
		int flag = launchCurrent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
		if (flag != 0)
		{
			finish();
		}
	}
}

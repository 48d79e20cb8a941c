/*
 * Translucent, titleless activity that acts on an integer "action" extra each time it resumes.
 * Value 0 is consumed and reset to -1, so the next resume takes the default path. Value 1 may
 * restart the IM connection and closes the screen two seconds later, and any other value opens
 * HomeActivity. onNewIntent replaces the stored action, so a reused instance reacts to the newest
 * intent.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.core.ApplicationContext;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

public class NoTitleTranslucentActivity extends AppCompatActivity {

    private int action=-1;//-1: 从接收到的消息启动, 0：从打电话启动 ; 1：打电话结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Added before super.onCreate so the window can appear over the lock screen whenever the
        // background-start check returns a positive value.
        if (AppManager.canBackgroundStart(ApplicationContext.getContext())>0) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_title_translucent);
        action= getIntent().getIntExtra("action", -1);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        action= intent.getIntExtra("action", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("FirebaseMessaging", "NoTitleTranslucentActivity onResume action:"+action);
        if (action==0) {
            action=-1;
        }else if (action==1) {
            // The IM client is torn down (if initialized) and started again only when HomeActivity
            // has flagged the IM link as down, with a 100 ms pause on the main thread between the
            // two steps.
            if (HomeActivity.isIMDisconnect){
                if (ClientCoreSDK.getInstance().isInitialed()) {
                    CommunicationManager.destroy1();
                }
                SystemClock.sleep(100);
                CommunicationManager.initIM(NoTitleTranslucentActivity.this);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }else {
            // This runs on every resume with action -1 or any unknown value, and this activity
            // then closes.
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }
}

/*
 * Shows a help page in a web view whose address is fetched from a server, and adds a title-bar
 * button that opens the feedback screen. initView configures the web view, then derives an app
 * type code from the bind state and a stored device model and passes it to getHelpUrl. getHelpUrl
 * sends that code with a fixed language to the user-manual service, and a successful reply loads
 * the returned URL into the web view. The request map lives in a field so onDestroy can clear it.
 */
package com.privelor.go7.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespUserManual;
import com.privelor.go7.service.MobileService;
import com.privelor.go7.ui.view.ProgressWebView;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class HelpAndFeedbackActivity extends BaseTitleActivity {

    private LinearLayout ll_no_dataView;
    private ProgressWebView wv_webView;
    private Map<String, Object> userManual;

    @Override
    public int getContentLayout() {
        return R.layout.activity_help_feedback;
    }

    @Override
    public void initView(Bundle savedInstanceState, View content) {
        ll_no_dataView = findViewById(R.id.ll_no_dataView);
        wv_webView = findViewById(R.id.wv_webView);
        //强制文字大小为100%
        WebSettings settings = wv_webView.getSettings();

        // 支持js
        settings.setJavaScriptEnabled(true);
        // 设置WebView是否使用预览模式加载界面。
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setTextSize(WebSettings.TextSize.NORMAL);
        settings.setAllowFileAccess(true);
        // Plain file access stays on, but pages loaded from file URLs may not reach other file or
        // cross-origin content.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        wv_webView.getSettings().setBlockNetworkImage(false);
        wv_webView.setHapticFeedbackEnabled(false);
        // With no stored model the default "AC7" applies, so a bound device with no saved model
        // gets code "1".
        String model = PreferencesUtils.getString("pad_model", "AC7");
        // Unbound users always get code "3", whatever the model.
        if (!UserManager.getInstance().isBind()) {
            getHelpUrl("3");//not bound
        } else {
            // "AC7" is tested first, so a model containing both names maps to "1"; "AC5-Pro" maps
            // to "2", and any other model falls back to "1".
            if (model.contains("AC7")) {
                getHelpUrl("1");
            } else if (model.contains("AC5")) {
                getHelpUrl("2");
            } else {
                getHelpUrl("1");
            }
        }
    }


    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setBgColor(ApplicationContext.getColor(R.color.color_F2F2F2));
        titleBarView.setStatusBarLightMode(true);
        titleBarView.setTitleMainTextSize(18.0f);
        titleBarView.setTitleMainTextColor(ApplicationContext.getColor(R.color.color_4D4D4D));
        titleBarView.setLeftTextDrawable(R.drawable.titleback_button_bg);
        titleBarView.setRightVisible(true);
        titleBarView.setRightTextDrawable(R.drawable.feedback_icon_bg);
        titleBarView.setTitleMainText(getResources().getString(R.string.setting_help));
        titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goFeedBackActivity();
            }
        });
    }

    private void getHelpUrl(String value){
        // Each call replaces the field with a new two-entry map.
        userManual = new HashMap<>(2);
        userManual.put("language","english");
        userManual.put("appType",value);

        // Only onSuccess is overridden, so a failed request leaves the web view unloaded and any
        // error handling to BaseObserver.
        TransformerHelper.switchSchedulers(RetrofitManager.getInstance()
                .createService(MobileService.class)
                .userManual(userManual))
                .subscribe(new BaseObserver<RespUserManual>(true) {
                    @Override
                    public void onSuccess(RespUserManual respUserManual) {
                        wv_webView.loadUrl(respUserManual.getUrl());
                    }
                });
    }

    /**
     * Feedback
     */
    public void goFeedBackActivity(){
        startActivity(FeedBackActivity.class, null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps a second clear from failing once the field has been reset.
        if (userManual != null) {
            userManual.clear();
            userManual = null;
        }
    }
}

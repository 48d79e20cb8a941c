/*
 * Decides whether calling is available. It checks a stored pad_available flag first, then a VIP
 * check through UploadStatusPresenter with the current user's SsId and BssId. If both fail, it can
 * show a centred toast. It also reports whether a user looked up through the ARouter call service
 * is offline.
 */
package com.privelor.go7.util;

import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.R;
import com.privelor.go7.presenter.UploadStatusPresenter;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;

public class CallUtils {

    public static boolean isLocalAreaNet(boolean isTips) {
        final boolean isLocalAreaNetAvailable = CallUtils.isPadAvailable();
        if (isLocalAreaNetAvailable) {
            return true;
        }

        // 局域网不可用，检测VIP是否可用
        if (new UploadStatusPresenter(0).adjustLogStatus(UserManager.getUser().getSsId(), UserManager.getUser().getBssId())) {
            return true;
        }

        if (isTips)
            ToastUtils.show(ApplicationContext.getString(R.string.vip_tips),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        return false;
    }

    public static boolean isPadAvailable() {
        // Defaults to false when the flag was never stored.
        boolean padAvailable = PreferencesUtils.getBoolean("pad_available", false);
        return padAvailable;
    }

    /**
     * 是否离线用户。离线用户返回true.
     */
    public static boolean isUserOffline(int id){
        // Offline means a log status of 0; any other value counts as online.
        return ARouter.getInstance().navigation(IInnerCallARouterService.class).findUser(id).getLogStatus() == 0;
    }
}

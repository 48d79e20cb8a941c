/*
 * Fetches an image URL for a device type and index from MobileService and passes it to the view
 * together with that same index. On a network error it posts an EventBus string for indexes 4 and
 * 3 instead. Server failures are only logged.
 */
package com.privelor.go7.presenter;

import android.util.Log;

import com.privelor.go7.entity.RespUserManual;
import com.privelor.go7.service.MobileService;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ImagePresenterImpl implements IImagePresenter {
    private static final String TAG = "ImagePresenterImpl";
    private MobileService mServices;

    private final IImageView mView;

    public ImagePresenterImpl(IImageView view) {
        mView = view;
        mServices = RetrofitManager.getInstance().createService(MobileService.class);
    }

    @Override
    public void requestImage(int devicetype, int index) {
        Map<String, Integer> imageMap = new HashMap<>(2);
        imageMap.put("deviceType", devicetype);
        imageMap.put("index", index);

        TransformerHelper.switchSchedulers(mServices.selectImage(imageMap)).subscribe(new BaseObserver<RespUserManual>() {
            @Override
            public void onSuccess(RespUserManual respUserManual) {
                if (respUserManual != null) {
                    String url = respUserManual.getUrl();
                    // The index captured from the request is passed back with the URL, so the view
                    // can tell which of several concurrent requests returned. A null response is
                    // ignored.
                    mView.updataImage(url, index);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("aura", "请求图片失败====失败");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.e("aura", "请求图片onError====onError");
                // Only indexes 4 and 3 post an event, "LOADLARGEIMG" and "LOADSMALLIMG"
                // respectively; errors for any other index are only logged.
                if (index == 4) {
                    EventBus.getDefault().post("LOADLARGEIMG");
                } else if (index == 3) {
                    EventBus.getDefault().post("LOADSMALLIMG");
                }
            }
        });
    }
}

/*
 * Submits user feedback as a multipart form while a loading dialog is shown. Contact fields, the
 * message and the time become text parts, and each image file becomes its own file part. The
 * dialog is dismissed on success, error or failure; only a response msgCode of 1024 shows a
 * success toast and closes the activity.
 */
package com.privelor.go7.presenter;

import android.app.Activity;

import com.privelor.go7.service.MobileService;
import com.privelor.go7.ui.activity.FeedBackActivity;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedBackPresenter {
    private MobileService service;
    private FeedBackActivity mActivity;

    public FeedBackPresenter(Activity mActivity) {
        // The activity is cast to FeedBackActivity, so only that activity can be passed in.
        this.mActivity = (FeedBackActivity) mActivity;
        service = RetrofitManager.getInstance().createService(MobileService.class);
    }

    public void feedbackInfo(String phone, String email, String feedbackMsg, String feedbackTime, List<File> feedbackImgFiles) {
        DialogManager.get(mActivity, MiniLoadingDialog.class).showLoading("", null);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("phone", phone);
        builder.addFormDataPart("email", email);
        builder.addFormDataPart("feedbackMsg", feedbackMsg);
        builder.addFormDataPart("feedbackTime", feedbackTime);

        // A null or empty file list sends the four text parts alone.
        if (feedbackImgFiles != null && feedbackImgFiles.size() > 0) {
            int i = 0;
            for (File file : feedbackImgFiles) {
                RequestBody uFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // File parts are numbered in list order, so three files become imgfile0, imgfile1
                // and imgfile2.
                builder.addFormDataPart("imgfile" + i, file.getName(), uFile);
                i++;
            }
        }

        TransformerHelper.switchSchedulers(service.feedbackInfo(builder.build().parts()))
                .subscribe(new BaseObserver<ResponseEntity>(true) {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        DialogManager.dismiss(mActivity);
                        // Any other msgCode only dismisses the dialog and leaves the activity
                        // open.
                        if (1024 == responseEntity.getMsgCode()) {
                            ToastUtils.showSuccess("Submitted Successfully\nWe will process your feedback as soon as possible.");
                            mActivity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogManager.dismiss(mActivity);
                        super.onError(e);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // super.onFailure is not called here, so a failure only dismisses the
                        // dialog.
                        DialogManager.dismiss(mActivity);
                    }
                });
    }
}

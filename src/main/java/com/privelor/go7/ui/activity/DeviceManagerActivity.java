/*
 * Screen for binding a device by scanning a QR code or typing its MAC address, and for unbinding a
 * device that is already bound. initData stores the skip flag in DeviceManagerPresenter, and
 * initView reads it to choose between the back arrow and the skip button. updateView switches the
 * layout between the unbound state (1005) and the bound state. EventBus handlers do the rest: a
 * custom-protocol report confirms or rejects a bind, and string events drive navigation, unbinding
 * and image loading. Image URLs that arrive through updataImage are kept in two fields and written
 * to the USERINFO preferences in onDestroy, and the LOADLARGEIMG and LOADSMALLIMG events read them
 * back.
 */
package com.privelor.go7.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.DeviceManagerPresenter;
import com.privelor.go7.presenter.IImagePresenter;
import com.privelor.go7.presenter.IImageView;
import com.privelor.go7.presenter.ImagePresenterImpl;
import com.privelor.go7.presenter.ProPresenter;
import com.privelor.go7.ui.view.DeviceUntiedDialog;
import com.privelor.go7.zxing.android.CaptureActivity;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.utils.BitmapUtil;
import com.bravolin.base.common.view.call.DiffuseView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 设备管理界面
 */
@Route(path = "/famcall2/com.bravolin.famcall2.ui.activity.DeviceManagerActivity")
public class DeviceManagerActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> ,IImageView{

    /**
     * 背景渐变动画控件
     */
    private DiffuseView dv_device_manager_diffuse;
    /**
     * 顶部导航返回按钮
     */
    private ImageView iv_device_manager_back;

    /**
     * 顶部导航跳过按钮
     */
    private TextView tv_device_skip;

    /**
     * 扫一扫按钮
     */
    private ImageView iv_device_manager_scan;

    /**
     * 设备图片
     */
    private ImageView iv_device_manager_product;

    /**
     * 提示文字：尝试扫一扫，CHS-HAIRFACE-2018
     */
    private TextView tv_device_manager_tips;

    /**
     * 设备小图标
     */
    private ImageView iv_device_manager_small_logo;

    /**
     * 设备mac地址
     */
    private EditText et_device_manager_input;

    /**
     * 绑定按钮
     */
    private TextView tv_device_manager_bind;

    private DeviceManagerPresenter presenter;

    private ProPresenter proPresenter;

    /**
     * openCamera requests these with requestEach, so each entry gets its own granted or denied
     * callback.
     */
    private String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * 加载设备大图/小图的事件
     */
    public static final String LOADLARGEIMG = "LOADLARGEIMG";
    /**
     * Both constants are matched as plain string events in eventString, where they reload an image
     * from a URL saved in the USERINFO preferences.
     */
    public static final String LOADSMALLIMG = "LOADSMALLIMG";

    private IImagePresenter mImagePresenter;
    /**
     * Passed as the first argument of every requestImage call and derived from the pad_model
     * preference. It keeps its current value when the model contains neither marker.
     */
    private int mDeviceType=1;//1:AC7  0:AC5
    /**
     * These four indexes are passed as the second argument of requestImage, and updataImage
     * compares against them to route the returned URL, so they must stay distinct.
     */
    private int INTERCALL_LIST_HEAD_ICON=1;//表示请求内呼列表设备头像
    private int INTERCALL_AVATER_ICON=2;//表示设备主动内呼去电头像
    private int DEVICE_SMALL_ICON=3;//设备小图标
    private int DEVICE_LARGE_ICON=4;//设备大图标

    /**
     * Set in initView to a folder under the external storage root. The two intercall avatar
     * bitmaps are saved there.
     */
    private String sdrootDir="";//存放保存的bit文件的路径


    /**
     * Set when bind is pressed but no pad_im_user is stored. The "20021" branch of eventString
     * then sends the deferred bind request and clears the flag.
     */
    private boolean isImIdNull=false;

    /**
     * The string "null" is a sentinel, not Java null, and the LOAD*IMG branches skip loading when
     * the stored value equals it. onDestroy writes these fields unconditionally, so a session in
     * which neither updataImage nor a LOAD event set them stores the literal "null".
     */
    private String largeIconUrl="null", smallIconUrl="null";


    /**
     * Opened in initData. The editor is used only in onDestroy to persist the two icon URLs.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public int getContentLayout() {
        return R.layout.activity_device_manager;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setStatusBarLightMode(false)
                .setVisibility(View.GONE);
    }

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        preferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // initView reads presenter.isSkip(), so the presenter created here must exist before the
        // view is set up.
        proPresenter = new ProPresenter();
        presenter = new DeviceManagerPresenter(this);
        // The default of true means a missing "is_skip" key selects skip mode and requests
        // permissions. The else branch runs only when the key is present and false, so it
        // effectively sets skip to false.
        if (bundle.getBoolean("is_skip", true)) {
            presenter.setSkip(true);
            CommunicationManager.requestPermissions(this);
        } else {
            presenter.setSkip(bundle.getBoolean("is_skip"));
        }
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Destination folder used by updataImage when saving the intercall avatars.
        sdrootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "famcall_img";
        iv_device_manager_back = findViewById(R.id.iv_device_manager_back);
        tv_device_skip = findViewById(R.id.tv_device_skip);
        // In skip mode the back arrow is hidden and the skip button shown, and onBackPressed also
        // ignores the back key, so skip is the only way out.
        if (presenter.isSkip()) {
            iv_device_manager_back.setVisibility(View.GONE);
            tv_device_skip.setVisibility(View.VISIBLE);
        } else {
            iv_device_manager_back.setVisibility(View.VISIBLE);
            tv_device_skip.setVisibility(View.GONE);
        }
        iv_device_manager_product = findViewById(R.id.iv_device_manager_product);
        dv_device_manager_diffuse = findViewById(R.id.dv_device_manager_diffuse);
        iv_device_manager_scan = findViewById(R.id.iv_device_manager_scan);
        tv_device_manager_tips = findViewById(R.id.tv_device_manager_tips);
        iv_device_manager_small_logo = findViewById(R.id.iv_device_manager_small_logo);
        et_device_manager_input = findViewById(R.id.et_device_manager_input);
        tv_device_manager_bind = findViewById(R.id.tv_device_manager_bind);

        mImagePresenter = new ImagePresenterImpl(this);

        //如果已绑定
        if (UserManager.getInstance().isBind()) {
            updateView(1006);
            String padModel = PreferencesUtils.getString("pad_model", "AC7");
            // "AC7" is checked first, so a model string containing both markers yields 1. For
            // example, "AC5-S" yields 0, and the default "AC7" yields 1.
            if (padModel.contains("AC7"))
                mDeviceType = 1;
            else if (padModel.contains("AC5")) {
                mDeviceType = 0;
            }
            //请求大图和小图
            mImagePresenter.requestImage(mDeviceType, DEVICE_LARGE_ICON);
            mImagePresenter.requestImage(mDeviceType, DEVICE_SMALL_ICON);
        } else {
            updateView(1005);

        }

    }

    @Override
    protected void initListener() {
        super.initListener();
        // One listener serves all four views, and onClick tells them apart by reference equality.
        RxClickUtils.setOnClickListeners(this, iv_device_manager_back, iv_device_manager_scan, tv_device_manager_bind, tv_device_skip);
        // RxTextView emits the current text on subscribe, and skip(1) drops that emission so the
        // initial bind-button state set by updateView is not overwritten. Later updateView calls
        // that change the text do trigger the subscriber.
        RxTextView.textChanges(et_device_manager_input)   // 跳过输入框初始化回调
                .skip(1)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        // Empty input hides the small logo and disables bind. Any text enables
                        // bind but does not show the logo again.
                        if (TextUtils.isEmpty(charSequence)) {
                            iv_device_manager_small_logo.setVisibility(View.GONE);
                            tv_device_manager_bind.setTextColor(ApplicationContext.getColor(R.color.c7));
                            tv_device_manager_bind.setEnabled(false);
                        } else {
                            tv_device_manager_bind.setTextColor(ApplicationContext.getColor(R.color.c1));
                            tv_device_manager_bind.setEnabled(true);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == iv_device_manager_back) {
            finish();
        } else if (v == tv_device_skip) {
            // Skipping opens HomeActivity on tab 2 and closes this screen, the same target the
            // "20015" event uses after a successful bind.
            Bundle bundle = new Bundle();
            bundle.putInt("home_tab", 2);
            startActivity(this, HomeActivity.class, bundle, true);
            finish();
        } else if (v == iv_device_manager_scan) {
            openCamera();
        } else if (v == tv_device_manager_bind) {
            // The same button acts as unbind when bound, and updateView sets its label to match.
            if (UserManager.getInstance().isBind()) {
                // 弹出是否解除绑定
                DialogManager.get(this, DeviceUntiedDialog.class)
                        .setConfimListener(new RxClickUtils.OnClickListener<View>() {
                            @Override
                            public void onClick(View v) {
                                presenter.unBinding();
                            }
                        }).showOnly();
            } else {
                // Without a stored IM user id, only a lookup by the typed MAC is sent here. The
                // actual bind request waits for the "20021" event, which checks isImIdNull.
                String mIm_user = PreferencesUtils.getString("pad_im_user",null);

                if(TextUtils.isEmpty(mIm_user)) {
                    proPresenter.selectUserByMacAddress(getMac());
                    isImIdNull = true;
                    return;
                }

                //弹出绑定提示框
                DialogManager.get(this, MiniLoadingDialog.class)
                        .setInfo(ApplicationContext.getString(R.string.bind_tips)).showOnly();
                //发送绑定指令
                CommunicationManager.requestBind();

                //设置倒计时，超过30s后自动隐藏弹框
                RxJavaManager.getInstance().timer(30 * 1000, new RxJavaManager.RxAction() {
                    @Override
                    public void action(long number) {
                        DialogManager.dismissOnly(DeviceManagerActivity.this, MiniLoadingDialog.class);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored.
        if (data == null) return;
        switch (requestCode) {
            case 1001:
                //处理扫描结果（在界面上显示）
                String codedContent = data.getStringExtra("codedContent");
                LoggerManager.e("=============" + codedContent + "=========================");
                // Expected scan content is "name,mac". "Hub,AA:BB" puts Hub in the tips line and
                // AA:BB in the input, moves the caret to the end and queries by that MAC. "Hub,"
                // splits to a single element because trailing empty strings are dropped, so the
                // fields are left unchanged but the bound-style layout below is still shown.
                // Content with no comma is ignored.
                if (codedContent.contains(",")) {
                    String[] diviceInfo = codedContent.split(",");
                    if (diviceInfo.length > 1) {
                        tv_device_manager_tips.setText(diviceInfo[0]);
                        // This setText also fires the textChanges subscriber, which enables bind
                        // on its own.
                        et_device_manager_input.setText(diviceInfo[1]);
                        et_device_manager_input.setSelection(diviceInfo[1].length());
                        proPresenter.selectUserByMacAddress(getMac());
                    }
                    iv_device_manager_small_logo.setVisibility(View.VISIBLE);
                    iv_device_manager_product.setVisibility(View.VISIBLE);
                    iv_device_manager_scan.setVisibility(View.GONE);
                    dv_device_manager_diffuse.setVisibility(View.INVISIBLE);
                    tv_device_manager_bind.setTextColor(ApplicationContext.getColor(R.color.c1));
                    tv_device_manager_bind.setEnabled(true);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling RxJavaManager stops any pending 30-second dismiss timer or one-second result
        // timer started from this screen.
        dv_device_manager_diffuse.stop();
        RxJavaManager.getInstance().cancel();

        // commit writes synchronously, so the URLs are on disk before the activity is gone.
        editor.putString("smallIconUrl", smallIconUrl);
        editor.putString("largeIconUrl", largeIconUrl);
        editor.commit();

        Log.e("aura", "largeUrl1111:"+largeIconUrl+"_____smallUrl1111:"+smallIconUrl);


    }

    @Override
    public void onBackPressed() {
        // In skip mode the back key is swallowed, and the user has to press skip.
        if (!presenter.isSkip()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns the raw input text, which can be empty. No format check is done here.
     */
    private String getMac() {
        return et_device_manager_input.getText().toString();
    }

    /**
     * 开启相机扫描绑定设备二维码
     */
    private void openCamera() {
        // A grant opens the scanner with request code 1001, which onActivityResult matches. A
        // denial only shows a centred toast.
        new RxPermissions(this).requestEach(cameraPermissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            startActivityForResult(CaptureActivity.class, 1001);
                        } else {
                            ToastUtils.show(ApplicationContext.getString( R.string.camera_permissions_is_no_on), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        }
                    }
                });
    }


    /**
     * 更新界面
     *
     * @param deviceState 1005 显示未绑定界面，其他值显示已绑定设备信息
     */
    private void updateView(int deviceState) {
        // 1005 is the unbound layout. The animation runs, scanning is offered, the input is
        // cleared and editable, and bind stays disabled until text is entered. Any other value
        // shows the stored name and MAC read-only, and the button turns into a red Unbind.
        if (deviceState == 1005) {
            dv_device_manager_diffuse.setVisibility(View.VISIBLE);
            iv_device_manager_scan.setVisibility(View.VISIBLE);
            iv_device_manager_product.setVisibility(View.GONE);
            iv_device_manager_small_logo.setVisibility(View.GONE);
            tv_device_manager_tips.setText(ApplicationContext.getString(R.string.device_manager_scan_tips));
            tv_device_manager_bind.setText(R.string.bind);
            tv_device_manager_bind.setTextColor(ApplicationContext.getColor(R.color.c7));
            tv_device_manager_bind.setEnabled(false);
            // Clearing the text fires the textChanges subscriber, which also hides the small logo
            // and disables bind.
            et_device_manager_input.setText("");
            et_device_manager_input.setEnabled(true);
            dv_device_manager_diffuse.start();
        } else {
            iv_device_manager_product.setVisibility(View.VISIBLE);
            iv_device_manager_small_logo.setVisibility(View.VISIBLE);
            dv_device_manager_diffuse.setVisibility(View.INVISIBLE);
            iv_device_manager_scan.setVisibility(View.GONE);
            tv_device_manager_tips.setText(PreferencesUtils.getString("pad_name", ""));
            et_device_manager_input.setText(PreferencesUtils.getString("pad_mac", ""));
            et_device_manager_input.setEnabled(false);
            tv_device_manager_bind.setText(R.string.Unbind);
            tv_device_manager_bind.setTextColor(ApplicationContext.getColor(R.color.red));
            tv_device_manager_bind.setEnabled(true);
            dv_device_manager_diffuse.stop();
        }
    }

    /**
     * With sticky = true, a matching event sent with postSticky before this activity registered is
     * delivered on registration, so a bind result posted earlier still reaches this handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handerEventMessage(AIMEventMessage aimEventMessage) {
        switch (aimEventMessage.getEvent()) {//如果是自定义报文
            // Only event 10009 carries the custom protocol. A report that fails to parse returns
            // null and is ignored.
            case 10009:
                AIMCustomProtocol protocol = AIMEventHelper.parseReportCustomProtocol(aimEventMessage);
                if (protocol != null) {
                    switch (protocol.getType()) {
                        // On success the user is marked as bound and the loading dialog text
                        // changes. One second later "20015" is posted, and eventString then
                        // dismisses the dialog and opens the home screen.
                        case 1031: //绑定设备成功
                            UserManager.getInstance().setBind(true);
                            proPresenter.selectEquByMac();
                            DialogManager.get(DeviceManagerActivity.this, MiniLoadingDialog.class)
                                    .setInfo(ApplicationContext.getString(R.string.binding_successfully));
                            RxJavaManager.getInstance().setTimer(1000).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    EventBus.getDefault().post("20015");
                                }
                            });
                            break;
                        // On failure the dialog shows the failure text. After one second all
                        // RxJavaManager timers are cancelled, including the 30-second fallback,
                        // and the dialog is closed.
                        case 1032:  //绑定设备失败
                            DialogManager.get(DeviceManagerActivity.this, MiniLoadingDialog.class)
                                    .setInfo(ApplicationContext.getString(R.string.binding_failure));
                            RxJavaManager.getInstance().setTimer(1000).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    RxJavaManager.getInstance().cancel();
                                    DialogManager.dismissOnly(DeviceManagerActivity.this, MiniLoadingDialog.class);
                                }
                            });
                            break;
                    }
                }
                break;
        }
    }


    /**
     * Handles string events on the main thread, and strings not listed below are ignored. Because
     * it is sticky, a string posted with postSticky earlier is also delivered when this activity
     * registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventString(String msg) {
        switch (msg) {
            case "20015"://绑定完成，跳转首页
                DialogManager.dismissOnly(DeviceManagerActivity.this, MiniLoadingDialog.class);
                Bundle bundle = new Bundle();
                bundle.putInt("home_tab", 2);
                startActivity(this, HomeActivity.class, bundle, true);
                finish();
                break;
            case "20016"://解除绑定
                // Unbinding sends the unbind request, posts "20031" for other subscribers, closes
                // the confirmation dialog and resets this screen to the unbound layout.
                CommunicationManager.requestUnbind();
                EventBus.getDefault().post("20031");
                DialogManager.dismissOnly(DeviceManagerActivity.this, DeviceUntiedDialog.class);
                updateView(1005);
                break;
            case "20017"://显示未绑定界面
                updateView(1005);
                break;
            case "20019"://关闭加载框
                DialogManager.dismissOnly(DeviceManagerActivity.this, MiniLoadingDialog.class);
                break;
            case "20021"://请求设备的大小图
                // The device type is derived again from pad_model because the MAC lookup may have
                // changed it. Then all four images are requested: the two product icons and the
                // two intercall avatars.
                String padModel_ = PreferencesUtils.getString("pad_model", "AC7");
                if (padModel_.contains("AC7"))
                    mDeviceType = 1;
                else if (padModel_.contains("AC5"))
                    mDeviceType = 0;
                //请求大图和小图
                mImagePresenter.requestImage(mDeviceType, DEVICE_LARGE_ICON);
                mImagePresenter.requestImage(mDeviceType, DEVICE_SMALL_ICON);


                //请求头像
                mImagePresenter.requestImage(mDeviceType, INTERCALL_LIST_HEAD_ICON);
                mImagePresenter.requestImage(mDeviceType, INTERCALL_AVATER_ICON);
                // Sends the bind request that was held back in onClick because no IM user id was
                // stored, with the same 30-second dismiss fallback.
                if (true == isImIdNull) {
                    CommunicationManager.requestBind();

                    //设置倒计时，超过30s后自动隐藏弹框
                    RxJavaManager.getInstance().timer(30 * 1000, new RxJavaManager.RxAction() {
                        @Override
                        public void action(long number) {
                            DialogManager.dismissOnly(DeviceManagerActivity.this, MiniLoadingDialog.class);
                        }
                    });
                    isImIdNull = false;
                }


                break;
            case LOADLARGEIMG:
                // Reads the URL persisted by an earlier onDestroy and loads it with Glide into the
                // product image. The field is updated too, so the next onDestroy writes it back.
                largeIconUrl = preferences.getString("largeIconUrl", "null");
                if (largeIconUrl!=null && !largeIconUrl.equals("null") ) {
                    Glide.with(getApplicationContext()).load(largeIconUrl).into(new SimpleTarget<Drawable>(){
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable>transition){
                            iv_device_manager_product.setImageDrawable(resource);
                        }
                    });


                }
                break;

            case LOADSMALLIMG:
                // Same as the large image, but for the small logo.
                smallIconUrl = preferences.getString("smallIconUrl", "null");
                if (smallIconUrl!=null && !smallIconUrl.equals("null")) {
                    Glide.with(getApplicationContext()).load(smallIconUrl).into(new SimpleTarget<Drawable>(){
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable>transition){
                            iv_device_manager_small_logo.setImageDrawable(resource);
                        }
                    });

                }
                break;

        }
    }



    /**
     * Callback from ImagePresenterImpl, which was created with this activity as its IImageView.
     * Product icons are shown and their URLs kept for onDestroy. Intercall avatars are downloaded
     * with Glide and saved under sdrootDir with fixed file names, replacing the files by key. Any
     * other index is ignored.
     */
    @Override
    public void updataImage(String imgurl, int imageIndex) {

        if(imageIndex == DEVICE_LARGE_ICON) {
            Log.i("aura","请求扫码大图成功===="+imgurl);
            largeIconUrl = imgurl;

            ImageUtils.getInstance().setImage(getApplicationContext(), imgurl, iv_device_manager_product);
        }

        else if(imageIndex == DEVICE_SMALL_ICON) {
            Log.i("aura","请求扫码小图成功===="+imgurl);
            smallIconUrl = imgurl;

            ImageUtils.getInstance().setImage(getApplicationContext(),imgurl,iv_device_manager_small_logo);
        }
        else if(imageIndex == INTERCALL_LIST_HEAD_ICON) {
            Glide.with(getApplicationContext()).load(imgurl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    Log.i("aura","请求内呼列表设备头像成功===="+imgurl);
                    // The cast to BitmapDrawable requires Glide to deliver a bitmap-backed
                    // drawable for this URL.
                    BitmapUtil.saveBitmapByKey(DeviceManagerActivity.this,"intercall_list_head_icon.png",sdrootDir,((BitmapDrawable)resource).getBitmap());

                }
            });
        }
        else if(imageIndex == INTERCALL_AVATER_ICON) {
            Glide.with(getApplicationContext()).load(imgurl).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    Log.i("aura","请求内呼去电头像成功===="+imgurl);
                    BitmapUtil.saveBitmapByKey(DeviceManagerActivity.this,"intercall_calling_avater_icon.png",sdrootDir,((BitmapDrawable)resource).getBitmap());
                }
            });
        }
    }


}

/*
 * Bottom sheet for choosing where audio plays: speaker, wired headset or earpiece, or Bluetooth.
 * initUI sizes the window and calls setMode, which labels the second row by whether a wired
 * headset is plugged in and the third with a connected Bluetooth device name. A click on any of
 * the three rows records the choice in select, switches routing through RingUtils, posts a string
 * event on EventBus and dismisses. setSelect moves the marker image to the recorded row by
 * changing its top margin.
 */
package com.privelor.go7.ui.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.go7.util.AudioManagerHelper;
import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.utils.RingUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description：媒体模式选择对话框
 */
public class MediaModeDialog extends BaseDialog {

    private TextView tv_media_mode_first;
    private TextView tv_media_mode_second;
    private TextView tv_media_mode_third;
    private TextView tv_media_mode_cancel;
    /**
     * This marker image is moved between rows by setSelect.
     */
    private ImageView iv_media_mode_selected;
    // 1 = speaker, 2 = headset/earpiece, 3 = bluetooth
    private int select = 3;

    public MediaModeDialog(Activity activity) {
        super(activity, R.style.BottomDialog);
    }

    @Override
    protected void initUI(Context context) {
        setContentView(R.layout.dialog_media_mode);
        tv_media_mode_first = findViewById(R.id.tv_media_mode_first);
        tv_media_mode_second = findViewById(R.id.tv_media_mode_second);
        tv_media_mode_third = findViewById(R.id.tv_media_mode_third);
        tv_media_mode_cancel = findViewById(R.id.tv_media_mode_cancel);
        iv_media_mode_selected = findViewById(R.id.iv_media_mode_selected);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // setMode runs last because it writes into the views found above.
        setMode();
    }

    @Override
    protected void initListener(Context context) {
        super.initListener(context);
        tv_media_mode_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // select is set before dismiss, so a later setSelect on the same instance reflects the
        // choice. The second row checks for a wired headset again at click time through RingUtils,
        // separately from the AudioManagerHelper check used for its label, and posts a different
        // event for headset and earpiece.
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                if (view == tv_media_mode_first) {
                    select = 1;
                    RingUtils.getInstance().changeToSpeakerMode(context);
                    EventBus.getDefault().post("20042");
                } else if (view == tv_media_mode_second) {
                    select = 2;
                    if (RingUtils.getInstance().isWiredHeadsetOn(context)) {
                        RingUtils.getInstance().changeToHeadsetMode(context);
                        EventBus.getDefault().post("20040");
                    } else {
                        RingUtils.getInstance().changeToEarpieceMode(context);
                        EventBus.getDefault().post("20041");
                    }
                } else if (view == tv_media_mode_third) {
                    select = 3;
                    RingUtils.getInstance().changeToBluetoothMode(context);
                    EventBus.getDefault().post("20039");
                }
                // Every one of the three rows closes the dialog after routing; cancel has its own
                // listener above.
                dismiss();
            }
        }, tv_media_mode_first,tv_media_mode_second,tv_media_mode_third);
    }

    private void setMode() {
        if (AudioManagerHelper.getInstance().isWiredHeadsetOn()) {
            tv_media_mode_second.setText(ApplicationContext.getString(R.string.headset));
            setDrawable(ApplicationContext.getDrawable(R.drawable.ic_mode_headset), tv_media_mode_second);
        } else {
            tv_media_mode_second.setText(ApplicationContext.getString(R.string.mobile_phone));
            setDrawable(ApplicationContext.getDrawable(R.drawable.ic_mode_earpiece), tv_media_mode_second);
        }
        // The name arrives in a callback once the profile proxy connects, not during setMode. The
        // loop overwrites the text for each device, so the last connected device's name is shown,
        // and with no devices the layout's text stays.
        AudioManagerHelper.getInstance().getBluetoothHeadsetName(new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                List<BluetoothDevice> mConnectedDevices = proxy.getConnectedDevices();
                if (mConnectedDevices != null && mConnectedDevices.size() > 0) {
                    for (BluetoothDevice device : mConnectedDevices) {
                        tv_media_mode_third.setText(device.getName());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        });
    }

    /**
     * Sizing the bounds to the drawable's minimum width and height matters because
     * setCompoundDrawables draws with the bounds as given. Passing null for the other three sides
     * removes any top, right or bottom drawables.
     */
    private void setDrawable(Drawable drawable, TextView textView) {
        /// 设置图片的范围，否则图片不显示。
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        /**
         * 使用setCompoundDrawables,让该Drawable出现在文本开头。
         */
        textView.setCompoundDrawables(drawable, null, null,
                null);
    }

    /**
     * Rows sit 60 dp apart for the marker: select 1 gives a top margin of 0, 2 gives 60 dp and 3
     * gives 120 dp, and any other value leaves the margin unchanged. The default select of 3 puts
     * the marker on the Bluetooth row until a choice is made.
     */
    public MediaModeDialog setSelect() {
        if (select == 1) {
            setMargins(iv_media_mode_selected, 0, 0, 0, 0);
        } else if (select == 2) {
            setMargins(iv_media_mode_selected, 0, DensityUtils.dp2px(60), 0, 0);
        } else if (select == 3) {
            setMargins(iv_media_mode_selected, 0, DensityUtils.dp2px(120), 0, 0);
        }
        return this;
    }

    /**
     * Only MarginLayoutParams can carry margins, so other params types are ignored. requestLayout
     * makes the changed margins take effect on the next layout pass.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}

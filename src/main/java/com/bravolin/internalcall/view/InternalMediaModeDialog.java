/*
 * A bottom-anchored dialog that lets the user route call audio to the speaker, to the earpiece or
 * a wired headset, or to Bluetooth. initUI binds the views, sizes the window and calls setMode,
 * which labels the second option by whether a wired headset is plugged in and renames the third
 * after a connected Bluetooth device. Tapping an option stores its number in select, asks
 * RingUtils to switch the route, posts a fixed string on the default EventBus and dismisses.
 * setSelect moves the marker image to the row for the current select value, so it only works after
 * initUI has bound that image.
 */
package com.bravolin.internalcall.view;

import android.annotation.SuppressLint;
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

import com.bravolin.base.library.base.BaseDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.internalcall.R;
import com.bravolin.utils.RingUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InternalMediaModeDialog extends BaseDialog {
    private TextView   tv_media_mode_cancel;
    private TextView   tv_media_mode_first;
    private TextView   tv_media_mode_second;
    private TextView   tv_media_mode_third;
    private ImageView  iv_media_mode_selected;
    /**
     * Starts at 3, so setSelect places the marker on the Bluetooth row until an option is tapped.
     */
    private int select = 3; //1 扬声器 2 听筒或者耳机  3 蓝牙

    public InternalMediaModeDialog(Activity activity) {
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
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, content height and bottom gravity make the dialog sit along the bottom
            // edge of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setMode(context);
    }

    @Override
    protected void initListener(final Context context) {
        super.initListener(context);

        tv_media_mode_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // One shared handler serves the three option views; it tells them apart by reference.
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                if(view == tv_media_mode_first){
                    select = 1;
                    RingUtils.getInstance().changeToSpeakerMode(context);
                    // Each branch posts its own fixed string so that listeners can tell which
                    // route was chosen.
                    EventBus.getDefault().post("20042");
                } else if(view == tv_media_mode_second){
                    select = 2;
                    // The headset check is repeated at tap time, so a headset plugged in after the
                    // dialog opened still gets headset mode and its own event string.
                    if (RingUtils.getInstance().isWiredHeadsetOn(context)) {
                        RingUtils.getInstance().changeToHeadsetMode(context);
                        EventBus.getDefault().post("20040");
                    } else {
                        RingUtils.getInstance().changeToEarpieceMode(context);
                        EventBus.getDefault().post("20041");
                    }
                } else if(view == tv_media_mode_third){
                    select = 3;
                    RingUtils.getInstance().changeToBluetoothMode(context);
                    EventBus.getDefault().post("20039");
                }
                // Every option closes the dialog after switching, so select only matters for a
                // later setSelect call on the same instance.
                dismiss();
            }
        }, tv_media_mode_first, tv_media_mode_second, tv_media_mode_third);
    }

    private void setMode(Context context) {
        if (RingUtils.getInstance().isWiredHeadsetOn(context)) {
            tv_media_mode_second.setText(ApplicationContext.getString(R.string.headset));
            setDrawable(ApplicationContext.getDrawable(R.mipmap.ic_mode_headset), tv_media_mode_second);
        } else {
            tv_media_mode_second.setText(ApplicationContext.getString(R.string.mobile_phone));
            setDrawable(ApplicationContext.getDrawable(R.mipmap.ic_mode_earpiece), tv_media_mode_second);
        }

        // The label is filled in asynchronously once the profile proxy connects; until then the
        // third option keeps its layout text.
        RingUtils.getInstance().getBluetoothHeadsetName(context, new BluetoothProfile.ServiceListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                List<BluetoothDevice> mBluetoothDevices = proxy.getConnectedDevices();
                if (mBluetoothDevices != null && mBluetoothDevices.size() > 0) {
                    // Each connected device overwrites the text, so with two devices the label
                    // ends up with the name of the last one in the list.
                    for (BluetoothDevice device : mBluetoothDevices) {
                        tv_media_mode_third.setText(device.getName());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        });
    }

    private void setDrawable(Drawable drawable, TextView tv) {
        // setCompoundDrawables needs explicit bounds; they come from the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Marker offsets are 0, 60 dp and 120 dp from the top for options 1, 2 and 3, which implies
     * rows 60 dp apart; other values leave the marker where it is. It returns this so the call can
     * be chained.
     */
    public InternalMediaModeDialog setSelect() {
        if(select == 1){
            setMargins(iv_media_mode_selected, 0, 0, 0, 0);
        } else if(select == 2){
            setMargins(iv_media_mode_selected, 0, DensityUtils.dp2px(60), 0, 0);
        } else if(select == 3){
            setMargins(iv_media_mode_selected, 0, DensityUtils.dp2px(120), 0, 0);
        }
        return this;
    }

    /**
     * 根据Margin的LayoutParams动态改变控件的margin值。
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        // Margins are only changed when the view's layout params support them; otherwise the call
        // does nothing.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}

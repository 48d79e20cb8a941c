/*
 * Drives a dial-pad status strip that shows one of four things: a text prompt, a pair of device
 * icons joined by animated dots, a busy calling indicator, or a new-contact action. initView finds
 * the views, builds two looping frame animations and sets the first state from UserManager's
 * binding flag. Callers set padType through setPadType, then switch state with setTabletIcon, or
 * re-apply visibility from the stored "call_stauts" preference with setViewVisibility. Clicks only
 * post HolderEntity codes on EventBus, and some other subscriber reacts to them. destroyAnim
 * releases the animations.
 */
package com.privelor.go7.ui.holder;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class TabletStatusHolder extends BaseContentHolder {
    private TextView tv_dialpad_normal;
    private ImageView iv_dialpad_icon_left;
    private ImageView iv_dialpad_icon_center;
    private ImageView iv_dialpad_icon_right;
    private ImageView iv_dialpad_calling;
    private TextView tv_dialpad_new_contact;
    private LinearLayout ll_tablet_icon;
    /**
     * Looping dot animation with four frames of 500 ms each, so one cycle takes 2 s. Status types
     * 0, 2 and 4 use it as the center icon background.
     */
    private AnimationDrawable frameAnim;
    /**
     * Has the same timing as frameAnim but uses the busy frames, and only status type 3 uses it,
     * on the calling view.
     */
    private AnimationDrawable busyAnim;
    // 1 = AC7 (default), 0 = AC5
    private int padType = 1;
    public TabletStatusHolder(ViewGroup parent) {
        super(parent, R.layout.layout_tablet_status);
    }

    @Override
    protected void initView(View itemView) {
        tv_dialpad_normal = itemView.findViewById(R.id.tv_dialpad_normal);
        iv_dialpad_icon_left = itemView.findViewById(R.id.iv_dialpad_icon_left);
        iv_dialpad_icon_center = itemView.findViewById(R.id.iv_dialpad_icon_center);
        iv_dialpad_icon_right = itemView.findViewById(R.id.iv_dialpad_icon_right);
        iv_dialpad_calling = itemView.findViewById(R.id.iv_dialpad_calling);
        tv_dialpad_new_contact = itemView.findViewById(R.id.tv_dialpad_new_contact);
        ll_tablet_icon = itemView.findViewById(R.id.ll_tablet_icon);
        frameAnim = new AnimationDrawable();
        frameAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_point_x), 500);
        frameAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_point_x1), 500);
        frameAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_point_x2), 500);
        frameAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_point_x3), 500);
        // setOneShot(false) makes the frames repeat until stop() instead of halting on the last
        // frame.
        frameAnim.setOneShot(false);
        busyAnim = new AnimationDrawable();
        busyAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_busy_x), 500);
        busyAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_busy_x1), 500);
        busyAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_busy_x2), 500);
        busyAnim.addFrame(ApplicationContext.getDrawable(R.drawable.ic_busy_x3), 500);
        busyAnim.setOneShot(false);

        // Sets the first state: a bound user sees the enter-phone prompt in color c6. An unbound
        // user goes through setTabletIcon("4"), whose unbound branch shows the bind prompt and
        // hides the icons.
        if (UserManager.getInstance().isBind()) {
            tv_dialpad_normal.setVisibility(View.VISIBLE);
            tv_dialpad_normal.setText(ApplicationContext.getString(R.string.dialpad_enter_phone));
            tv_dialpad_normal.setTextColor(ApplicationContext.getColor(R.color.c6));
        } else {
            setTabletIcon("4");
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        // One listener serves the three views passed after it, so the handler tells them apart by
        // identity; no branch changes views itself.
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                if (view == tv_dialpad_new_contact) {
                    EventBus.getDefault().post(new HolderEntity(1006));
                } else if (view == ll_tablet_icon) {
                    // An unbound user gets a 1007 post here, and the status switch below still
                    // runs afterwards.
                    if (!UserManager.getInstance().isBind()) {
                        EventBus.getDefault().post(new HolderEntity(1007));
                    }
                    // The stored status is read on every click and defaults to "4" when unset;
                    // values other than "4", "2" and "0" post nothing.
                    String type = PreferencesUtils.getString("call_stauts", "4");
                    switch (type) {
                        case "4":
                            EventBus.getDefault().post(new HolderEntity(1007));
                            break;
                        case "2":
                            EventBus.getDefault().post(new HolderEntity(1010));
                            break;
                        case "0":
                            EventBus.getDefault().post(new HolderEntity(1008));
                            break;
                    }
                } else if (view == iv_dialpad_calling) {
                    EventBus.getDefault().post(new HolderEntity(1009));
                }
            }
        }, tv_dialpad_new_contact, ll_tablet_icon, iv_dialpad_calling);
    }

    /**
     * Matches by substring, so "X-AC5" gives 0, and "AC7" is checked first when both appear. A
     * model containing neither leaves padType unchanged. model must be non-null. Call this before
     * setTabletIcon, which reads padType to choose icons.
     */
    public void setPadType(String model) {
        if (model.contains("AC7")) {
            padType = 1;
        } else if (model.contains("AC5")) {
            padType = 0;
        }
    }

    /**
     * Switches the strip by status string: "1" shows the prompt, "0" and "2" show the icon pair
     * with dots, "3" shows the busy view, and "4" shows icons if bound or the bind prompt
     * otherwise. Every case sets all four top-level views so no earlier state leaks through, and
     * any other string changes nothing.
     */
    public void setTabletIcon(String type) {
        switch (type) {
            case "1":
                tv_dialpad_normal.setVisibility(View.VISIBLE);
                tv_dialpad_normal.setText(ApplicationContext.getString(R.string.dialpad_enter_phone));
                tv_dialpad_new_contact.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.GONE);
                iv_dialpad_calling.setVisibility(View.GONE);
                // Only type 1 stops the dots. The null check covers a frameAnim that destroyAnim
                // has cleared.
                if (frameAnim != null && frameAnim.isRunning()) {
                    frameAnim.stop();
                }
                break;
            case "0":
                tv_dialpad_normal.setVisibility(View.GONE);
                tv_dialpad_new_contact.setVisibility(View.GONE);
                iv_dialpad_calling.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.VISIBLE);
                iv_dialpad_icon_left.setImageResource(R.drawable.ic_dialpad_base_tablet);
                if (padType == 0) {
                    iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_tablet1);
                } else {
                    iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_base);
                }
                // The center image shows the dots only through this background. If frameAnim is
                // null, the background is cleared and start() is skipped.
                iv_dialpad_icon_center.setBackground(frameAnim);
                if (frameAnim != null) {
                    if (!frameAnim.isRunning()) {
                        frameAnim.start();
                    }
                }
                break;
            case "3":
                tv_dialpad_normal.setVisibility(View.GONE);
                tv_dialpad_new_contact.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.GONE);
                iv_dialpad_calling.setVisibility(View.VISIBLE);
                // frameAnim is not touched in this case.
                iv_dialpad_calling.setBackground(busyAnim);
                if (busyAnim != null) {
                    if (!busyAnim.isRunning()) {
                        busyAnim.start();
                    }
                }
                break;
            case "2":
                tv_dialpad_normal.setVisibility(View.GONE);
                iv_dialpad_calling.setVisibility(View.GONE);
                tv_dialpad_new_contact.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.VISIBLE);
                if (padType == 0) {
                    iv_dialpad_icon_left.setImageResource(R.drawable.ic_dialpad_tablet1);
                    iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_line1);
                } else {
                    iv_dialpad_icon_left.setImageResource(R.drawable.ic_dialpad_tablet);
                    iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_line);
                }
                iv_dialpad_icon_center.setBackground(frameAnim);
                if (frameAnim != null) {
                    if (!frameAnim.isRunning()) {
                        frameAnim.start();
                    }
                }
                break;
            case "4":
                // Binding is checked at call time: a bound user gets the phone icon on the left
                // and the pad-type tablet icon on the right, and an unbound user gets only the
                // bind prompt.
                if (UserManager.getInstance().isBind()) {
                    tv_dialpad_normal.setVisibility(View.GONE);
                    iv_dialpad_calling.setVisibility(View.GONE);
                    tv_dialpad_new_contact.setVisibility(View.GONE);
                    ll_tablet_icon.setVisibility(View.VISIBLE);
                    iv_dialpad_icon_left.setImageResource(R.drawable.ic_dialpad_phone);
                    if (padType == 0) {
                        iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_tablet1);
                    } else {
                        iv_dialpad_icon_right.setImageResource(R.drawable.ic_dialpad_tablet);
                    }
                    iv_dialpad_icon_center.setBackground(frameAnim);
                    if (frameAnim != null) {
                        if (!frameAnim.isRunning()) {
                            frameAnim.start();
                        }
                    }
                } else {
                    tv_dialpad_new_contact.setVisibility(View.GONE);
                    tv_dialpad_normal.setVisibility(View.VISIBLE);
                    tv_dialpad_normal.setText("Please bind the device");
                    ll_tablet_icon.setVisibility(View.GONE);
                    iv_dialpad_calling.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    public void setViewVisibility() {
        // Re-applies visibility only, reading the status with default "1". Icons, prompt text for
        // bound users and animations stay as the last setTabletIcon left them. For example, status
        // "3" shows the calling view whether or not the user is bound, and status "1" while
        // unbound falls through to the bind prompt.
        if (TextUtils.equals("1", PreferencesUtils.getString("call_stauts", "1"))&&UserManager.getInstance().isBind()) {
            ll_tablet_icon.setVisibility(View.GONE);
            iv_dialpad_calling.setVisibility(View.GONE);
            tv_dialpad_new_contact.setVisibility(View.GONE);
            tv_dialpad_normal.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("3", PreferencesUtils.getString("call_stauts", "1"))) {
            tv_dialpad_normal.setVisibility(View.GONE);
            ll_tablet_icon.setVisibility(View.GONE);
            tv_dialpad_new_contact.setVisibility(View.GONE);
            iv_dialpad_calling.setVisibility(View.VISIBLE);
        } else {
            if (UserManager.getInstance().isBind()){
                tv_dialpad_normal.setVisibility(View.GONE);
                iv_dialpad_calling.setVisibility(View.GONE);
                tv_dialpad_new_contact.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.VISIBLE);
            }else {
                tv_dialpad_normal.setVisibility(View.VISIBLE);
                tv_dialpad_normal.setText("Please bind the device");
                iv_dialpad_calling.setVisibility(View.GONE);
                tv_dialpad_new_contact.setVisibility(View.GONE);
                ll_tablet_icon.setVisibility(View.GONE);
            }
        }
        // Calls the inherited setVisibility with VISIBLE after the children are set.
        setVisibility(View.VISIBLE);
    }

    /**
     * The value applies only to the new-contact text. VISIBLE also hides the other three views so
     * the action stands alone, while GONE or INVISIBLE leaves them as they were.
     */
    public void setContactVisibility(int visibility) {
        tv_dialpad_new_contact.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            tv_dialpad_normal.setVisibility(View.GONE);
            ll_tablet_icon.setVisibility(View.GONE);
            iv_dialpad_calling.setVisibility(View.GONE);
        }
    }

    /**
     * Each animation is stopped and cleared only while running, so one that is not running keeps
     * its reference.
     */
    public void destroyAnim() {
        if (frameAnim != null && frameAnim.isRunning()) {
            frameAnim.stop();
            frameAnim = null;
        }
        if (busyAnim != null && busyAnim.isRunning()) {
            busyAnim.stop();
            busyAnim = null;
        }
    }
}

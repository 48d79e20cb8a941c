/*
 * Keypad shown during a call or an outgoing call. All twelve key images share one click handler,
 * which reads the key text from the clicked view's tag, sends it through
 * CommunicationManager.sendKeyText and then posts a HolderEntity with code 1005 that carries the
 * same text. No tone is played and no long press is handled here.
 */
package com.privelor.go7.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;

import org.greenrobot.eventbus.EventBus;

/**
 * 通话、呼出的时候 dialog  弹出来的键盘
 */

public class CallKeyboardHolder extends BaseContentHolder {

    private ImageView iv_dialpad_btn_one;
    private ImageView iv_dialpad_btn_two;
    private ImageView iv_dialpad_btn_three;
    private ImageView iv_dialpad_btn_four;
    private ImageView iv_dialpad_btn_five;
    private ImageView iv_dialpad_btn_six;
    private ImageView iv_dialpad_btn_seven;
    private ImageView iv_dialpad_btn_eight;
    private ImageView iv_dialpad_btn_nine;
    private ImageView iv_dialpad_btn_xing;
    private ImageView iv_dialpad_btn_zero;
    private ImageView iv_dialpad_btn_jin;

    public CallKeyboardHolder(ViewGroup parentView) {
        super(parentView, R.layout.layout_call_keyborad);
    }

    @Override
    protected void initView(View rootView) {
        iv_dialpad_btn_one = rootView.findViewById(R.id.iv_dialpad_btn_one);
        iv_dialpad_btn_two = rootView.findViewById(R.id.iv_dialpad_btn_two);
        iv_dialpad_btn_three = rootView.findViewById(R.id.iv_dialpad_btn_three);
        iv_dialpad_btn_four = rootView.findViewById(R.id.iv_dialpad_btn_four);
        iv_dialpad_btn_five = rootView.findViewById(R.id.iv_dialpad_btn_five);
        iv_dialpad_btn_six = rootView.findViewById(R.id.iv_dialpad_btn_six);
        iv_dialpad_btn_seven = rootView.findViewById(R.id.iv_dialpad_btn_seven);
        iv_dialpad_btn_eight = rootView.findViewById(R.id.iv_dialpad_btn_eight);
        iv_dialpad_btn_nine = rootView.findViewById(R.id.iv_dialpad_btn_nine);
        iv_dialpad_btn_xing = rootView.findViewById(R.id.iv_dialpad_btn_xing);
        iv_dialpad_btn_zero = rootView.findViewById(R.id.iv_dialpad_btn_zero);
        iv_dialpad_btn_jin = rootView.findViewById(R.id.iv_dialpad_btn_jin);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Passing this routes every key to the onClick override below, so a key's behaviour
        // depends only on its tag.
        iv_dialpad_btn_one.setOnClickListener(this);
        iv_dialpad_btn_two.setOnClickListener(this);
        iv_dialpad_btn_three.setOnClickListener(this);
        iv_dialpad_btn_four.setOnClickListener(this);
        iv_dialpad_btn_five.setOnClickListener(this);
        iv_dialpad_btn_six.setOnClickListener(this);
        iv_dialpad_btn_seven.setOnClickListener(this);
        iv_dialpad_btn_eight.setOnClickListener(this);
        iv_dialpad_btn_nine.setOnClickListener(this);
        iv_dialpad_btn_zero.setOnClickListener(this);
        iv_dialpad_btn_xing.setOnClickListener(this);
        iv_dialpad_btn_jin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each key view must have a tag in the layout: without one getTag() returns null and
        // toString() throws. For example, a key tagged "5" sends "5" and posts code 1005 with
        // param "5".
        String key = view.getTag().toString();
        // The key is handed to CommunicationManager before the event is posted, so subscribers see
        // the event after the key has been sent.
        CommunicationManager.sendKeyText(key);
        EventBus.getDefault().post(new HolderEntity(1005).setParam(key));
    }

}

/*
 * Drives the handsfree call card: the number or matched contact name, avatar, status line, ripple
 * animation, ringtone and call timer. Dialpad keys arrive through setInputText into the
 * inputNumber buffer, and setInfoByPhone turns a number into the shown label and avatar using the
 * list given to setContactsList, so names only resolve after that list is set. startIncoming and
 * startTransferIncoming start the ripple and ringtone and schedule a delayed event on the shared
 * RxJavaManager, which stopIncoming cancels; startCall and stopCall run the chronometer. Other
 * components learn of state changes through HolderEntity events posted on the default EventBus.
 */
package com.privelor.go7.ui.holder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.R;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.common.view.call.DiffuseView;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.utils.RingUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HandsfreeCallingHolder extends BaseContentHolder {
    private TextView tv_handsfree_calling_number, tv_handsfree_calling_status, tv_transfer_calling_tips;
    private DiffuseView dv_handsfree_incoming_diffuse;
    private CircleImageView iv_handsfree_calling_avater;
    private ImageView iv_handsfree_calling_add, iv_handsfree_calling_delete;
    /**
     * Holds only the typed digits; the label may show a contact name instead, so this buffer, not
     * the label, is the source for getInputText.
     */
    private StringBuffer inputNumber;
    private List<ContactsEntity> contactsList;
    /**
     * The last number passed to setInfoByPhone, kept even when the label shows a name; clearNumber
     * saves it for conference calls.
     */
    private String callNumber;
    private Chronometer cmt_handfree_calling_timer;
    private IInnerCallARouterService innerCallARouterService;
    /**
     * Set by startTransferIncoming to the forwarding user's id, or 0 when that user can't be
     * found.
     */
    private int transferUserId;

    public HandsfreeCallingHolder(ViewGroup parent) {
        super(parent, R.layout.layout_handsfree_calling_info);

    }

    @Override
    protected void initView(View view) {
        dv_handsfree_incoming_diffuse = view.findViewById(R.id.dv_handsfree_calling_diffuse);
        iv_handsfree_calling_avater = view.findViewById(R.id.iv_handsfree_calling_avater);
        iv_handsfree_calling_add = view.findViewById(R.id.iv_handsfree_calling_add);
        tv_handsfree_calling_status = view.findViewById(R.id.tv_handsfree_calling_status);
        tv_handsfree_calling_number = view.findViewById(R.id.tv_handsfree_calling_number);
        iv_handsfree_calling_delete = view.findViewById(R.id.iv_handsfree_calling_delete);
        tv_transfer_calling_tips = view.findViewById(R.id.tv_transfer_calling_tips);
        cmt_handfree_calling_timer = view.findViewById(R.id.cmt_handfree_calling_timer);
        // Looked up once here and used by startTransferIncoming to turn the forwarding IM id into
        // a user.
        innerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        inputNumber = new StringBuffer();
        contactsList = new ArrayList<>();
    }


    @Override
    protected void initListener() {
        super.initListener();

        // RxBinding emits the current text on subscribe, so an empty label at start hides the card
        // and posts code 1002 at once; later, every path that empties the label (long-press
        // delete, clearNumber, deleting the last digit) ends here as well.
        RxTextView.textChanges(tv_handsfree_calling_number).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        if (TextUtils.isEmpty(charSequence)) {
                            setVisibility(View.GONE);
                            EventBus.getDefault().post(new HolderEntity(1002));
                        }
                    }
                }
        );

        RxView.clicks(iv_handsfree_calling_delete).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Guards the empty buffer so a tap with nothing typed does nothing.
                if (1 <= inputNumber.length()) {

                    inputNumber.deleteCharAt(inputNumber.length() - 1);
                    // Re-resolves the shorter number, so a contact name shown for "1234" turns
                    // back into the digits "123" after one delete.
                    setInfoByPhone(getInputText());
                    if (inputNumber.length() == 0) {
                        setVisibility(View.GONE);
                    }
                }

            }
        });


        // Long press wipes the whole buffer; setting the label to "" also fires the text listener
        // above, which posts 1002.
        RxView.longClicks(iv_handsfree_calling_delete).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                inputNumber.delete(0, inputNumber.length());
                tv_handsfree_calling_number.setText("");
                setVisibility(View.GONE);
            }
        });
    }

    public void setInputText(String input, boolean showActions) {
        // "P" is added to the label only, not to inputNumber, so getInputText and later lookups
        // leave it out and the next digit rewrites the label without it.
        if (TextUtils.equals("P", input)) {
            tv_handsfree_calling_number.setText(String.format("%sP", tv_handsfree_calling_number.getText().toString()));
        } else {
            // The check runs before the append: at 20 characters the key is still accepted (giving
            // 21), at 21 the key is refused with a centred toast.
            if (getInputText().length() > 20) {
                ToastUtils.show(ApplicationContext.getString(R.string.dialpad_dial_max_length), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                return;
            }
            inputNumber.append(input);
            // 10dp puts the avatar higher than the 28dp the incoming layouts use.
            setAvaterMarginTop(DensityUtils.dp2px(10));
            setInfoByPhone(getInputText());
            if (showActions) {
                iv_handsfree_calling_add.setVisibility(View.VISIBLE);
                iv_handsfree_calling_delete.setVisibility(View.VISIBLE);
            } else {
                iv_handsfree_calling_add.setVisibility(View.GONE);
                iv_handsfree_calling_delete.setVisibility(View.GONE);
            }
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the ripple (INVISIBLE keeps its layout space), the add/delete icons and the status
     * line, but leaves the number and avatar as they were.
     */
    @SuppressLint("RestrictedApi")
    public void setCallingInfo() {

        dv_handsfree_incoming_diffuse.setVisibility(View.INVISIBLE);
        iv_handsfree_calling_add.setVisibility(View.GONE);
        iv_handsfree_calling_delete.setVisibility(View.GONE);

        tv_handsfree_calling_status.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Rings only when ringType is "0"; any other value shows the incoming UI silently.
     */
    @SuppressLint("RestrictedApi")
    public void startIncoming(String ringType, String phone) {

        iv_handsfree_calling_add.setVisibility(View.GONE);
        iv_handsfree_calling_delete.setVisibility(View.GONE);

        tv_transfer_calling_tips.setVisibility(View.GONE);
        tv_handsfree_calling_status.setVisibility(View.VISIBLE);
        tv_handsfree_calling_status.setText(ApplicationContext.getString(R.string.call_Incoming));

        dv_handsfree_incoming_diffuse.setVisibility(View.VISIBLE);
        dv_handsfree_incoming_diffuse.start();

        setAvaterMarginTop(DensityUtils.dp2px(28));
        setInfoByPhone(phone);
        if (TextUtils.equals("0", ringType)) {
            RingUtils.getInstance().setRingType(ApplicationContext.getContext(), 0);
            RingUtils.getInstance().play();
        }
        setVisibility(View.VISIBLE);

        // Unless stopIncoming cancels it first, after 48000 the timer posts code 1004 with iParam
        // 1007.
        RxJavaManager.getInstance().timer(48000, new RxJavaManager.RxAction() {
            @Override
            public void action(long number) {
                EventBus.getDefault().post(new HolderEntity(1004).setIParam(1007));
            }
        });
    }

    /**
     * Unlike startIncoming, this always plays the ringtone and shows the forwarding tip instead of
     * the status line.
     */
    @SuppressLint("RestrictedApi")
    public void startTransferIncoming(String number, String from, final boolean isChild) {
        iv_handsfree_calling_add.setVisibility(View.GONE);
        iv_handsfree_calling_delete.setVisibility(View.GONE);

        tv_handsfree_calling_status.setVisibility(View.GONE);

        tv_transfer_calling_tips.setVisibility(View.VISIBLE);

        dv_handsfree_incoming_diffuse.setVisibility(View.VISIBLE);
        dv_handsfree_incoming_diffuse.start();

        setAvaterMarginTop(DensityUtils.dp2px(28));
        setInfoByPhone(number);

        // An unknown IM id is shown raw in the tip and leaves transferUserId at 0, which
        // getTransferUserId then returns.
        UserEntity userEntity = innerCallARouterService.findUserByImId(from);
        if (userEntity == null) {
            transferUserId = 0;
            tv_transfer_calling_tips.setText(String.format(ApplicationContext.getString(R.string.call_is_forwarded_by), from));
        } else {
            transferUserId = userEntity.getUserId();
            tv_transfer_calling_tips.setText(String.format(ApplicationContext.getString(R.string.call_is_forwarded_by), userEntity.getUsername()));
        }

        RingUtils.getInstance().setRingType(ApplicationContext.getContext(), 0);
        RingUtils.getInstance().play();

        setVisibility(View.VISIBLE);
        // isChild picks the iParam: true gives 1009, false gives 1008; it is final so the
        // anonymous action can capture it.
        RxJavaManager.getInstance().timer(35000, new RxJavaManager.RxAction() {
            @Override
            public void action(long number) {
                EventBus.getDefault().post(new HolderEntity(1004).setIParam(isChild ? 1009 : 1008));
            }
        });
    }

    /**
     * Stops the ripple and ringtone and calls cancel() on the same RxJavaManager the two start
     * methods scheduled on; it doesn't hide the card and returns this for chaining.
     */
    @SuppressLint("RestrictedApi")
    public HandsfreeCallingHolder stopIncoming() {
        tv_handsfree_calling_status.setVisibility(View.GONE);
        dv_handsfree_incoming_diffuse.setVisibility(View.INVISIBLE);
        tv_transfer_calling_tips.setVisibility(View.GONE);
        dv_handsfree_incoming_diffuse.stop();
        RingUtils.getInstance().stop();
        RxJavaManager.getInstance().cancel();
        return this;
    }

    @SuppressLint("RestrictedApi")

    public void startCall() {
        cmt_handfree_calling_timer.setVisibility(View.VISIBLE);
        cmt_handfree_calling_timer.setBase(SystemClock.elapsedRealtime());
        cmt_handfree_calling_timer.start();
    }

    /**
     * Hides the card and stops the chronometer; the base is kept, so getBase still returns the
     * call's start time.
     */
    public void stopCall() {
        setVisibility(View.GONE);
        cmt_handfree_calling_timer.stop();
        cmt_handfree_calling_timer.setVisibility(View.GONE);
    }

    /**
     * Passing this value to HandsfreeTransferHolder.startTransfer makes that timer show the same
     * elapsed time instead of starting over.
     */
    public long getBase() {
        return cmt_handfree_calling_timer.getBase();
    }

    /**
     * Reads the label, so it returns the contact name rather than digits when setInfoByPhone found
     * a match.
     */
    public String getCallingNumber() {
        return tv_handsfree_calling_number.getText().toString().trim();
    }

    /**
     * callNumber is saved before clearing; the emptied label then fires the text listener, which
     * hides the card.
     */
    public void clearNumber(boolean isConferenceType) {

        if (isConferenceType) {
            PreferencesUtils.putString("last_phone_number", getCallNumber());
        }
        tv_handsfree_calling_number.setText("");
        inputNumber.delete(0, inputNumber.length());
    }

    public String getInputText() {
        return inputNumber.toString();
    }

    /**
     * addAll copies the elements into this holder's own list, so later changes to the caller's
     * list don't affect lookups; a null list throws.
     */
    public void setContactsList(List<ContactsEntity> list) {
        this.contactsList.clear();
        this.contactsList.addAll(list);
    }


    public String getCallNumber() {
        return callNumber;
    }

    public int getTransferUserId() {
        return transferUserId;
    }

    /**
     * Replaces the whole margin set, so left, right and bottom become 0.
     */
    private void setAvaterMarginTop(int marginTop) {
        ConstraintLayout.LayoutParams ivParams = (ConstraintLayout.LayoutParams) iv_handsfree_calling_avater.getLayoutParams();
        ivParams.setMargins(0, marginTop, 0, 0);
        iv_handsfree_calling_avater.setLayoutParams(ivParams);
    }

    // Shows the contact's name and photo when the number matches a contact, otherwise the raw number
    private void setInfoByPhone(String phone) {
        callNumber = phone;
        String name = null;
        Bitmap avaterBitmap = null;

        // No break, so with duplicate numbers the last match wins; matching is exact text, so the
        // same number written with spaces or a prefix won't match.
        for (ContactsEntity entity : contactsList) {
            if (TextUtils.equals(entity.getNumber(), phone)) {
                name = entity.getName();
                avaterBitmap = entity.getPhotoBitmap();
            }
        }
        // A match with an empty name falls back to the number, while the photo is chosen
        // separately, so a nameless match can still show its picture.
        if (TextUtils.isEmpty(name)) {
            tv_handsfree_calling_number.setText(phone);
        } else {
            tv_handsfree_calling_number.setText(name);
        }

        if (avaterBitmap == null) {
            iv_handsfree_calling_avater.setImageResource(R.drawable.ic_default_avatar);
        } else {
            iv_handsfree_calling_avater.setImageBitmap(avaterBitmap);
        }
    }
}

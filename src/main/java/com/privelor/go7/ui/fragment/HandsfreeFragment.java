/*
 * Runs a handsfree dialpad screen. It binds four holder classes to frame containers and routes
 * three button clicks and several kinds of EventBus events into a call-state number kept in a
 * HandsfreePresenter. Each click or event reads that state, calls CommunicationManager, and
 * updates the holders and the button image. refuse() is the shared teardown: most of its branches
 * reset the state to 1015, clear the views and add a call record. initView must run before the
 * click and event handlers, because those handlers dereference presenter and holderManager without
 * null checks. Contacts are queried on an io thread and handed to the calling holder on the main
 * thread.
 */
package com.privelor.go7.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.HandsfreePresenter;
import com.privelor.go7.ui.activity.InternalCallListActivity;
import com.privelor.go7.ui.holder.DialpadKeyboardHolder;
import com.privelor.go7.ui.holder.HandsfreeCallingHolder;
import com.privelor.go7.ui.holder.HandsfreeFunctionKeyHolder;
import com.privelor.go7.ui.holder.HandsfreeTransferHolder;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.common.holder.HolderManager;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements RxClickUtils.OnClickListener so that the three buttons registered in initListener all
 * arrive in onClick, told apart by view identity.
 */
public class HandsfreeFragment extends BaseFragment implements RxClickUtils.OnClickListener<View> {
    private TitleBarView tbv_title_bar;
    private TextView tv_handsfree_text;
    private TextView tv_dialpad_btn_flash;
    private ImageView iv_dialpad_btn_handsfree;
    private TextView tv_dialpad_btn_pr;
    private LinearLayout ll_handsfree_view;
    private FrameLayout fl_handsfree_outgoing_info;
    private FrameLayout fl_handsfree_transfer_info;
    private FrameLayout fl_handsfree_function_key;
    /**
     * Bound in initHolder to the layout id fl_handsfree_keyboard and mapped to
     * DialpadKeyboardHolder.
     */
    private FrameLayout fl_handsfree_keypad;

    /**
     * Holds the shared call state: status code, handsfree flag, record type, fromUid, proId,
     * transfer user id and start date. It is created in initView.
     */
    private HandsfreePresenter presenter;
    /**
     * Maps each container to a holder class; every later get(Class) call looks up the holder for
     * one of the four mapped classes.
     */
    private HolderManager holderManager;

    /**
     * The Bundle is empty; the fragment reads no arguments.
     */
    public static HandsfreeFragment newInstance() {
        Bundle args = new Bundle();
        HandsfreeFragment fragment = new HandsfreeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public int getContentLayout() {
        return R.layout.fragment_handsfree;
    }

    /**
     * Chooses the initial prompt from the signed-in user. A non-null, non-zero relation id enables
     * the handsfree button with the enter-phone prompt; otherwise the button is disabled and the
     * tablet-disconnected text is shown. The presenter is created before initHolder and
     * getContactsList, since the contacts subscriber writes into a holder.
     */
    @Override public void initView(Bundle savedInstanceState, View v) {
        tbv_title_bar = v.findViewById(R.id.tbv_title_bar);
        tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.dialpad));
        tbv_title_bar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c11));
        tbv_title_bar.setLeftVisible(false);
        tbv_title_bar.setBackgroundColor(ApplicationContext.getColor(R.color.c1));
        tv_handsfree_text = v.findViewById(R.id.tv_handsfree_text);
        ll_handsfree_view = v.findViewById(R.id.ll_handsfree_view);
        tv_dialpad_btn_flash = v.findViewById(R.id.tv_dialpad_btn_flash);
        iv_dialpad_btn_handsfree = v.findViewById(R.id.iv_dialpad_btn_handsfree);
        tv_dialpad_btn_pr = v.findViewById(R.id.tv_dialpad_btn_pr);

        // The null test comes first because the id is a boxed number, and comparing a null box
        // with 0 would unbox it and throw NullPointerException.
        if (UserManager.getUser().getRelationProId() != null &&
                UserManager.getUser().getRelationProId() != 0) {
            iv_dialpad_btn_handsfree.setEnabled(true);
            tv_handsfree_text.setText(ApplicationContext.getString(R.string.dialpad_enter_phone));
            tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c6));
        } else {
            iv_dialpad_btn_handsfree.setEnabled(false);
            tv_handsfree_text.setText(ApplicationContext.getString(R.string.tablet_disconnected));
            tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
        }
        presenter = new HandsfreePresenter();
        initHolder(v);
        getContactsList();
    }

    private void initHolder(View v) {
        fl_handsfree_outgoing_info = v.findViewById(R.id.fl_handsfree_outgoing_info);
        fl_handsfree_transfer_info = v.findViewById(R.id.fl_handsfree_transfer_info);
        fl_handsfree_function_key = v.findViewById(R.id.fl_handsfree_function_key);
        fl_handsfree_keypad = v.findViewById(R.id.fl_handsfree_keyboard);

        holderManager = new HolderManager();
        holderManager
                .addMap(fl_handsfree_outgoing_info, HandsfreeCallingHolder.class)
                .addMap(fl_handsfree_transfer_info, HandsfreeTransferHolder.class)
                .addMap(fl_handsfree_function_key, HandsfreeFunctionKeyHolder.class)
                .addMap(fl_handsfree_keypad, DialpadKeyboardHolder.class);
        // Only the keypad holder is requested here; the other three are first requested by later
        // clicks or events.
        holderManager.get(DialpadKeyboardHolder.class);
    }

    /**
     * All three dialpad buttons share this fragment as their listener; the rest of the keypad is
     * driven through HolderEntity events in setHolderReply.
     */
    @Override protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(this, iv_dialpad_btn_handsfree, tv_dialpad_btn_flash,
                tv_dialpad_btn_pr);
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * For the handsfree button, the action depends on the presenter status; a status not listed in
     * the switch makes the click do nothing. The flash and PR buttons depend on the handsfree flag
     * instead.
     */
    @Override public void onClick(View view) {
        if (view == iv_dialpad_btn_handsfree) {
            // Where each status is set in this class: report 1005 sets 1010, report 1001 sets
            // 1012, report 1016 sets 1013, report 1041 sets 1014, outgoingCall and audio value 2
            // set 1011, onActivityResult sets 1003, and refuse sets 1015 or, for type 1004, 1011.
            switch (presenter.getCallStatus()) {
                case 1015:
                    // idle: dial the typed number, or just toggle handsfree when nothing is typed
                    if (TextUtils.isEmpty(getInputText())) {
                        CommunicationManager.setHandsfree("0");
                    } else {
                        outgoingCall(getInputText());
                    }
                    break;
                // Turns handsfree off with "1", then resets the status and flag; refuse(1000) sets
                // them again and sends the refuse signal.
                case 1014:
                    CommunicationManager.setHandsfree("1");
                    iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_off);
                    presenter.setCallStatus(1015);
                    presenter.setHandsfree(false);
                    refuse(1000);
                    break;
                // A call that is dialing or in progress is hung up through the full local
                // teardown.
                case 1011:
                    refuse(1000);
                    break;
                // Answers an incoming call. The function keys hidden by report 1005 are shown
                // again. The status stays 1010 until an audio event with value 2 sets 1011.
                case 1010:
                    CommunicationManager.sendAnswer();
                    presenter.setCallRecordType(1001);
                    holderManager.get(HandsfreeFunctionKeyHolder.class).setVisibility(View.VISIBLE);
                    holderManager.get(HandsfreeCallingHolder.class).stopIncoming();
                    holderManager.get(HandsfreeCallingHolder.class).setCallingInfo();
                    iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_on);
                    break;
                // Answers a transfer using fromUid, which report 1001 stored from the remote uid.
                // It is sent as a string because transferAnswer here takes text.
                case 1012:
                    CommunicationManager
                            .transferAnswer(String.valueOf(presenter.getFromUid()));
                    presenter.setCallRecordType(1004);
                    presenter.setTransferUserId(
                            holderManager.get(HandsfreeCallingHolder.class).getTransferUserId());
                    holderManager.get(HandsfreeFunctionKeyHolder.class)
                            .setVisibility(View.VISIBLE);
                    holderManager.get(HandsfreeCallingHolder.class).stopIncoming();
                    holderManager.get(HandsfreeCallingHolder.class).setCallingInfo();
                    iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_on);
                    break;
                // Same as 1012, except the answer is addressed by the proId taken from params[1]
                // of report 1016.
                case 1013:
                    CommunicationManager.transferAnswer(presenter.getProId());
                    presenter.setCallRecordType(1004);
                    presenter.setTransferUserId(
                            holderManager.get(HandsfreeCallingHolder.class).getTransferUserId());
                    holderManager.get(HandsfreeFunctionKeyHolder.class)
                            .setVisibility(View.VISIBLE);
                    holderManager.get(HandsfreeCallingHolder.class).stopIncoming();
                    holderManager.get(HandsfreeCallingHolder.class).setCallingInfo();
                    iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_on);
                    break;
                // While a transfer is pending, refuse(1004) cancels it and returns the status to
                // 1011, keeping the call.
                case 1003:
                    refuse(1004);
                    break;
            }
        } else if (view == tv_dialpad_btn_flash) {
            // With handsfree on, a flash signal is sent as well as clearing the input. With it
            // off, the input is cleared only when something has been typed.
            if (presenter.isHandsfree()) {
                CommunicationManager.flash();
                holderManager.get(HandsfreeCallingHolder.class).clearNumber(false);
            } else {
                if (!TextUtils.isEmpty(getInputText())) {
                    holderManager.get(HandsfreeCallingHolder.class).clearNumber(false);
                }
            }
        } else if (view == tv_dialpad_btn_pr) {
            // Handsfree with empty input redials the saved number; handsfree with input sends a
            // pause and shows it as "P". With handsfree off, the saved number is only placed into
            // the input.
            if (presenter.isHandsfree()) {
                if (TextUtils.isEmpty(getInputText())) {
                    callView(true);
                } else {
                    CommunicationManager.pause();
                    holderManager.get(HandsfreeCallingHolder.class).setInputText("P", false);
                }
            } else {
                callView(false);
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // destroyTone is reached through holderManager, so it must run before destory() tears the
        // holders down.
        holderManager.get(DialpadKeyboardHolder.class).destroyTone();
        holderManager.destory();
    }

    /**
     * Request code 1002 matches the startActivityForResult call for holder reply 1003. The result
     * code is not checked, so any non-null data is handled.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002 && data != null) {
            // The calling and transfer views are swapped as soon as data is present. The status
            // only moves to 1003 when the extra holds a UserEntity.
            holderManager.get(HandsfreeCallingHolder.class).setVisibility(View.GONE);
            holderManager.get(HandsfreeTransferHolder.class).setVisibility(View.VISIBLE);
            Bundle bundle = data.getExtras();
            UserEntity internalCall = null;
            if (bundle != null) {
                internalCall = (UserEntity) bundle.getSerializable("internal_call_entity");
            }
            if (internalCall != null) {
                // fromUid is replaced by the target's imConnect, so a later refuse(1004) or
                // refuse(1002) addresses the transfer target.
                presenter.setFromUid(internalCall.getImConnect());
                CommunicationManager.transfer(internalCall,
                        holderManager.get(HandsfreeCallingHolder.class).getCallingNumber());
                String callNumber = holderManager.get(HandsfreeCallingHolder.class).getCallingNumber();
                holderManager.get(HandsfreeTransferHolder.class)
                        .startTransfer(callNumber, internalCall.getUsername(),
                                holderManager.get(HandsfreeCallingHolder.class).getBase());
                presenter.setCallStatus(1003);
            }
        }
    }

    /**
     * Emits a single contacts list from an io thread and delivers it on the main thread.
     * bindToLifecycle ties the stream to the fragment's lifecycle. Setting the list is skipped
     * when CheckUtils reports it empty. The query runs again when "20002" or "20003" arrives in
     * setEventString.
     */
    private void getContactsList() {
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
            @Override public void subscribe(
                    ObservableEmitter<List<ContactsEntity>> e) throws Exception {
                List<ContactsEntity> list = ContactsDaoManager.getInstance().getSystemContactInfos(
                        getActivity());
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<List<ContactsEntity>>bindToLifecycle())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override public void accept(List<ContactsEntity> list) throws Exception {
                        if (!CheckUtils.isEmpty(list)) {
                            holderManager.get(HandsfreeCallingHolder.class).setContactsList(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        // A failed query also leaves the holder's contacts untouched.
                    }
                });
    }

    /**
     * Does nothing when last_phone_number is absent or empty. In handsfree mode each character is
     * sent as its own key and appended. For example, "123" produces three sendKeyText calls, "1",
     * "2" and "3", plus three appends with false. Otherwise the whole number is set at once with
     * true, and the function keys are disabled.
     */
    private void callView(boolean isHandsfree) {
        String number = PreferencesUtils.getString("last_phone_number", null);
        if (!TextUtils.isEmpty(number)) {
            setViewIsShow(View.VISIBLE);
            if (isHandsfree) {
                holderManager.get(HandsfreeFunctionKeyHolder.class).setEnable(true);
                for (int i = 0; i < number.length(); i++) {
                    char c = number.charAt(i);
                    CommunicationManager.sendKeyText(String.valueOf(c));
                    holderManager.get(HandsfreeCallingHolder.class).setInputText(String.valueOf(c), false);
                }
            } else {
                holderManager.get(HandsfreeFunctionKeyHolder.class).setEnable(false);
                holderManager.get(HandsfreeCallingHolder.class).setInputText(number, true);
            }
        }
    }

    //外呼
    private void outgoingCall(String phoneNumber) {
        // Marks the call as outgoing right away: record type 1002 and status 1011 are set without
        // waiting for any reply. Keys typed from then on are sent as tones through setHolderReply
        // 1001.
        CommunicationManager.getDialRule(phoneNumber);
        holderManager.get(HandsfreeFunctionKeyHolder.class).setEnable(true);
        holderManager.get(HandsfreeCallingHolder.class).setCallingInfo();
        iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_on);
        presenter.setCallRecordType(1002);
        presenter.setCallStatus(1011);
    }

    /**
     * Switches between the call view and the prompt text. Any value other than VISIBLE, including
     * INVISIBLE, shows the prompt.
     */
    private void setViewIsShow(int visibility) {
        if (visibility == View.VISIBLE) {
            ll_handsfree_view.setVisibility(View.VISIBLE);
            tv_handsfree_text.setVisibility(View.GONE);
        } else {
            ll_handsfree_view.setVisibility(View.GONE);
            tv_handsfree_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The typed number always comes from the calling holder, so that holder must exist before any
     * click handler runs.
     */
    private String getInputText() {
        return holderManager.get(HandsfreeCallingHolder.class).getInputText();
    }

    /**
     * Reached from clicks, protocol reports, audio events and holder reply 1004, where the type
     * comes from getIParam(). A value outside the listed cases does nothing.
     */
    private void refuse(int refuseType) {
        switch (refuseType) {
            // The remote side has ended the call, so no refuse signal is sent; only the audio is
            // stopped and the views are reset.
            case 1001:
                setViewIsShow(View.GONE);
                presenter.setHandsfree(false);
                presenter.setCallStatus(1015);
                CommunicationManager.stopAudio(getMyIMID(), presenter.getFromUid());
                holderManager.get(HandsfreeCallingHolder.class).stopCall();
                holderManager.get(HandsfreeCallingHolder.class).clearNumber(true);
                holderManager.get(HandsfreeCallingHolder.class).stopIncoming();
                iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_off);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
            // Local hang-up: the refuse signal is sent, then the audio is stopped, the number is
            // cleared and the transfer view is hidden.
            case 1000:
                setViewIsShow(View.GONE);
                presenter.setHandsfree(false);
                presenter.setCallStatus(1015);
                CommunicationManager.refuse();
                CommunicationManager.stopAudio(getMyIMID(), presenter.getFromUid());
                holderManager.get(HandsfreeCallingHolder.class).stopCall();
                holderManager.get(HandsfreeCallingHolder.class).clearNumber(true);
                holderManager.get(HandsfreeTransferHolder.class).setVisibility(View.GONE);
                iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_off);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
            // Confirms a successful transfer to fromUid, shows the forwarded status and ends both
            // the call and the transfer.
            case 1002:
                setViewIsShow(View.GONE);
                presenter.setHandsfree(false);
                presenter.setCallStatus(1015);
                CommunicationManager
                        .transferSuccess(String.valueOf(presenter.getFromUid()));
                CommunicationManager.stopAudio( getMyIMID(), presenter.getFromUid());
                holderManager.get(HandsfreeTransferHolder.class).setTransferStatus(
                        ApplicationContext.getString(R.string.forward_successfully));
                holderManager.get(HandsfreeCallingHolder.class).stopCall();
                holderManager.get(HandsfreeCallingHolder.class).clearNumber(true);
                holderManager.get(HandsfreeTransferHolder.class).stopTransfer();
                iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_off);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
            // Cancels only the transfer. It leaves the handsfree flag and the call view alone and
            // sets status 1011, so the original call carries on.
            case 1004:
                CommunicationManager
                        .transferCancel(String.valueOf(presenter.getFromUid()));
                holderManager.get(HandsfreeTransferHolder.class).setTransferStatus(
                        ApplicationContext.getString(R.string.fwd_has_been_canceled));
                holderManager.get(HandsfreeTransferHolder.class).stopTransfer();
                holderManager.get(HandsfreeCallingHolder.class).setVisibility(View.VISIBLE);
                presenter.setCallStatus(1011);
                break;
            // Rejects a plain incoming call. Types 1007, 1008 and 1009 differ only in how they
            // reject: refuse(), refuseTransfer by fromUid, or refuseTransfer by proId. None of
            // them calls stopAudio.
            case 1007:
                setViewIsShow(View.GONE);
                presenter.setCallStatus(1015);
                CommunicationManager.refuse();
                holderManager.get(HandsfreeCallingHolder.class).stopIncoming().setVisibility(
                        View.GONE);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
            case 1008:
                setViewIsShow(View.GONE);
                presenter.setCallStatus(1015);
                CommunicationManager
                        .refuseTransfer(String.valueOf(presenter.getFromUid()));
                holderManager.get(HandsfreeCallingHolder.class).stopIncoming().setVisibility(
                        View.GONE);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
            case 1009:
                setViewIsShow(View.GONE);
                presenter.setCallStatus(1015);
                CommunicationManager.refuseTransfer(presenter.getProId());
                holderManager.get(HandsfreeCallingHolder.class).stopIncoming().setVisibility(
                        View.GONE);
                presenter.addCallRecord(holderManager.get(HandsfreeCallingHolder.class).getCallNumber());
                break;
        }
    }

    /**
     * Handles only events 10009 and 10011; any other event returns before the audio parsing at the
     * end. Because the subscription is sticky, the last posted AIMEventMessage is also delivered
     * when the fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void handerEventMessage(
            AIMEventMessage event) {
        switch (event.getEvent()) {
            case 10009:
                AIMCustomProtocol customProtocol = AIMEventHelper.parseReportCustomProtocol(event);
                if (customProtocol != null) {
                    switch (customProtocol.getType()) {

                        case 1005:
                            // The length check guards params[0] and params[1], which are the two
                            // values passed to startIncoming.
                            if (customProtocol.getParams().length > 1) {
                                // "20030" is posted as a plain String; setEventString in this
                                // class has no case for it.
                                EventBus.getDefault().post("20030");
                                setViewIsShow(View.VISIBLE);
                                holderManager.get(HandsfreeCallingHolder.class).startIncoming(
                                        customProtocol.getParams()[0],
                                        customProtocol.getParams()[1]);
                                presenter.setCallStatus(1010);
                                presenter.setCallRecordType(1003);
                                iv_dialpad_btn_handsfree.setEnabled(true);
                                holderManager.get(HandsfreeFunctionKeyHolder.class)
                                        .setEnable(true).setVisibility(View.GONE);
                            }
                            break;
                        // The parameter is passed straight to CommunicationManager.sendOutgoing;
                        // no UI state changes.
                        case 1051:
                            CommunicationManager.sendOutgoing(customProtocol.getParam());
                            break;
                        // Sets status 1014 and the handsfree flag, so the next handsfree click
                        // turns handsfree off and hangs up.
                        case 1041:
                            presenter.setCallStatus(1014);
                            presenter.setHandsfree(true);
                            iv_dialpad_btn_handsfree.setImageResource(R.drawable.selector_diapad_handsfree_on);
                            break;
                        case 1002:
                            refuse(1002);
                            break;
                        // Shows the calling view again in place of the transfer view; the status
                        // is not changed.
                        case 1003:
                            holderManager.get(HandsfreeTransferHolder.class).setVisibility(View.GONE);
                            holderManager.get(HandsfreeCallingHolder.class).setVisibility(
                                    View.VISIBLE);
                            break;
                        case 1001:
                            // Only params[0] is read, so one parameter is enough. The remote uid
                            // becomes fromUid for a later answer or reject of the transfer.
                            if (customProtocol.getParams().length > 0) {
                                EventBus.getDefault().post("20030");
                                setViewIsShow(View.VISIBLE);
                                holderManager.get(HandsfreeCallingHolder.class).startTransferIncoming(
                                        customProtocol.getParams()[0],
                                        customProtocol.getRemoteUid(), false);
                                presenter.setFromUid(customProtocol.getRemoteUid());
                                presenter.setCallStatus(1012);
                                presenter.setCallRecordType(1003);
                                iv_dialpad_btn_handsfree.setEnabled(true);
                                holderManager.get(HandsfreeFunctionKeyHolder.class)
                                        .setEnable(true).setVisibility(View.GONE);
                            }
                            break;
                        case 1016:
                            // Needs two parameters: params[0] is shown, and params[1] becomes the
                            // proId used by case 1013 of onClick and by refuse(1009).
                            if (customProtocol.getParams().length > 1) {
                                EventBus.getDefault().post("20030");
                                setViewIsShow(View.VISIBLE);
                                holderManager.get(HandsfreeCallingHolder.class).startTransferIncoming(
                                        customProtocol.getParams()[0],
                                        presenter.getPadImUser(), true);
                                presenter.setProId(customProtocol.getParams()[1]);
                                presenter.setCallStatus(1013);
                                presenter.setCallRecordType(1003);
                                iv_dialpad_btn_handsfree.setEnabled(true);
                                holderManager.get(HandsfreeFunctionKeyHolder.class)
                                        .setEnable(true).setVisibility(View.GONE);
                            }
                            break;
                        case 1008:
                            // The idle guard stops a repeated end report from running teardown
                            // twice and adding a second call record.
                            if (presenter.getCallStatus() != 1015) {
                                refuse(1001);
                            }
                            break;
                    }
                }
                break;
            case 10011:
                break;
            default:
                return;
        }
        // Both handled events reach this point. Audio values other than 2 and 18 change nothing.
        String fromUid = AIMEventHelper.parseRTAudioEventFromUid(event);
        switch (AIMEventHelper.parseRTAudioEventValue(event)) {
            case 2://开始占麦
                presenter.setFromUid(fromUid);
                // Long.valueOf requires fromUid to be a decimal string; otherwise it throws
                // NumberFormatException.
                CommunicationManager.startAudio( getMyIMID(), Long.valueOf(fromUid));
                holderManager.get(HandsfreeCallingHolder.class).startCall();
                presenter.setCallStatus(1011);
                presenter.setStartDate(System.currentTimeMillis());
                break;
            case 18://结束占麦
                // Same idle guard as report 1008, so whichever end signal arrives second is
                // ignored.
                if (presenter.getCallStatus() != 1015) {
                    refuse(1001);
                }
                break;
        }
    }

    /**
     * Returns 0 when there is no user or imConnect is empty; a non-numeric imConnect makes
     * Long.valueOf throw.
     */
    public long getMyIMID() {
        long myid = 0;
        if (UserManager.getUser() != null &&
                !TextUtils.isEmpty(UserManager.getUser().getImConnect())) {
            myid = Long.valueOf(UserManager.getUser().getImConnect());
        }
        return myid;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setEventString(String message) {
        // Strings not listed here, including "20030", are ignored. "20016", "20017" and "20022"
        // all lead to the same disconnected state.
        switch (message) {
            case "20002":
            case "20003":
                getContactsList();
                break;
            case "20016":
            case "20017":
                tv_handsfree_text.setText(
                        ApplicationContext.getString(R.string.tablet_disconnected));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                iv_dialpad_btn_handsfree.setEnabled(false);
                break;
            case "20022":
                tv_handsfree_text.setText(ApplicationContext.getString(R.string.tablet_disconnected));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                iv_dialpad_btn_handsfree.setEnabled(false);
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setHolderReply(HolderEntity holderEntity) {
        // Replies posted by the holders. Being sticky, the last reply posted before registration
        // is replayed once.
        switch (holderEntity.getType()) {
            case 1001://发送输入的按键
                setViewIsShow(View.VISIBLE);
                // In status 1011 the key is sent as a tone and the function keys are enabled. In
                // 1015 it is only typed, with true, and the keys are disabled. In any other status
                // the call view is shown but the key is dropped.
                if (presenter.getCallStatus() == 1011) {
                    CommunicationManager.sendKeyText(holderEntity.getParam());
                    holderManager.get(HandsfreeCallingHolder.class).setInputText(
                            holderEntity.getParam(), false);
                    holderManager.get(HandsfreeFunctionKeyHolder.class).setEnable(true);
                } else if (presenter.getCallStatus() == 1015) {
                    holderManager.get(HandsfreeCallingHolder.class).setInputText(
                            holderEntity.getParam(), true);
                    holderManager.get(HandsfreeFunctionKeyHolder.class).setEnable(false);
                }
                break;
            case 1011://外呼
                setViewIsShow(View.VISIBLE);
                outgoingCall(holderEntity.getParam());
                break;
            case 1004://结束通话
                // getIParam() chooses the refuse branch directly, so holders must post one of
                // refuse's listed types.
                refuse(holderEntity.getIParam());
                break;
            case 1002:
                // The call view is hidden only when idle, so this reply cannot hide an active
                // call.
                if (presenter.getCallStatus() == 1015) {
                    setViewIsShow(View.GONE);
                }
                break;
            case 1003: //打开内部通话列表
                // Request code 1002 is the one onActivityResult checks before starting a transfer.
                startActivityForResult(InternalCallListActivity.class,
                        1002);
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setTableStatus(RespSelectTableStatusByMac apiEntity) {
        // Results "1", "0", "2" and "4" always rewrite the prompt and button state. Any other
        // result leaves the screen unchanged.
        switch (apiEntity.getResult()) {
            case "1":
                tv_handsfree_text.setText(ApplicationContext.getString(R.string.dialpad_enter_phone));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c6));
                iv_dialpad_btn_handsfree.setEnabled(true);
                break;
            case "0":
                tv_handsfree_text.setText(ApplicationContext.getString(R.string.tablet_is_not_dock));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                iv_dialpad_btn_handsfree.setEnabled(false);
                break;
            case "2":
                tv_handsfree_text.setText(ApplicationContext.getString(R.string.connect_phone_line));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                iv_dialpad_btn_handsfree.setEnabled(false);
                break;
            case "3":
                // "3" changes the screen only while idle, so this status cannot disable the button
                // during a call this fragment is handling.
                if (1015 == presenter.getCallStatus()) {
                    tv_handsfree_text.setText(ApplicationContext.getString(R.string.on_a_call));
                    tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                    iv_dialpad_btn_handsfree.setEnabled(false);
                }
                break;
            case "4":
                tv_handsfree_text.setText(ApplicationContext.getString(R.string.tablet_disconnected));
                tv_handsfree_text.setTextColor(ApplicationContext.getColor(R.color.c2));
                iv_dialpad_btn_handsfree.setEnabled(false);
                break;
        }
    }
}

/*
 * Runs a dial pad screen and routes incoming and transfer call events for the app. Digits arrive
 * as HolderEntity events from the keyboard holder and build up in inputNumber. The text view shows
 * them cut down to the last 16, and a debounced text listener matches them against system contacts
 * loaded in the background. The call button and the match rows go through outgoingCall, which
 * checks the bind state and the "call_stauts" preference before it opens the outgoing call screen.
 * EventBus handlers update the title, the call button and the stored status from tablet status
 * events, and turn custom IM protocol events into incoming or transfer call screens. They also
 * write the caller details into the "CallerInfo" preferences.
 */
package com.privelor.go7.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.presenter.DisturbPresenbter;
import com.privelor.go7.presenter.PushPresenter;
import com.privelor.go7.presenter.UploadStatusPresenter;
import com.privelor.go7.ui.activity.CallIncomingActivity;
import com.privelor.go7.ui.activity.CallOutgoingActivity;
import com.privelor.go7.ui.activity.TransferIncomingActivity;
import com.privelor.go7.ui.adapter.DialpadMatchAdapter;
import com.privelor.go7.ui.holder.DialpadKeyboardHolder;
import com.privelor.go7.ui.holder.TabletStatusHolder;
import com.privelor.go7.util.AudioManagerHelper;
import com.privelor.go7.util.CallUtils;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.common.holder.HolderManager;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.common.widget.Notify;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.view.IInnerUsersView;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialpadFragment extends BaseFragment implements IInnerUsersView {

    /**
     * The main text of the title bar shows the tablet or line status. Its right text view is the
     * do-not-disturb toggle, and its centre click may show the full busy message.
     */
    private TitleBarView tbv_title_bar;

    private RecyclerView rv_dialpad_match_list;
    /**
     * Shows the contacts whose number contains the typed digits. It is filled by matchContacts and
     * clicked through the listener set in initListener.
     */
    private DialpadMatchAdapter adapter;

    //new dialpad view
    private RelativeLayout rl_dialpad_call_view;
    private TextView tv_dialpad_call_number;
    private ImageView iv_dialpad_number_delete, iv_dialpad_btn_call, iv_dialpad_show, iv_dialpad_hide;
    private LinearLayout ll_dialpad_keyboard;

    /**
     * Holds every digit typed so far, up to 20. setInputText appends and trims each one. The text
     * view may show only a shortened form, so any code that needs the real number reads this
     * buffer and not the view.
     */
    private StringBuffer inputNumber;

    /**
     * contactsList holds the system contacts loaded by getContactsList. matchList is one list that
     * matchContacts clears and refills on each search, and then hands to the adapter.
     */
    private List<ContactsEntity> contactsList, matchList;
    private PushPresenter pushPresenter;
    private DisturbPresenbter disturbPresenbter;
    private UploadStatusPresenter uploadStatusPresenter;


    //TITLE BAR DISTURB
    private TextView tvNotDisturb;
    /**
     * Mirrors the "disturb" value in the USERINFO preferences, where 0 means off and 1 means on.
     * The click handler uses it to decide which way to toggle, and it is kept in step with the
     * right-hand drawable.
     */
    private boolean isDisturbOn = false;
    private FrameLayout fl_dialpad_keyboard, fl_dialpad_tablet_status;
    /**
     * Maps the keyboard frame and the tablet status frame to their holder classes. All later
     * access to those holders goes through get.
     */
    private HolderManager holderManager;

    private NotificationManager notificationManager;
    /**
     * "CallerInfo" preferences. The incoming and transfer handlers commit the caller details and a
     * timestamp in seconds here just before the call screen is launched.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * "USERINFO" preferences. The "disturb" int is read from here, and its editor is passed to the
     * disturb presenter so the presenter can write the new state.
     */
    private SharedPreferences preferencesUser;
    private SharedPreferences.Editor editorUser;
    /**
     * Set from params[0] of a type 1005 event just before the incoming call screen is started.
     */
    private String isRing;
    /**
     * Same text as the "UPDATE_DISTURB_STATUS" case in eventString. Posting this string on
     * EventBus makes the fragment re-read the disturb preference.
     */
    public static final String UPDATE_DISTURB_STATUS = "UPDATE_DISTURB_STATUS";
    private String isComIngUserPhone;
    /**
     * The full occupier name from the last status "3" event. It fills the busy dialog shown for
     * holder event 1009 and is never shortened.
     */
    private String busyName;

    /**
     * Title and body for the notification that runnableNotify sends. Set them through
     * setNotifyTitleAndContent before that runnable runs.
     */
    String titleNotify;
    String contentNotify;

    public void setNotifyTitleAndContent(String title , String content){
        titleNotify = title;
        contentNotify = content;
    }

    /**
     * Always attaches an empty Bundle, so getArguments is non-null but carries no values.
     */
    public static DialpadFragment newInstance() {
        Bundle args = new Bundle();
        DialpadFragment fragment = new DialpadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_dialpad;
    }

    @Override
    public void onUpdateView(int msgId) {

    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Creates the presenters, the preferences, the views and the lists. Every listener and event
     * handler below relies on these fields. The enabled state of the call button follows the bind
     * state, while both branches set the same title and clear the title tap.
     */
    @Override
    public void initView(Bundle savedInstanceState, View v) {
        pushPresenter = new PushPresenter(getActivity());
        disturbPresenbter = DisturbPresenbter.getInstances();
        uploadStatusPresenter = new UploadStatusPresenter();
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        preferences = getActivity().getSharedPreferences("CallerInfo", Context.MODE_PRIVATE);
        editor = preferences.edit();
        preferencesUser = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        editorUser = preferencesUser.edit();
        tbv_title_bar = v.findViewById(R.id.tbv_title_bar);
        tbv_title_bar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c11));
        tbv_title_bar.setLeftVisible(true);
        tbv_title_bar.setBackgroundColor(ApplicationContext.getColor(R.color.c1));
        tvNotDisturb = tbv_title_bar.getTextView(Gravity.RIGHT);
        tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_off);

        rv_dialpad_match_list = v.findViewById(R.id.rv_dialpad_match_list);
        rv_dialpad_match_list.setLayoutManager(new LinearLayoutManager(ApplicationContext.getContext(),LinearLayoutManager.VERTICAL,false));
        adapter = new DialpadMatchAdapter(ApplicationContext.getContext());
        rv_dialpad_match_list.setAdapter(adapter);

        //new dialpad view
        iv_dialpad_show = v.findViewById(R.id.iv_dialpad_show);
        rl_dialpad_call_view = v.findViewById(R.id.rl_dialpad_call_view);
        tv_dialpad_call_number = v.findViewById(R.id.tv_dialpad_call_number);
        iv_dialpad_number_delete = v.findViewById(R.id.iv_dialpad_number_delete);
        iv_dialpad_btn_call = v.findViewById(R.id.iv_dialpad_btn_call);
        iv_dialpad_hide = v.findViewById(R.id.iv_dialpad_hide);
        ll_dialpad_keyboard = v.findViewById(R.id.ll_dialpad_keyboard);


        if (UserManager.getInstance().isBind()) {
            tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.famcall));
            iv_dialpad_btn_call.setEnabled(true);
            showTitleToast(false,"");
        } else {
            tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.famcall));
            iv_dialpad_btn_call.setEnabled(false);
            showTitleToast(false,"");
        }


        // contactsList has to exist before getContactsList runs, because the async result is
        // copied into it. The result is delivered through the main thread after this method
        // returns, so matchList is also set by the time a rematch can run.
        inputNumber = new StringBuffer();
        contactsList = new ArrayList<>();
        initHolder(v);
        getContactsList();
        matchList = new ArrayList<>();

    }

    /**
     * Ties each frame layout to the holder class that fills it. The keyboard holder reports keys
     * back through HolderEntity events, which eventHolder handles.
     */
    private void initHolder(View v) {
        fl_dialpad_keyboard = v.findViewById(R.id.fl_dialpad_keyboard);
        fl_dialpad_tablet_status = v.findViewById(R.id.fl_dialpad_tablet_status);
        holderManager = new HolderManager();
        holderManager.addMap(fl_dialpad_keyboard, DialpadKeyboardHolder.class)
                .addMap(fl_dialpad_tablet_status, TabletStatusHolder.class);

        // Asks for each mapped holder once, right after mapping, before any listener or event
        // handler calls get on them.
        holderManager.get(DialpadKeyboardHolder.class);
        holderManager.get(TabletStatusHolder.class);
    }


    @Override
    protected void initListener() {
        super.initListener();
        // A tap on the row body dials the contact's number straight away. A tap on the more icon
        // opens the contact detail page with type 2 and the contact id, which goes through
        // intValue before being passed as a long.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ContactsEntity>() {
            @Override
            public void onItemClick(View view, ContactsEntity item, int position) {
                switch (view.getId()) {
                    case R.id.ll_dialpad_match_view:
                        outgoingCall(item.getNumber());
                        break;
                    case R.id.iv_dialpad_match_more:
                        ARouter.getInstance().build("/Contacts/ContactsDetailActivity")
                                .withInt("type", 2)
                                .withLong("ContactId", item.getContactId().intValue())
                                .navigation();
                        break;
                }
            }
        });

        // RxBinding emits the current text as soon as it subscribes, and skip(1) drops that first
        // value. The 200 ms debounce means a burst of key presses causes one contact search.
        // debounce emits on a background scheduler, so observeOn moves the view work back to the
        // main thread.
        RxTextView.textChanges(tv_dialpad_call_number)
                .skip(1)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CharSequence>bindToLifecycle())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        // An empty number hides the call bar and the match list and restores the
                        // status holder. The hide icon becomes INVISIBLE, not GONE, so it keeps
                        // its space in the layout.
                        if (TextUtils.isEmpty(charSequence)) {
                            rl_dialpad_call_view.setVisibility(View.GONE);
                            holderManager.get(TabletStatusHolder.class).setViewVisibility();
                            iv_dialpad_hide.setVisibility(View.INVISIBLE);
                            rv_dialpad_match_list.setVisibility(View.GONE);
                        } else {
                            iv_dialpad_hide.setVisibility(View.VISIBLE);
                            matchContacts(charSequence.toString());
                        }
                    }
                });

        // Removes the last digit and redraws the display. The length comes from the trimmed text,
        // while the deletion applies to the buffer, and the two agree because setInputText only
        // ever appends trimmed input. With 17 digits one deletion leaves 16, and all 16 are shown.
        RxView.clicks(iv_dialpad_number_delete)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) throws Exception {
                        int length = inputNumber.toString().trim().length();
                        if (1 <= length) {
                            inputNumber.deleteCharAt(length - 1);
                            if ((length - 1) <= 16) {
                                tv_dialpad_call_number.setText(inputNumber.toString().trim());
                            } else {
                                // For a buffer that had 18 digits, this shows "..." followed by
                                // the buffer characters from index 2 up to, but not including,
                                // index 17.
                                tv_dialpad_call_number.setText(String.format("...%s", inputNumber.toString().substring(length - 16, length - 1)));
                            }
                        }
                    }
                });

        // A long press clears both the buffer and the view. The empty text then reaches the
        // debounced text listener, which collapses the call bar and the match list.
        RxView.longClicks(iv_dialpad_number_delete)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object aVoid) throws Exception {
                        inputNumber.delete(0, inputNumber.length());
                        tv_dialpad_call_number.setText("");
                    }
                });

        RxClickUtils.setOnClickListeners(listener,
                iv_dialpad_btn_call,
                iv_dialpad_show,
                iv_dialpad_hide, tvNotDisturb);
    }


    /**
     * Handles the call button, the keypad show and hide icons, and the do-not-disturb toggle. The
     * call uses the full buffer, not the possibly shortened text in the view.
     */
    RxClickUtils.OnClickListener<View> listener = new RxClickUtils.OnClickListener<View>() {
        @Override
        public void onClick(View v) {
            if (v == iv_dialpad_btn_call) {
                outgoingCall(inputNumber.toString().trim());
            } else if (v == iv_dialpad_show) {
                ll_dialpad_keyboard.setVisibility(View.VISIBLE);
            } else if (v == iv_dialpad_hide) {
                ll_dialpad_keyboard.setVisibility(View.GONE);
            } else if (v == tvNotDisturb) {
                // Turning do-not-disturb on needs a bound device, while turning it off has no bind
                // check. The drawable and isDisturbOn change at once, without waiting for the
                // presenter's result.
                if (!isDisturbOn) {
                    if (UserManager.getInstance().isBind()) {
                        disturbPresenbter.setDisturb(editorUser, 0, UserManager.getUser().getUserId() + "", "1");
                        tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_on);
                        isDisturbOn = true;
                    } else {
                        ToastUtils.show("Please bind the device.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }

                } else {
                    disturbPresenbter.setDisturb(editorUser, 0, UserManager.getUser().getUserId() + "", "0");
                    tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_off);
                    isDisturbOn = false;
                }
            }
        }
    };


    /**
     * Pushes the stored "pad_model" value to the status holder, with "AC7" as the default. When
     * the device is no longer bound, it wipes any half-typed number so it cannot be dialled later.
     * The null checks cover a resume that comes before initView.
     */
    @Override
    public void onResume() {
        super.onResume();
        holderManager.get(TabletStatusHolder.class).setPadType(PreferencesUtils.getString("pad_model","AC7"));
        if (!UserManager.getInstance().isBind()) {
            if (inputNumber != null) {
                inputNumber.delete(0, inputNumber.length());
            }

            if (tv_dialpad_call_number != null) {
                tv_dialpad_call_number.setText("");
            }
        }

    }


    /**
     * The keyboard tone and the status animation are released while holderManager can still reach
     * the holders, and only then is the manager torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        holderManager.get(DialpadKeyboardHolder.class).destroyTone();
        holderManager.get(TabletStatusHolder.class).destroyAnim();
        holderManager.destory();
    }

    /**
     * Runs guards in order, and each failing guard shows a centred toast and returns. The order
     * is: device not bound, then stored status "0" off the dock, "2" line disconnected, "4"
     * disconnected, "3" busy, then a phone call already in progress. A status that was never
     * stored is null and passes all four checks.
     */
    private void outgoingCall(String r) {
        if (!UserManager.getInstance().isBind()) {
            ToastUtils.show(ApplicationContext.getString(R.string.device_is_not_bound_tablet), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        if (TextUtils.equals("0", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.tablet_is_off_the_dock), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        if (TextUtils.equals("2", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.phone_line_is_disconnected), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        if (TextUtils.equals("4", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.disconnected_from_famcall_pro), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        if (TextUtils.equals("3", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.the_line_is_busy), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }

        if (SystemUtils.isTelephonyCalling(mContext)) {
            ToastUtils.show("You are in a call now, please try again later.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        // An empty number fails silently. A started call opens the outgoing screen with type 1002,
        // then clears the text, the buffer and the call bar so the next entry starts fresh.
        if (!TextUtils.isEmpty(r)) {
            Bundle outgoing = new Bundle();
            outgoing.putString("outgoing_number", r);
            outgoing.putInt("outgoing_type", 1002);
            startActivity(CallOutgoingActivity.class, outgoing, true);
            tv_dialpad_call_number.setText("");
            inputNumber.delete(0, inputNumber.length());
            rl_dialpad_call_view.setVisibility(View.GONE);
        }

    }

    /**
     * Get local phone contact list
     */
    private void getContactsList() {
        // On API 23 and above, contacts are loaded only if all four permissions are already
        // granted. Otherwise the method returns silently and the list stays as it was. No
        // permission is requested here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat
                    .checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    !=
                    PackageManager.PERMISSION_GRANTED || ContextCompat
                    .checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS)
                    !=
                    PackageManager.PERMISSION_GRANTED ||
                    ContextCompat
                            .checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED
            ) {

                return;
            }
        }
        // The contact query runs on the io scheduler and its result comes back on the main thread.
        // bindToLifecycle stops delivery once the fragment's lifecycle ends.
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactsEntity>> e) throws Exception {
                e.onNext(ContactsDaoManager.getInstance().getSystemContactInfos(getActivity()));
            }
        }).subscribeOn(Schedulers.io())
                .compose(DialpadFragment.this.<List<ContactsEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> contactsEntities) throws Exception {
                        // A null or empty result keeps the previous list. A new list is matched at
                        // once against any number already typed, so results show even when loading
                        // ends after typing.
                        if (!CheckUtils.isEmpty(contactsEntities)) {
                            contactsList.clear();
                            contactsList.addAll(contactsEntities);
                            if (!TextUtils.isEmpty(tv_dialpad_call_number.getText().toString())) {
                                matchContacts(tv_dialpad_call_number.getText().toString());
                            }
                        }
                    }
                });


    }

    /**
     * Matching is a plain substring test on the stored number string, with no normalising. For
     * example, "5551" matches "15551234" but not "555-1234".
     */
    private void matchContacts(String showText) {
        matchList.clear();
        for (final ContactsEntity entity : contactsList) {
            if (entity.getNumber().contains(showText)) {
                matchList.add(entity);
            }
        }
        // With no match, the status holder and its contact area are shown in place of the list.
        // With matches, the typed text is passed to the adapter as its key, the shared matchList
        // is handed over, and the list is redrawn.
        if (CheckUtils.isEmpty(matchList)) {
            holderManager.get(TabletStatusHolder.class).setVisibility(View.VISIBLE);
            holderManager.get(TabletStatusHolder.class).setContactVisibility(View.VISIBLE);
            rv_dialpad_match_list.setVisibility(View.GONE);
        } else {
            holderManager.get(TabletStatusHolder.class).setVisibility(View.GONE);
            rv_dialpad_match_list.setVisibility(View.VISIBLE);
            adapter.setKey(showText);
            adapter.set(matchList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends one key press, up to a cap of 20 characters, and returns the text to display. At 20
     * a toast is shown, nothing is appended, and the current display is still returned. Up to 16
     * characters are shown in full. Above that the result is "..." plus the last 16, so 20 digits
     * show as "..." and digits 5 through 20.
     */
    private String setInputText(String param) {
        if (inputNumber.toString().trim().length() >= 20) {
            ToastUtils.show(ApplicationContext.getString(R.string.dialpad_dial_max_length), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        } else {
            inputNumber.append(param.trim());
        }
        int length = inputNumber.toString().trim().length();
        if (length <= 16) {
            return inputNumber.toString().trim();
        } else {
            return String.format("...%s", inputNumber.toString().substring(length - 16, length));
        }
    }

    /**
     * A sticky subscriber on the main thread, so it also receives the last matching event posted
     * before it registered. Only event 10009 is acted on. Its payload is parsed into a custom
     * protocol, and the protocol type chooses the action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handerEventMessage(AIMEventMessage msg) {
        switch (msg.getEvent()) {
            case 10009:
                final AIMCustomProtocol protocol = AIMEventHelper.parseReportCustomProtocol(msg);
                if (protocol != null) {
                    switch (protocol.getType()) {
                        case 1005://普通来电
                            // An ordinary incoming call needs at least two params, a user who is
                            // not offline and no phone call already in progress. Params[0] is the
                            // ring flag and params[1] is the caller number.
                            if (protocol.getParams().length > 1 && !CallUtils.isUserOffline(UserManager.getUser().getUserId()) && !SystemUtils.isTelephonyCalling(mContext)) {

                                if (!SystemUtils.isScreenOn(getActivity())) {
                                    SystemUtils.wakeUpAndUnlock(mContext);
                                }
                                // The activity is started only while the app is in the foreground
                                // and the top activity name contains "com.privelor". Otherwise
                                // uploadLogStatus(0) is sent instead.
                                if (!AppManager.isAppIsInBackground(ApplicationContext.getContext()) && AppManager.getTopActivity(ApplicationContext.getContext()) != null && AppStackUtils
                                        .getInstance().getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                                    isRing = protocol.getParams()[0];
                                    Intent intent = new Intent(getActivity(), CallIncomingActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("incoming_isring", protocol.getParams()[0]);
                                    bundle.putString("incoming_number", protocol.getParams()[1]);
                                    intent.putExtras(bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    // The same caller data is committed synchronously with commit,
                                    // so it is on disk before the PendingIntent fires. The time is
                                    // stored in whole seconds since the epoch.
                                    editor.putString("incoming_isring", protocol.getParams()[0]);
                                    editor.putString("incoming_number", protocol.getParams()[1]);
                                    editor.putLong("InComingTime", (System.currentTimeMillis() / 1000));
                                    editor.commit();
                                    try {
                                        pIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    uploadStatusPresenter.uploadLogStatus(0);
                                }
                            }

                            break;
                        // A transfer call with type 1001. params[0] is the number and params[1]
                        // the proID, and the remote IM uid is the transfer user. The same online
                        // and phone-call checks apply.
                        case 1016:
                            if (!CallUtils.isUserOffline(UserManager.getUser().getUserId()) && !SystemUtils.isTelephonyCalling(mContext)) {
                                if (!SystemUtils.isScreenOn(getActivity())) {
                                    SystemUtils.wakeUpAndUnlock(mContext);
                                }
                                // The launch needs at least two params. Both params[0]
                                // and params[1] are read below.
                                if (protocol.getParams().length > 1) {
                                    if (!AppManager.isAppIsInBackground(ApplicationContext.getContext()) && AppManager.getTopActivity(ApplicationContext.getContext()) != null && AppStackUtils
                                            .getInstance().getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                                        // Clears every notification posted by this app before
                                        // showing the transfer screen.
                                        if (notificationManager != null) {
                                            notificationManager.cancelAll();
                                        }
                                        Intent intent = new Intent(getActivity(), TransferIncomingActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("transfer_incoming_type", 1001);
                                        bundle.putString("transfer_incoming_number", protocol.getParams()[0]);
                                        bundle.putString("transfer_incoming_proID", protocol.getParams()[1]);
                                        bundle.putString("transfer_incoming_imuser", protocol.getRemoteUid());
                                        intent.putExtras(bundle);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        editor.putInt("transfer_incoming_type", 1001);
                                        editor.putString("transfer_incoming_number", protocol.getParams()[0]);
                                        editor.putString("transfer_incoming_proID", protocol.getParams()[1]);
                                        editor.putString("transfer_incoming_imuser", protocol.getRemoteUid());
                                        editor.putLong("TransferInComingTime", (System.currentTimeMillis() / 1000));
                                        editor.commit();
                                        try {
                                            pIntent.send();
                                        } catch (PendingIntent.CanceledException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        uploadStatusPresenter.uploadLogStatus(0);
                                    }
                                }
                            }
                            break;
                        // The cases below only reset the static isRunning flags on the call
                        // screens: 1013 the transfer screen, 1008 both screens, and 1007 the
                        // incoming screen.
                        case 1013:
                            TransferIncomingActivity.isRunning = false;
                            break;
                        case 1008://可能是普通来电，转接都可以
                            CallIncomingActivity.isRunning = false;
                            TransferIncomingActivity.isRunning = false;
                            break;
                        case 1007:
                            CallIncomingActivity.isRunning = false;
                            break;
                        // A transfer call with type 1002. It returns at once during a phone call,
                        // and it wakes the screen before the params are checked. It needs only
                        // params[0], because the proID is found by looking up the remote IM uid
                        // through the routed inner call service.
                        case 1001://有转接来电0
                            Log.e(TAG, "有转接来电了0");
                            if (SystemUtils.isTelephonyCalling(mContext)) {
                                return;
                            }
                            if (!SystemUtils.isScreenOn(getActivity())) {
                                SystemUtils.wakeUpAndUnlock(mContext);
                            }
                            if (protocol.getParams().length > 0) {
                                Log.e(TAG, "有转接来电了");
                                if (!AppManager.isAppIsInBackground(ApplicationContext.getContext()) && AppManager.getTopActivity(ApplicationContext.getContext()) != null && AppStackUtils
                                        .getInstance().getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                                    if (notificationManager != null) {
                                        notificationManager.cancelAll();
                                    }
                                    Intent intent = new Intent(getActivity(), TransferIncomingActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("transfer_incoming_type", 1002);
                                    bundle.putString("transfer_incoming_number", protocol.getParams()[0]);
                                    // The lookup result is used without a null check, and the same
                                    // lookup runs again when the preferences are written.
                                    bundle.putString("transfer_incoming_proID", String.valueOf(ARouter.getInstance().navigation(IInnerCallARouterService.class).findUserByImId(protocol.getRemoteUid()).getRelationProId()));
                                    bundle.putString("transfer_incoming_imuser", protocol.getRemoteUid());
                                    intent.putExtras(bundle);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    editor.putInt("transfer_incoming_type", 1002);
                                    editor.putString("transfer_incoming_number", protocol.getParams()[0]);
                                    editor.putString("transfer_incoming_proID", String.valueOf(ARouter.getInstance().navigation(IInnerCallARouterService.class).findUserByImId(protocol.getRemoteUid()).getRelationProId()));
                                    editor.putString("transfer_incoming_imuser", protocol.getRemoteUid());
                                    editor.putLong("TransferInComingTime", (System.currentTimeMillis() / 1000));
                                    editor.commit();
                                    try {
                                        pIntent.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    uploadStatusPresenter.uploadLogStatus(0);
                                }

                            }
                            break;
                        // When the device is bound, reloads the current user's data by id.
                        case 2061:
                            if (UserManager.getInstance().isBind()) {
                                UserInit.getUserEntityById(UserManager.getUser().getUserId() + "");
                            }
                            break;
                        // Clears the typed number, both buffer and view. The null checks cover an
                        // event that arrives before initView.
                        case 1033://转接拨号1033
                            if (inputNumber != null) {
                                inputNumber.delete(0, inputNumber.length());
                            }
                            if (tv_dialpad_call_number != null) {
                                tv_dialpad_call_number.setText("");
                            }
                            break;
                        default:
                            break;


                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Cancels all of this app's notifications 100 ms later. new Handler() binds to the looper of
     * the calling thread, so the call must come from a thread that has one, such as the main
     * thread.
     */
    private void delayCancelNotify() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        }, 100);

    }

    /**
     * Sticky main-thread subscriber for the holders. 1001 is a key press, 1006 saves the typed
     * number as a new contact, and 1007 to 1010 show single-button dialogs for being disconnected,
     * off the dock, busy and line disconnected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventHolder(HolderEntity holderEntity) {
        switch (holderEntity.getType()) {
            case 1001:
                String param = holderEntity.getParam();
                // The call bar is hidden while the number is empty, so the first key press shows
                // it again before the text is set.
                if (rl_dialpad_call_view.getVisibility() == View.GONE) {
                    rl_dialpad_call_view.setVisibility(View.VISIBLE);
                }
                tv_dialpad_call_number.setText(setInputText(param));
                break;
            case 1006:
                ARouter.getInstance().build("/Contacts/ContactsEditActivity")
                        .withInt("type", 1)
                        .withInt("appType", 2)
                        .withString("phones", inputNumber.toString().trim())
                        .withInt("isGoContactsDetail", 0)
                        .navigation();
                break;
            case 1007:
                // When bound, the dialog names the pro device's user, taken from the inner users
                // model.
                if (UserManager.getInstance().isBind()) {
                    String proName = GenInnerUsersModel.getInstance().getProInfo(null).getUsername();
                    DialogManager.get(getActivity(), OneOptionDialog.class).showInfo("Disconnected from " + proName + "\nPlease check Internet connection.", null, ApplicationContext.getString(R.string.dialpad_ok));
                } else {
                    DialogManager.get(getActivity(), OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.dialpad_disconnected_dialog_tips), null, ApplicationContext.getString(R.string.dialpad_ok));
                }

                break;
            case 1008:
                DialogManager.get(getActivity(), OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.dialpad_dock_dialog_tips), null, ApplicationContext.getString(R.string.dialpad_ok));
                break;
            case 1009:
                DialogManager.get(getActivity(), OneOptionDialog.class).showInfo(String.format(ApplicationContext.getString(R.string.dialpad_line_is_busy_dialog_tips), busyName), null, ApplicationContext.getString(R.string.dialpad_ok));
                break;
            case 1010:
                DialogManager.get(getActivity(), OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.dialpad_line_disconnected_dialog_tips), null, ApplicationContext.getString(R.string.dialpad_ok));
                break;
        }
    }


    /**
     * String events: "20002" and "20003" reload contacts. "20016", "20017" and "20022" disable the
     * call button and show status icon "4". Only "20022" also stores status "4" and the
     * disconnected title, so afterwards outgoingCall refuses with the disconnected toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventString(String str) {
        switch (str) {
            case "20002":
                getContactsList();
                break;
            case "20003":
                getContactsList();
                break;
            case "20016":
                holderManager.get(TabletStatusHolder.class).setTabletIcon("4");
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.famcall));
                iv_dialpad_btn_call.setEnabled(false);
                showTitleToast(false,"");
                break;
            case "20017":
                holderManager.get(TabletStatusHolder.class).setTabletIcon("4");
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.famcall));
                iv_dialpad_btn_call.setEnabled(false);
                showTitleToast(false,"");
                break;
            case "20022":
                PreferencesUtils.putString("call_stauts", "4");
                holderManager.get(TabletStatusHolder.class).setTabletIcon("4");
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.dialpad_disconnected));
                iv_dialpad_btn_call.setEnabled(false);
                showTitleToast(false,"");
                break;
            // Values other than 0 and 1, including the -1 default for a missing key, leave the
            // toggle as it is.
            case "UPDATE_DISTURB_STATUS":
                if (preferencesUser == null || editorUser == null) {
                    return;
                }
                int disturb = preferencesUser.getInt("disturb", -1);
                if (disturb == 0) {
                    if (tbv_title_bar != null) {
                        tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_off);
                    }

                    isDisturbOn = false;
                } else if (disturb == 1) {
                    if (tbv_title_bar != null) {
                        tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_on);
                    }
                    isDisturbOn = true;
                }
                break;
        }

    }

    /**
     * Maps the tablet status result, which takes the values "0" to "4", to the title, the call
     * button state and the title tap. The status icon changes only while no digits are typed, so
     * it does not disturb the contact match view. outgoingCall checks the same status codes
     * through the "call_stauts" preference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventTabletStatus(RespSelectTableStatusByMac bean) {
        String result = bean.getResult();
        if (TextUtils.isEmpty(inputNumber.toString().trim())) {
            holderManager.get(TabletStatusHolder.class).setTabletIcon(result);
        }
        switch (result) {
            case "0":
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.dialpad_tablet_is_off_the_dock));
                iv_dialpad_btn_call.setEnabled(false);
                // Only the off-the-dock status posts GenEvent(0) to other subscribers.
                EventBus.getDefault().post(new GenEvent(0));
                showTitleToast(false,"");
                break;
            case "1":
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.famcall));
                iv_dialpad_btn_call.setEnabled(true);
                showTitleToast(false,"");
                break;
            case "2":
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.dialpad_phone_line_is_disconnected));
                iv_dialpad_btn_call.setEnabled(false);
                showTitleToast(false,"");
                break;
            case "3":
                // busyName keeps the full occupier for the busy dialog, and busyNames is shortened
                // for the title. A name over 13 characters becomes its first 12 plus "...", so
                // "Grandmother Alice" becomes "Grandmother ..." and a 13-character name stays
                // whole. A tap on the title shows the full sentence as a toast.
                busyName = bean.getOccupier();
                String busyNames = bean.getOccupier();
                if (!TextUtils.isEmpty(busyNames)) {
                    if (busyNames.length() > 13) {
                        busyNames = busyNames.substring(0, 12) + "...";
                    }
                }
                tbv_title_bar.setTitleMainText(String.format(ApplicationContext.getString(R.string.dialpad_is_on_a_call), busyNames));
                showTitleToast(true,String.format(ApplicationContext.getString(R.string.dialpad_is_on_a_call), busyName));
                iv_dialpad_btn_call.setEnabled(false);
                break;
            case "4":
                tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.dialpad_disconnected));
                iv_dialpad_btn_call.setEnabled(false);
                showTitleToast(false,"");
                break;
        }
    }

    /**
     * With isShow the centre of the title bar shows str as a toast when tapped. Otherwise a no-op
     * listener is installed, which replaces any earlier toast listener so a stale busy message
     * cannot appear.
     */
    private void showTitleToast(boolean isShow ,String str){
        if (isShow){
            tbv_title_bar.setOnCenterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.show(str,ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }
            });
        }else{
            tbv_title_bar.setOnCenterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }


    /**
     * On becoming visible the soft keyboard is hidden. The toggle is then synced with the stored
     * disturb value. A stored 1 on an unbound device is switched off and sent through the
     * presenter with "0".
     */
    @Override
    protected void onVisibleChanged(boolean isVisibleToUser) {
        super.onVisibleChanged(isVisibleToUser);
        if (isVisibleToUser) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        if (preferencesUser == null || editorUser == null) {
            return;
        }
        int disturb = preferencesUser.getInt("disturb", -1);
        if (disturb == 0) {
            if (tbv_title_bar != null) {
                tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_off);
            }

            isDisturbOn = false;
        } else if (disturb == 1) {
            if (!UserManager.getInstance().isBind()) {
                if (tbv_title_bar != null) {
                    tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_off);
                }
                isDisturbOn = false;
                disturbPresenbter.setDisturb(editorUser, 1, UserManager.getUser().getUserId() + "", "0");
            } else {
                if (tbv_title_bar != null) {
                    tbv_title_bar.setRightTextDrawable(R.mipmap.disturb_on);
                }
                isDisturbOn = true;
            }

        }

    }

    /**
     * Cancels only the notification with id 1, not every notification from the app.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    /**
     * The id picks both the target and the notification id. "2" opens the incoming screen and
     * needs values[0] ring and values[1] number. "3" and "4" open the transfer screen with types
     * 1001 and 1002 and need three values. Any other id gets an empty intent. The id must parse as
     * an int, and an empty id returns before anything is posted.
     */
    @SuppressLint("NewApi")
    private void showNotification(String id, String content, String... values) {
        PendingIntent pIntent = null;
        if (id.equals("2")) {
            Intent intent = new Intent(getActivity(), CallIncomingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("incoming_isring", values[0]);
            bundle.putString("incoming_number", values[1]);
            intent.putExtras(bundle);
            pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (id.equals("3")) {
            Intent intent = new Intent(getActivity(), TransferIncomingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("transfer_incoming_type", 1001);
            bundle.putString("transfer_incoming_number", values[0]);
            bundle.putString("transfer_incoming_proID", values[1]);
            bundle.putString("transfer_incoming_imuser", values[2]);
            intent.putExtras(bundle);
            pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else if (id.equals("4")) {
            Intent intent = new Intent(getActivity(), TransferIncomingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt("transfer_incoming_type", 1002);
            bundle.putString("transfer_incoming_number", values[0]);
            // For "4" the proID is found by looking up values[1] as an IM uid, while values[2]
            // becomes the transfer user.
            bundle.putString("transfer_incoming_proID", String.valueOf(ARouter.getInstance().navigation(IInnerCallARouterService.class).findUserByImId(values[1]).getRelationProId()));
            bundle.putString("transfer_incoming_imuser", values[2]);
            intent.putExtras(bundle);
            pIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent intent = new Intent();
            pIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "default").setOngoing(false)
                .setWhen(System.currentTimeMillis())
                .setContentText(content)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher_simple);
        // The incoming and the 1001 transfer notifications use a full-screen intent, so they can
        // launch the call screen directly. The others open only on tap.
        if (id.equals("2") || id.equals("3")) {
            builder.setContentTitle("New incoming call").setFullScreenIntent(pIntent, true);
        } else {
            builder.setContentIntent(pIntent);
        }

        // From API 26 a notification must name a channel, so high-importance channel "0" is
        // created, or re-registered if it exists, before posting.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel;
            channel = new NotificationChannel("0", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId("0");
                builder.build();
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                notificationManager.notify(Integer.parseInt(id), builder.build());
            }
        } else {
            if (notificationManager != null) {
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                notificationManager.notify(Integer.parseInt(id), builder.build());
            }
        }
    }

    /**
     * Walks the app's activity stack and reports true if any activity's simple name contains one
     * of the five call screen names. Any exception while reading the stack gives false.
     */
    private boolean hasCallAct() {
        boolean f = false;
        try {
            List<Activity> actList = AppStackUtils.getInstance().getStack();
            for (int i = 0; i < actList.size(); i++) {
                String name = actList.get(i).getClass().getSimpleName();
                if (name.contains("InternalCallInActivity") || name.contains("InternalOutgoingActivity")
                        || name.contains("CallOutgoingActivity") || name.contains("CallIncomingActivity") || name.contains("TransferIncomingActivity")) {
                    f = true;
                    break;
                }
            }
            return f;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * runnableNotify posts a normal notification with id 5, using the title and content from
     * setNotifyTitleAndContent, but only when no call screen is in the stack.
     */
    private Handler handlerNotify = new Handler();
    private Runnable runnableNotify = new Runnable() {
        @Override
        public void run() {
            if (!hasCallAct()) {
                Notify.getInstance().setContext(ApplicationContext.getContext(), titleNotify, contentNotify).sendNormalNotification(5);
            }
        }
    };

    /**
     * Stops the ringtone through AudioManagerHelper unless a call screen is still open, so a
     * screen that is handling the call keeps control of the sound.
     */
    private Runnable runnableStopRing = new Runnable() {
        @Override
        public void run() {
            if (!hasCallAct()) {
                AudioManagerHelper.getInstance().stop();
            }
        }
    };


}

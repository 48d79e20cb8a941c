/*
 * Screen for creating a contact (type 1) or editing one (type 2) in the device address book.
 * Launch values arrive by ARouter injection in getContentLayout, or from raw extras in initView
 * when isFromContactDatils is set. initView then finds the views, loads the stored entity on an IO
 * thread for edits or prefills the phone for new contacts, and finally wires the listeners. The
 * confirm button requests contact permissions, after which addContact validates the form, copies
 * it into model and inserts or updates through ContactsDaoManager. A picture chosen through
 * PhotoPicker comes back in onActivityResult and is held in bitmap until the save.
 */
package com.bravolin.contacts.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.widget.ActionSheetDialog;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.R;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.bravolin.photopicker.PhotoPicker;
import com.privelor.sign.util.SoftKeyBoardListener;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新增联系人 修改联系人
 */
@Route(path = "/Contacts/ContactsEditActivity")
public class ContactsEditActivity extends BaseTitleActivity {

    private final String TAG = "ContactsEditActivity";

    // ARouter自动化注入
    @Autowired
    Long ContactId = -1L;   //联系人id

    /**
     * Only 1 and 2 are handled: 1 sets the new-contact title and creates a blank model, 2 sets the
     * edit title and loads the stored contact; any other value leaves model null, so a save stops
     * at the null check in addContact.
     */
    @Autowired
    int type = 0;  //传过来的类型 1.插入联系人  2，修改联系人

    /**
     * Not used on this screen except to be forwarded as the "type" extra when a new contact opens
     * the detail page.
     */
    @Autowired
    int appType = 0;  //传给详情页的类型

    /**
     * Used only when type is not 2 and the string is non-empty.
     */
    @Autowired
    String phones = "";  //提前预填的电话号码

    /**
     * Any value other than 0, including the default 1, makes an insert just close this screen
     * without opening the detail page.
     */
    @Autowired
    int isGoContactsDetail = 1;  //0:新增后进入详情页

    /**
     * Wires every input handler; it is called at the end of initView because it uses the views and
     * rxPermissions set up there.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void initListener() {
        // The back button closes the screen without saving anything.
        iv_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击按钮保存联系人
        RxView.clicks(tv_confirm).compose(this.bindToLifecycle()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                // The request emits a single result that is true only when both contact
                // permissions are granted; on false the save is silently skipped.
                rxPermissions
                        .request(INIT_PERMISSIONS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // 权限被允许
                                    addContact();
                                }
                            }
                        });

            }
        });

        //电话号码加入监听 防止开头输入空格
        RxTextView.textChangeEvents(et_phone).compose(this.bindToLifecycle()).subscribe(new Consumer<TextViewTextChangeEvent>() {
            @Override
            public void accept(TextViewTextChangeEvent textViewTextChangeEvent) throws Exception {
                System.out.println("before: " + textViewTextChangeEvent.before() + " start: " + textViewTextChangeEvent.start() + " count: " + textViewTextChangeEvent.count() + " text: " + textViewTextChangeEvent.text());

                // The filter runs on every text change, including those caused by its own setText
                // calls; such a rewrite reports before as the old length and never makes the text
                // longer, so the growth check below keeps it from being filtered again.
                String text = textViewTextChangeEvent.text().toString();
                String changeText = text;
                // A leading space is dropped and the cursor moved to the end, e.g. " 12" becomes
                // "12"; only one space goes per event, but the setText fires a new event, which
                // removes the next one.
                if (text.startsWith(" ")) {
                    changeText = text.substring(1, text.length());
                    et_phone.setText(changeText);
                    et_phone.setSelection(changeText.length());//将光标移到最后

                } else {
                    //  允许数字 ，*，#，+  ，；，
                    if (textViewTextChangeEvent.count() > 0 && (text.length() > textViewTextChangeEvent.before())) {
                        // Only insertions that lengthen the text are checked, and changeText is
                        // just the inserted slice of count characters from start; typing "9" after
                        // "12" gives start 2, count 1, changeText "9".
                        changeText = text.substring(textViewTextChangeEvent.start(), textViewTextChangeEvent.start() + textViewTextChangeEvent.count());
                        for (int i = 0; i < changeText.length(); i++) {
                            // 如果不是数字 , #，+  ，；，*
                            String item = changeText.substring(i, i + 1);
                            // A character outside digits and * # , ; + is removed with replace,
                            // which deletes every copy of it from both the slice and the full
                            // text; i steps back so the character that moves into the same index
                            // is checked next.
                            if (!"1234567890*#,;+".contains(item)) {
                                changeText = changeText.replace(item, "");
                                text = text.replace(item, "");
                                i -= 1;
                            }
                        }
                        System.out.println("changeText:" + changeText + "andLength:" + changeText.length());

                        // A shorter slice means something was stripped, so the cleaned text is
                        // always written back, capped at 20 characters; pasting "12a" into an
                        // empty field leaves "12", which is set with the cursor at 2.
                        if (changeText.length() < textViewTextChangeEvent.count()) {
                            if (!TextUtils.isEmpty(text) && text.length() > 20) {
                                et_phone.setText(text.substring(0, 20)); //接着赋值
                                et_phone.setSelection(20);
                                ToastUtils.show(ContactsEditActivity.this.getString(R.string.contact_exceed_lenght), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                            } else {
                                et_phone.setText(text); //接着赋值
                                et_phone.setSelection(text.length());
                            }
                        } else {
                            // Nothing was stripped, so the field is rewritten only past 20
                            // characters: 19 digits plus a pasted "55" gives 21, which is trimmed
                            // to the first 20 with a toast.
                            if (!TextUtils.isEmpty(text) && text.length() > 20) {
                                et_phone.setText(text.substring(0, 20)); //接着赋值
                                et_phone.setSelection(20);
                                ToastUtils.show(ContactsEditActivity.this.getString(R.string.contact_exceed_lenght), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                            }
                        }
                    }
                }
            }
        });

        // Tapping the avatar needs the camera and storage permissions before the action sheet with
        // camera and album choices appears.
        iv_headView.setOnClickListener(new View.OnClickListener() {//设置头像
            @Override
            public void onClick(View v) {
                rxPermissions
                        .request(TAKEPHOTO_PERMISSIONS)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean) {
                                    // 权限被允许

                                    new ActionSheetDialog(ContactsEditActivity.this).builder()
                                            .addSheetItem(getResources().getString(R.string.contact_take_photo), getResources().getColor(R.color.color_333333)
                                                    , new ActionSheetDialog.OnSheetItemClickListener() {
                                                        // Camera option: takes a new picture and crops it to
                                                        // a 9:6 ratio, with the result returned through
                                                        // onActivityResult.
                                                        @Override
                                                        public void onClick(int which) {
                                                            // 拍照
                                                            PhotoPicker.builder()
                                                                    .setOpenCamera(true)
                                                                    //图片剪切
                                                                    .setCrop(true)
                                                                    //宽高比例
                                                                    .setCropXY(9, 6)
                                                                    .start(ContactsEditActivity.this);
                                                        }
                                                    }).addSheetItem(getResources().getString(R.string.contact_select_photo), getResources().getColor(R.color.color_333333)
                                            , new ActionSheetDialog.OnSheetItemClickListener() {
                                                // Album option: one picture, no preview and no
                                                // camera tile, cropped to the same 9:6 ratio.
                                                @Override
                                                public void onClick(int which) {
                                                    // 打开相册

                                                    PhotoPicker.builder()
                                                            .setPhotoCount(1)
                                                            //预览图片
                                                            .setPreviewEnabled(false)
                                                            //拍照入口
                                                            .setShowCamera(false)
                                                            //图片剪切
                                                            .setCrop(true)
                                                            //宽高比例
                                                            .setCropXY(9, 6)
                                                            .start(ContactsEditActivity.this);
                                                }
                                            }).setCancelTextColor(ContactsEditActivity.this.getResources().getColor(R.color.color_32A7FE)).show();
                                }
                            }
                        });

            }
        });

        //监听软键盘变化
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            // Pads the bottom of tv_phone_line by the keyboard height and scrolls to the bottom so
            // the form sits above the keyboard. It then re-requests focus on the field named by
            // the focus flags; when no flag is set, nothing is refocused.
            @Override
            public void keyBoardShow(int height) {
                Log.e(TAG, "键盘显示 高度" + height);
                tv_phone_line.setPadding(0, 0, 0, height);

                //将scrollview滚动到底部
                sc_scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                if (etNameFocus) {
                    if (et_name != null) {
                        et_name.setFocusable(true);
                        et_name.setFocusableInTouchMode(true);
                        et_name.requestFocus();
                    }
                } else if (etNoteFocus) {
                    if (et_note != null) {
                        et_note.setFocusable(true);
                        et_note.setFocusableInTouchMode(true);
                        et_note.requestFocus();
                    }
                } else if (etPhoneFocus) {
                    if (et_phone != null) {
                        et_phone.setFocusable(true);
                        et_phone.setFocusableInTouchMode(true);
                        et_phone.requestFocus();
                    }
                }

            }

            // Sets the padding to the height the listener reports for the hidden keyboard.
            @Override
            public void keyBoardHide(int height) {
                Log.e(TAG, "键盘隐藏 高度" + height);
                tv_phone_line.setPadding(0, 0, 0, height);
            }
        });

        //焦点监听
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {//联系人名称
            // hasFocus is not read, so the flags mark the last field whose focus changed, whether
            // it gained or lost focus. The three listeners leave at most one flag true.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etNameFocus = true;
                etNoteFocus = false;
                etPhoneFocus = false;
            }
        });
        et_note.setOnFocusChangeListener(new View.OnFocusChangeListener() {//备注名
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etNameFocus = false;
                etNoteFocus = true;
                etPhoneFocus = false;
            }
        });
        et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {//手机号
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etNameFocus = false;
                etNoteFocus = false;
                etPhoneFocus = true;
            }
        });

    }

    /**
     * Views looked up in initView before initListener wires them.
     */
    private CircleImageView iv_headView;
    private EditText et_name;
    private EditText et_note;
    private EditText et_phone;
    private TextView tv_phone_line;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_confirm;
    private ScrollView sc_scrollView;

    /**
     * 初始化view
     */

    @SuppressLint("CheckResult")
    @Override
    public void initView(Bundle state, View rootView) {

        // When opened from the detail page, the raw extras are re-read here and replace whatever
        // injection put in the fields; missing keys give -1, 0, 0, null and 1.
        isFromContactDatils = getIntent().getBooleanExtra("isFromContactDatils", false);
        if (true == isFromContactDatils) {
            ContactId = getIntent().getLongExtra("ContactId", -1);
            type = getIntent().getIntExtra("type", 0);
            appType = getIntent().getIntExtra("appType", 0);
            phones = getIntent().getStringExtra("phones");   //提前预填的电话号码
            isGoContactsDetail = getIntent().getIntExtra("isGoContactsDetail", 1);
        }

        // Created before initListener runs, since both the save and avatar handlers request
        // permissions through it.
        rxPermissions = new RxPermissions(this);

        iv_headView = findViewById(R.id.iv_headView);
        et_name = findViewById(R.id.et_name);
        et_note = findViewById(R.id.et_note);
        et_phone = findViewById(R.id.et_phone);
        tv_phone_line = findViewById(R.id.tv_phone_line);
        sc_scrollView = findViewById(R.id.sc_scrollView);

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_confirm = findViewById(R.id.tv_confirm);

        // Type 1 starts from an empty entity. Type 2 leaves model null until the stored contact
        // loads, so a save pressed before then stops at the null check in addContact.
        if (1 == type) {
            tv_title.setText(getResources().getString(R.string.contact_new_contact));
            model = new ContactsEntity();
        } else if (2 == type) {
            tv_title.setText(this.getResources().getString(R.string.contact_edit_contact));
        }

        if (2 == type) {      //传入修改联系人
            if (-1 != ContactId) {
                // The database read runs on an IO thread and emits only when an entity with a
                // contact id exists; a missing contact just completes, leaving the form and model
                // empty. bindToLifecycle disposes the chain with the screen, and the result is
                // handled on the main thread.
                Observable.create(new ObservableOnSubscribe<ContactsEntity>() {
                    @Override
                    public void subscribe(ObservableEmitter<ContactsEntity> e) {
                        ContactsEntity entity = ContactsDaoManager.getInstance().getContactForContactId(ContactsEditActivity.this, ContactId);
                        if (entity != null && entity.getContactId() != null) {
                            e.onNext(entity);
                        }
                        e.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ContactsEntity>() {
                    @Override
                    public void accept(ContactsEntity contactsEntity) throws Exception {
                        model = contactsEntity;

                        if (model != null) {
                            //更新界面

                            Bitmap bitmap = ContactsDaoManager.getInstance().getImagesByPhone(ContactsEditActivity.this, model.getPhone());


                            // The avatar is looked up by the stored phone; with no picture, the
                            // default add-contact icon is shown.
                            if (null != bitmap) {
                                iv_headView.setImageBitmap(bitmap);
                            } else {
                                iv_headView.setImageResource(R.drawable.add_contact_head_icon);
                            }

                            // The phone field is filled from number while the avatar lookup used
                            // phone; addContact later writes the edited text to both.
                            et_name.setText(model.getName());
                            et_note.setText(model.getNote());
                            et_phone.setText(model.getNumber());
                        }
                    }
                });
            }
        } else {

            // This prefill runs before initListener subscribes, so it does not pass through the
            // phone filter.
            if (!TextUtils.isEmpty(phones)) {   //如果提前进来有电话号码
                et_phone.setText(phones);
            }
        }
        initListener();
    }

    /**
     * All are false until a field first changes focus, and until then keyBoardShow refocuses
     * nothing.
     */
    private boolean etNameFocus = false;
    private boolean etNoteFocus = false;
    private boolean etPhoneFocus = false;

    /**
     * The last picture decoded in onActivityResult; it stays null until one is picked and is
     * copied into the model only on save.
     */
    private Bitmap bitmap;

    //记录申请的权限
    private final String[] INIT_PERMISSIONS = {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * All three must be granted before the avatar action sheet opens.
     */
    private final String[] TAKEPHOTO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private RxPermissions rxPermissions; // 动态权限申请对象

    /**
     * Shows a loading dialog, validates the form, copies it into model, then inserts or updates.
     * The empty-name return, the null-model return and the type 1 and 2 branches each close the
     * dialog.
     */
    private void addContact() {
        Log.e(TAG, "插入联系人执行");

        DialogManager.get(this, MiniLoadingDialog.class).showLoading("", null);

        // 姓名
        String contactName = et_name.getText().toString().trim();
        // 备注名
        String contactNoteName = et_note.getText().toString().trim();
        //号码
        String phoneNumber = et_phone.getText().toString().trim();


        // Only the name is required; an empty phone or note is saved as an empty string after
        // trimming.
        if ((TextUtils.isEmpty(contactName))) {
            ToastUtils.showFailed("Please enter the contact name");

            DialogManager.destory(this);
            return;
        }

        if (null == model) {
            DialogManager.destory(this);
            return;
        }

        // A picture is attached only if one was picked on this screen; otherwise the entity keeps
        // whatever photo it already carries.
        if (null != bitmap) {
            model.setPhotoBitmap(bitmap);
        }
        model.setName(contactName);
        // The same trimmed text goes into both number and phone.
        model.setNumber(phoneNumber);
        model.setPhone(phoneNumber);
        model.setNote(contactNoteName);

        //1.插入联系人  到通讯录
        if (1 == type) {
            // The dialog closes before the insert, which runs here on the main thread.
            DialogManager.destory(this);
            int insertId = ContactsDaoManager.getInstance().insertConstacts(this, model);
            //新增联系人后跳转到联系人详情页面

            Log.e("aura", "联系人添加返回的新增id=" + insertId);
            // Only 0 opens the detail page, passing the new id as a long ContactId, appType as its
            // type, isFromEdit true and isNonEditable 0; either way the keyboard is hidden and
            // this screen finishes.
            if (0 == isGoContactsDetail) {
                Intent intent = new Intent(ContactsEditActivity.this, ContactsDetailActivity.class);
                intent.putExtra("isFromEdit", true);
                intent.putExtra("ContactId", (long) insertId);
                intent.putExtra("type", appType);
                intent.putExtra("isNonEditable", 0);
                startActivity(intent);
            }

            //隐藏键盘
            hideSoftKeyboard(this);
            this.finish();

        } //2.修改联系人  更新通讯录
        else if (2 == type) {

            //更新数据库
            int result = ContactsDaoManager.getInstance().updateContact(ContactsEditActivity.this, model);
            // A positive count from updateContact counts as success and closes the screen;
            // otherwise the screen stays open with a failure toast so the save can be retried.
            if (result > 0) {
                DialogManager.destory(this);
                //隐藏键盘
                hideSoftKeyboard(this);
                this.finish();
            } else {
                DialogManager.destory(this);
                ToastUtils.showFailed("Failed to update the contact");
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 233 and 666 return a list of picked paths under SELECTED_PHOTOS, and only
        // the first is decoded. try-with-resources closes the stream, and a failed read or decode
        // leaves the avatar as it was.
        if (resultCode == Activity.RESULT_OK && (requestCode == 233 || requestCode == 666)) {

            ArrayList<String> photos = new ArrayList<>();
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null && photos.size() > 0) {
                ContentResolver resolver = ContactsEditActivity.this.getContentResolver();
                try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(photos.get(0))))) {
                    bitmap = BitmapFactory.decodeStream(in);

                    if (null != bitmap) {
                        iv_headView.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Request code 101 carries a single file path under CAMEAR_PATH, which is decoded the same
        // way.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            ContentResolver resolver = ContactsEditActivity.this.getContentResolver();
            try (InputStream in = resolver.openInputStream(Uri.fromFile(new File(data.getStringExtra("CAMEAR_PATH"))))) {
                bitmap = BitmapFactory.decodeStream(in);
                if (null != bitmap) {
                    iv_headView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public int getContentLayout() {
        //ARouter自动化注入
        ARouter.getInstance().inject(this);

        //界面软键盘会自动推动布局（防止界面在软键盘遮挡：Activity常用）
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return R.layout.activity_contacts_edit;
    }

    /**
     * Hides the base title bar; the layout supplies its own back, title and confirm views.
     */
    @Override
    public void setTitleBar(TitleBarView view) {
        view.setStatusBarLightMode(true).setVisibility(View.GONE);
    }

    private ContactsEntity model;
    private boolean isFromContactDatils = false; //是否是从联系人详情页面跳转过来的

    /**
     * Opts this screen in to event-bus delivery, which onEventMainThread depends on.
     */
    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Closes the screen when the string "20028" is posted; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String param) {
        if (param.equals("20028")) {
            finish();
        }
    }


    /**
     * Drops the reference to the picked picture before the base teardown.
     */
    @Override
    protected void onDestroy() {
        bitmap = null;
        super.onDestroy();
    }

    /**
     * 隐藏软件盘
     *
     * @param activity 上下文
     */
    public static void hideSoftKeyboard(Activity activity) {
        // 隐藏软件盘
        View view = activity.getCurrentFocus();
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus; HIDE_NOT_ALWAYS leaves it open if it was forced open.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
}

/*
 * Shows one stored contact (photo, name, number, favorite state and black/white-list buttons) and
 * lets the user edit, favorite, list, delete or call it. The contact id, type and isNonEditable
 * arrive as Intent extras. When isFromEdit is set, they are also saved to the "CONTACTINFO"
 * preferences so onResume can reload them if the page is still empty. initData loads the entity
 * through ContactsDaoManager and derives the favorite and list flags, which the click handlers
 * then flip. Whitelist changes call BlackWhileARouterService directly, while blacklist changes are
 * posted as GenEvent codes and the page is updated later by String events arriving in
 * onEventMainThread.
 */
package com.bravolin.contacts.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.widget.ActionSheetDialog;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.interfere.BlackWhileARouterService;
import com.bravolin.businesslib.interfere.CalloutARouterService;
import com.bravolin.businesslib.model.BlackWhileEntity;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.contacts.R;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p/>
 * 联系人页面
 */

@Route(path = "/Contacts/ContactsDetailActivity")
public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener{
    TitleBarView tv_titleBar;
    ImageView iv_headView,iv_addFavoriteView,iv_phone;
    TextView tv_name,tv_phone,tv_black,tv_white,tv_delect;

    /**
     * Boxed so initData can test it for null; -1 marks no contact and skips the database lookup.
     */
    @Autowired
    Long ContactId = -1L;
    /**
     * In initData, 1 shows the black/white-list buttons according to the stored list state, 2
     * hides both, and any other value leaves their visibility as laid out. The title bar edit
     * action also forwards it as appType.
     */
    @Autowired
    int type = 0;
    /**
     * Any nonzero value makes every click handler in onClick and the title bar edit action do
     * nothing.
     */
    @Autowired
    int isNonEditable = 0;  //0:可编辑 1：不可编辑

    /**
     * Assigned only by initData, and only when ContactId is a real id; until then every view keeps
     * its layout default.
     */
    private ContactsEntity model;
    /**
     * Looked up once in initView. When it is null, both list buttons are hidden for type 1 and the
     * black/white-list handlers do nothing.
     */
    private BlackWhileARouterService aRouterService;

    /**
     * These three flags mirror what the views show: initData sets them from storage, and click
     * handlers and EventBus replies update them, so each tap chooses between add and remove.
     */
    private boolean isFavorites = false;
    private boolean isBlackList = false;
    private boolean isWhiteList = false;
    private ActionSheetDialog sheetDialog;//联系人删除弹框
    private final String[] CALL_PERMISSIONS = new String[]{Manifest.permission.CALL_PHONE};
    private RxPermissions rxPermissions;
    private boolean isFromEdit = false; //是否新建联系人跳转
    /**
     * Set only after a successful delete, so onStop knows to show the success toast.
     */
    private boolean deleteContact = false;

    @Override
    public int getContentLayout() {
        // Runs the generated injector before the layout is returned, so the @Autowired fields
        // already hold the Intent extras when initView reads them.
        ARouter.getInstance().inject(this);
        return R.layout.activity_contacts_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        isFromEdit = getIntent().getBooleanExtra("isFromEdit",false);

        // After contact creation, the extras are reread with type defaulting to 1 rather than the
        // injected 0. They are then persisted so onResume can restore them.
        if(true == isFromEdit){
            ContactId = getIntent().getLongExtra("ContactId",-1L);
            type = getIntent().getIntExtra("type",1);
            isNonEditable = getIntent().getIntExtra("isNonEditable",0);

            SharedPreferences image = getSharedPreferences("CONTACTINFO", MODE_PRIVATE);
            SharedPreferences.Editor edit = image.edit();
            edit.putBoolean("isFromEdit", isFromEdit);
            edit.putLong("ContactId", ContactId);
            edit.putInt("type", type);
            edit.putInt("isNonEditable", isNonEditable);
            // commit writes synchronously, so the values are stored before this method returns and
            // any later onResume can read them.
            edit.commit();
        }


        rxPermissions = new RxPermissions(this);

        tv_titleBar = findViewById(R.id.titleBar_headFastLib);

        iv_headView = findViewById(R.id.iv_headView);
        tv_name = findViewById(R.id.tv_name);
        iv_addFavoriteView = findViewById(R.id.iv_addFavoriteView);
        tv_phone = findViewById(R.id.tv_phone);
        iv_phone = findViewById(R.id.iv_phone);

        tv_black = findViewById(R.id.tv_black);
        tv_white = findViewById(R.id.tv_white);
        tv_delect = findViewById(R.id.tv_delect);

        tv_titleBar.setRightVisible(true);
        tv_titleBar.setRightText(getResources().getString(R.string.contact_edit));
        tv_titleBar.setRightTextColor(getResources().getColor(R.color.c11));
        tv_titleBar.setRightTextSize(16);

        tv_titleBar.setLeftVisible(true);
        tv_titleBar.setLeftTextDrawable(R.drawable.renturn_icon_bg);
        tv_titleBar.setStatusBarLightMode(false);

        // Must be fetched before initData below, which reads it to decide black/white-list button
        // visibility.
        aRouterService = ARouter.getInstance().navigation(BlackWhileARouterService.class);

        initLinstener();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty phone field means no contact was shown yet. The arguments saved by a
        // create-then-open launch are restored, but only if that flag was stored as true, and the
        // load is retried. Otherwise initData runs again with the current fields.
        if(TextUtils.isEmpty(tv_phone.getText())){
            SharedPreferences pref = getSharedPreferences("CONTACTINFO", MODE_PRIVATE);
            isFromEdit = pref.getBoolean("isFromEdit",false);
            if(true == isFromEdit){
                ContactId = pref.getLong("ContactId",-1L);
                type = pref.getInt("type",1);
                isNonEditable = pref.getInt("isNonEditable",0);
            }

            initData();
        }
    }

    private void initLinstener(){
        tv_titleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Editing opens only when the page is editable and a contact with a ContactId
                    // is loaded. The edit screen receives type 2, and this page's own type moves
                    // to appType.
                    if(isNonEditable == 0 && model != null && model.getContactId() != null){
                        startActivity(new Intent(ContactsDetailActivity.this, ContactsEditActivity.class)
                                .putExtra("ContactId",(long)model.getContactId())
                                .putExtra("type",2)
                                .putExtra("appType",type)
                                .putExtra("isFromContactDatils",true));
                    }

            }
        });

        tv_titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_addFavoriteView.setOnClickListener(this);
        tv_black.setOnClickListener(this);
        tv_white.setOnClickListener(this);
        tv_delect.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
    }


    private void initData(){
        // For the -1 sentinel or null, no lookup happens and model keeps whatever it held, so
        // nothing below runs on a fresh page.
        if(ContactId != null && -1 != ContactId){
            model = ContactsDaoManager.getInstance().getContactForContactId(this,ContactId);
        }

        if (model != null) {

            // The photo is fetched by ContactId. A null bitmap falls back to the default head icon
            // rather than leaving the previous image.
            Bitmap imagesByPhone = ContactsDaoManager.getInstance().getImagesByPhone(this, ContactId);

            if(imagesByPhone != null){
                ImageUtils.getInstance().setImageCircle(this, imagesByPhone, iv_headView);
            }
            else{
                iv_headView.setImageResource(R.drawable.contact_head_icon);
            }

            tv_name.setText(model.getName());
            tv_phone.setText(model.getNumber());

            // Favorite status is checked by the entity's ContactId. An entity without one is shown
            // as not favorite without querying.
            if(model.getContactId() != null){
                if(ContactsDaoManager.getInstance().isKeepedContactsForContactId(this,model.getContactId())){
                    iv_addFavoriteView.setImageResource(R.drawable.favorites_yes_icon);
                    isFavorites = true;
                }
                else{
                    iv_addFavoriteView.setImageResource(R.drawable.favorites_no_icon);
                    isFavorites = false;
                }
            }
            else{
                iv_addFavoriteView.setImageResource(R.drawable.favorites_no_icon);
                isFavorites = false;
            }

            // For type 1, a number in neither list shows both buttons with their layout text. List
            // type 1 offers removal from the blacklist and hides the white button, and list type 2
            // is the reverse. Any other stored type hides both buttons.
            if (1 == type) {
                if (aRouterService != null) {
                    if (!aRouterService.isBlackWhileForNum(model.getPhone())){
                        tv_black.setVisibility(View.VISIBLE);
                        tv_white.setVisibility(View.VISIBLE);
                    }
                    else if(1 == aRouterService.getBlackWhileTypeForNum(model.getPhone())){
                        tv_black.setVisibility(View.VISIBLE);
                        tv_black.setText(getResources().getString(R.string.contact_del_to_blacklist));
                        tv_white.setVisibility(View.GONE);
                        isBlackList = true;
                        isWhiteList = false;
                    }
                    else if(2 == aRouterService.getBlackWhileTypeForNum(model.getPhone())){
                          tv_white.setVisibility(View.VISIBLE);
                          tv_white.setText(getResources().getString(R.string.contact_del_to_whitelist));
                          tv_black.setVisibility(View.GONE);
                          isBlackList = false;
                          isWhiteList = true;
                    }
                    else{
                        tv_black.setVisibility(View.GONE);
                        tv_white.setVisibility(View.GONE);
                    }
                } else {
                    tv_black.setVisibility(View.GONE);
                    tv_white.setVisibility(View.GONE);
                }
            }
            else if(2 == type){
                tv_black.setVisibility(View.GONE);
                tv_white.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Every action is ignored unless isNonEditable is 0. The call button also waits for the
        // asynchronous RxPermissions result and dials only if CALL_PHONE is granted.
        int viewId = view.getId();
        if(viewId == R.id.iv_addFavoriteView){
            if(isNonEditable == 0){
                onClickFavoriteView();
            }
        }
        else if(viewId == R.id.tv_black){
            if(isNonEditable == 0){
                onClickBlack();
            }
        }
        else if(viewId == R.id.tv_white){
            if(isNonEditable == 0){
                onClickWhite();
            }
        }
        else if(viewId == R.id.tv_delect){
            if(isNonEditable == 0){
                onClickDelete();
            }
        }
        else if(viewId == R.id.iv_phone) {
            if(isNonEditable == 0) {
                rxPermissions.request(CALL_PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            onClickCallPhone();
                        }
                    }
                });
            }
        }
    }

    //添加或移除收藏夹
    public void onClickFavoriteView(){
        // Toggles on the cached flag and swaps the icon at once, without rereading storage to
        // confirm the add or remove.
        if(true == isFavorites){
            ContactsDaoManager.getInstance().removeKeepedContacts(this,model.getId());

            isFavorites = false;
            iv_addFavoriteView.setImageResource(R.drawable.favorites_no_icon);
        }
        else{
            ContactsDaoManager.getInstance().addKeepedContacts(this, model.getId());

            isFavorites = true;
            iv_addFavoriteView.setImageResource(R.drawable.favorites_yes_icon);
        }
    }

    //添加或移除黑名单
    public void onClickBlack(){
        // Neither branch changes flags or views here. The request is posted as a GenEvent, and
        // this page only changes when a matching String event reaches onEventMainThread.
        if(isBlackList){
            GenEvent e = new GenEvent(Integer.parseInt("20059"));
            e.setParam(model.getPhone());
            EventBus.getDefault().post(e);
        }
        else{
            if (aRouterService != null) {
                // An empty number or one longer than 20 characters is rejected with a toast before
                // any event is posted; for example, a 21-character number stops at the length
                // check.
                if(TextUtils.isEmpty(model.getPhone()) ){
                    ToastUtils.showFailed("Phone number is empty");
                    return;
                }
                
                if(model.getPhone().length()> 20) {
                    ToastUtils.showFailed("Phone number can't exceed 20 digits.");
                    return;
                }
                
                GenEvent e = new GenEvent(Integer.parseInt("200560"));
                e.setParam(model.getNumber());
                EventBus.getDefault().post(e);
            }
        }
    }

    //添加或移除白名单
    public void onClickWhite(){
        // Removal targets list type 2. A count above zero means rows were deleted, so both add
        // buttons come back and both flags reset; zero only shows the failure toast.
        if(isWhiteList){
            if (aRouterService != null) {
                if(aRouterService.delBlackWhileForNumType(model.getPhone(),2) > 0){
                    ToastUtils.showSuccess(getResources().getString(R.string.contact_remove_successfuly));
                    tv_black.setVisibility(View.VISIBLE);
                    tv_black.setText(getResources().getString(R.string.contact_add_to_blacklist));
                    tv_white.setVisibility(View.VISIBLE);
                    tv_white.setText(getResources().getString(R.string.contact_add_to_whitelist));
                    isBlackList = false;
                    isWhiteList = false;
                }
                else{
                    ToastUtils.showFailed(getResources().getString(R.string.contact_remove_failed));
                }
            }
        }
        else{
            if (aRouterService != null) {

                // Same rejection rules as onClickBlack: empty numbers or numbers longer than 20
                // characters get a toast and nothing is stored.
                if(TextUtils.isEmpty(model.getPhone()) ){
                    ToastUtils.showFailed("Phone number is empty");
                    return;
                }

                if(model.getPhone().length()> 20) {
                    ToastUtils.showFailed("Phone number can't exceed 20 digits.");
                    return;
                }
                
                BlackWhileEntity en = new BlackWhileEntity();
                en.setName(model.getName());
                en.setNumber(model.getNumber());
                // The stored phone keeps only digits, so "(012) 345-6789" becomes "0123456789",
                // while the number as entered is kept for display.
                en.setPhone(model.getNumber().replaceAll("[^0-9]", ""));
                en.setAddDate(System.currentTimeMillis());
                en.setAddTime(TimeFormatter.getCurrentTime());
                en.setType(2);

                // A result above zero means the entry was added. The page then offers removal from
                // the whitelist and hides the black button, matching what initData would show for
                // list type 2.
                if (aRouterService.addBlackWhileList(en) > 0) {
                    ToastUtils.showSuccess(getResources().getString(R.string.contact_add_successfuly));
                    tv_white.setVisibility(View.VISIBLE);
                    tv_white.setText(getResources().getString(R.string.contact_del_to_whitelist));
                    tv_black.setVisibility(View.GONE);
                    isWhiteList= true;
                    isBlackList = false;
                }
                else {
                    ToastUtils.showFailed(getResources().getString(R.string.contact_add_failed));
                }
            }
        }
    }

    //删除联系人
    public void onClickDelete(){
        // On confirmation, the contact is deleted by its row id. Success posts the String "20002"
        // to EventBus, flags the toast for onStop and closes the page; failure keeps the page open
        // with a toast.
        sheetDialog = new ActionSheetDialog(this).builder()
                .addSheetItem(getResources().getString(R.string.contact_delete_contact), getResources().getColor(R.color.color_ff0000), new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if(ContactsDaoManager.getInstance().deleteContact(ContactsDetailActivity.this,model.getId()) > 0){
                            deleteContact = true;
                            EventBus.getDefault().post("20002");
                            finish();
                        }
                        else{
                            ToastUtils.showFailed(getResources().getString(R.string.contact_delete_failed));
                        }
                    }
                });

        sheetDialog.show();
    }

    public void onClickCallPhone(){
        CalloutARouterService aRouterCallOutService = ARouter.getInstance().navigation(CalloutARouterService.class);
        // Dials the number currently shown in tv_phone rather than rereading model. Nothing
        // happens if the call-out service is missing or the field is empty.
        if (aRouterCallOutService != null && !TextUtils.isEmpty(tv_phone.getText().toString())) {
            aRouterCallOutService.callout(ContactsDetailActivity.this, tv_phone.getText().toString(), 0);
        }
    }


    //去除黑白名单，通过eventbus方式更新UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        // Delivered on the main thread so views can be changed directly. "20003" reloads the
        // contact and "20028" closes the page. The other codes either reset or set the
        // black/white-list buttons and flags, or only show a failure toast; unknown strings are
        // ignored.
        if (msg.equals("20003")) {
            initData();
        }
        else if(msg.equals("20028")){
            finish();
        }
        else if (msg.equals("20058")) {
            ToastUtils.showSuccess(getResources().getString(R.string.contact_remove_successfuly));
            tv_black.setVisibility(View.VISIBLE);
            tv_black.setText(getResources().getString(R.string.contact_add_to_blacklist));
            tv_white.setVisibility(View.VISIBLE);
            tv_white.setText(getResources().getString(R.string.contact_add_to_whitelist));
            isBlackList = false;
            isWhiteList = false;
        } else if (msg.equals("200562")) {
            ToastUtils.showFailed(getResources().getString(R.string.contact_remove_failed));
        } else if (msg.equals("20057")) {
            // Mirrors initData's list-type-1 state: only the black button remains, now offering
            // removal.
            ToastUtils.showSuccess(getResources().getString(R.string.contact_add_successfuly));
            tv_black.setVisibility(View.VISIBLE);
            tv_black.setText(getResources().getString(R.string.contact_del_to_blacklist));
            tv_white.setVisibility(View.GONE);
            isBlackList = true;
            isWhiteList = false;
        } else if (msg.equals("200561")) {
            ToastUtils.showFailed(getResources().getString(R.string.contact_add_failed));
        }
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The toast is shown here, after finish() has started closing the page. Clearing the flag
        // stops it from appearing again on a later stop.
        if(deleteContact){
            ToastUtils.showSuccess(getResources().getString(R.string.contact_delete_successfuly));
            deleteContact = false;
        }
    }
}

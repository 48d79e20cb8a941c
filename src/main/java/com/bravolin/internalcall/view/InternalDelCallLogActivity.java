/*
 * Shows the stored internal call log between the signed-in user and one other user, and lets the
 * user pick entries and delete them. initView resolves both users, builds the list and starts a
 * background query whose result fills listData. Taps on items (matchingData) and on the select-all
 * control (selectAllCallLog) keep three things in step: each entry's isSelected flag, the
 * selectListData list and the isAllSelect/isCanDelete flags that drive the header and delete
 * button. delCallLog removes the chosen entries from storage and from the list, resets that state,
 * and closes the screen once nothing is left.
 */
package com.bravolin.internalcall.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.adapter.InnerDelCallLogAdapter;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's own layout supplies the name, cancel, select-all and delete controls, which is why
 * setTitleBar hides the base title bar.
 */
public class InternalDelCallLogActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent extra holding the other user's id; it is read as an int, so a missing extra becomes 0
     * and is looked up like any other id.
     */
    public static final String USER_UUID = "user_uuid";
    /**
     * mode :  是否可以删除日志
     */
    private boolean isCanDelete = false;
    /**
     * mode :  是否全选
     */
    private boolean isAllSelect = false;
    /**
     * mode : 当前使用用户
     */
    private UserEntity mMyUserEntity = null;
    /**
     * mode : 通联人
     */
    private UserEntity mCallerUserEntity = null;
    /**
     * mode : 通话数据源
     */
    private List<InnerCallLog> listData = new ArrayList<>();
    /**
     * mode : 已选中的通话数据
     */
    private List<InnerCallLog> selectListData = new ArrayList<>();


    /**
     * mode : 全选控按钮
     */
    private LinearLayout ll_selectAll;
    /**
     * The icon and label are swapped together between the selected icon with the cancel text and
     * the unselected icon with the select-all text whenever isAllSelect changes.
     */
    private ImageView iv_selectAll;
    private TextView tv_selectAll;

    /**
     * mode : 取消按钮
     */
    private TextView tv_cancel;

    /**
     * mode : 名字
     */
    private TextView tv_name;

    /**
     * mode : 删除按钮
     */
    private TextView tv_del;

    /**
     * mode : 用户状态
     */
    private TextView mUserStatus;
    /**
     * mode : 通话日志列表
     */
    private RecyclerView mCallLogRecyView;
    /**
     * Receives listData again through setCallLogs after every change, and reports item taps
     * through setItemSelectClick with the tapped InnerCallLog as the view tag.
     */
    private InnerDelCallLogAdapter mRecyAdapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_internal_del_call_log;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        int mCallerUserId = getIntent().getIntExtra(USER_UUID, 0);
        // A null result closes the screen and returns before any view is bound, so nothing below
        // may assume mCallerUserEntity is null.
        mCallerUserEntity = GenInnerUsersModel.getInstance().getInfo(mCallerUserId);
        if (mCallerUserEntity == null) {
            finish();
            return;
        }
        //当前用户
        SignArouterService signArouterService = ARouter.getInstance().navigation(SignArouterService.class);
        // Without the service mMyUserEntity stays null; the adapter then gets id 0 and no own
        // photo, and no call log is queried, so the list stays empty.
        if (signArouterService != null) {
            mMyUserEntity = signArouterService.getUserEntity();
        }

        ll_selectAll = findViewById(R.id.ll_selectAll);
        iv_selectAll = findViewById(R.id.iv_selectAll);
        tv_selectAll = findViewById(R.id.tv_selectAll);
        mUserStatus = findViewById(R.id.tv_inner_call_log_status);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_name = findViewById(R.id.tv_name);
        tv_del = findViewById(R.id.tv_del);
        mCallLogRecyView = findViewById(R.id.recy_view_inner_user);
        mCallLogRecyView.setLayoutManager(new LinearLayoutManager(this));
        mRecyAdapter = new InnerDelCallLogAdapter(this,
                mMyUserEntity != null ? mMyUserEntity.getUserId() : 0,
                mCallerUserEntity.getPhoto(),
                mMyUserEntity != null ? mMyUserEntity.getPhoto() : null);
        mCallLogRecyView.setAdapter(mRecyAdapter);
        mCallLogRecyView.scrollToPosition(mRecyAdapter.getItemCount() - 1);
        tv_name.setText(mCallerUserEntity.getUsername());
        // Must run after the findViewById calls and the adapter creation above, because it
        // attaches listeners to those objects.
        setListener();
        if (mMyUserEntity != null)
            getCallLog(mMyUserEntity.getUserId(), mCallerUserEntity.getUserId());
        // Runs once from initView, so the status shown is the caller's state at the time the
        // screen opened.
        setUserStatus();
    }

    private void setListener() {
        ll_selectAll.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_del.setOnClickListener(this);

        mRecyAdapter.setItemSelectClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is expected to put the row's InnerCallLog in the tag; a view without
                // one is ignored.
                InnerCallLog callLog = (InnerCallLog) v.getTag();
                if (callLog != null) {
                    matchingData(callLog);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_selectAll) {
            //全选以及取消
            if (!isAllSelect) {
                isAllSelect = true;
                iv_selectAll.setImageResource(R.mipmap.ic_selected);
                tv_selectAll.setText(getResources().getString(R.string.cancel_log_out));
            } else {
                isAllSelect = false;
                iv_selectAll.setImageResource(R.mipmap.ic_unselected);
                tv_selectAll.setText(getResources().getString(R.string.inner_selectAll_call_log));
            }

            selectAllCallLog();

        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_del) {
            //删除已选中的日志
            if (isCanDelete) {
                // isCanDelete is only true while at least one entry is selected, so a tap with
                // nothing chosen does nothing.
                delCallLog();
            }
        }
    }

    @SuppressLint("CheckResult")
    private void getCallLog(final int fromUuid, final int toUuid) {
        //6.0以上权限检查
        if (Build.VERSION.SDK_INT > 23) {
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) when a permission is held; if
            // either storage permission is missing on API levels above 23, the load is skipped
            // silently and the list stays empty.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                return;
            }
        }
        Observable.create(new ObservableOnSubscribe<List<InnerCallLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<InnerCallLog>> emitter) throws Exception {
                // Emits exactly one list and never completes; the query runs on the io scheduler
                // and the result is handled on the main thread.
                emitter.onNext(InnerCallLogDaoManager.getInstance().getCallLogs(fromUuid, toUuid));
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<List<InnerCallLog>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<InnerCallLog>>() {
                    @Override
                    public void accept(List<InnerCallLog> callLogs) throws Exception {
                        // A null or empty result leaves the current list untouched rather than
                        // clearing it.
                        if (callLogs != null && callLogs.size() > 0) {
                            listData.clear();
                            listData.addAll(callLogs);
                            if (listData != null && listData.size() > 0) {
                                mRecyAdapter.setCallLogs(listData);
                                // Scrolls to the last index; for example, with 5 logs it scrolls
                                // to position 4.
                                mCallLogRecyView.smoothScrollToPosition(listData.size() - 1);
                                mRecyAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void delCallLog() {
        // Only entries whose isSelected flag is true are deleted from storage, even though every
        // entry in selectListData is removed from the shown list below.
        for (int i = 0; i < selectListData.size(); i++) {
            if (selectListData.get(i).getIsSelected())
                InnerCallLogDaoManager.getInstance().delCallLog(selectListData.get(i));
        }

        if (selectListData != null && selectListData.size() > 0) {
            for (int i = 0; i < selectListData.size(); i++) {
                // List.remove relies on InnerCallLog.equals, so this takes out the matching entry
                // even when selectListData holds a different instance.
                listData.remove(selectListData.get(i));
            }
        }

        selectListData.clear();

        mRecyAdapter.setCallLogs(listData);
        mRecyAdapter.notifyDataSetChanged();

        // After a delete nothing is selected any more, so the delete gate, the select-all flag,
        // its icon and label, and the delete button color all go back to their initial state.
        isCanDelete = false;
        isAllSelect = false;
        iv_selectAll.setImageResource(R.mipmap.ic_unselected);
        tv_selectAll.setText(getResources().getString(R.string.inner_selectAll_call_log));
        tv_del.setTextColor(getResources().getColor(R.color.inner_call_log_item_time_color));

        //如果已无数据，直接退出
        if (listData == null || listData.size() == 0) {
            // Deleting the last remaining entries closes the screen instead of showing an empty
            // list.
            finish();
        }
    }

    private void selectAllCallLog() {
        //全选
        if (isAllSelect) {
            // On an empty list nothing changes, so the header can show the selected state while
            // delete stays disabled.
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    listData.get(i).setIsSelected(true);
                }
                selectListData.clear();
                // selectListData is refilled from listData rather than appended to, so entries
                // that were tapped earlier are not duplicated.
                selectListData.addAll(listData);
                mRecyAdapter.setCallLogs(listData);
                mRecyAdapter.notifyDataSetChanged();
                isCanDelete = true;
                tv_del.setTextColor(getResources().getColor(R.color.inner_call_log_title_color));
            }
        } else {
            //取消全选
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    listData.get(i).setIsSelected(false);
                }
                selectListData.clear();
                mRecyAdapter.setCallLogs(listData);
                mRecyAdapter.notifyDataSetChanged();
                isCanDelete = false;
                tv_del.setTextColor(getResources().getColor(R.color.inner_call_log_item_time_color));
            }
        }
    }

    private void matchingData(InnerCallLog callLog) {
        if (callLog != null) {
            // Cleared here and recomputed by the scan at the end, so it ends up true exactly when
            // some entry is still selected.
            isCanDelete = false;
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    // Matches on id rather than on reference, so the tag object only needs the
                    // same id as the list entry.
                    if (callLog.getId() == listData.get(i).getId()) {
                        boolean isSelect = listData.get(i).getIsSelected();
                        //已选中，没选中
                        if (isSelect) {
                            if (selectListData != null && selectListData.size() > 0) {
                                // The tag object itself is what gets added and removed, so removal
                                // depends on InnerCallLog.equals matching what was added.
                                if (selectListData.contains(callLog)) {
                                    selectListData.remove(callLog);
                                }
                            }
                        } else {
                            selectListData.add(callLog);
                        }
                        listData.get(i).setIsSelected(!isSelect);
                        mRecyAdapter.setCallLogs(listData);
                        mRecyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        //所有item选择，全选以及反选
        if (selectListData.size() != listData.size()) {
            isAllSelect = false;
            iv_selectAll.setImageResource(R.mipmap.ic_unselected);
            tv_selectAll.setText(getResources().getString(R.string.inner_selectAll_call_log));
        } else {
            isAllSelect = true;
            iv_selectAll.setImageResource(R.mipmap.ic_selected);
            tv_selectAll.setText(getResources().getString(R.string.cancel_log_out));
        }

        //判断是否可以删除
        for (InnerCallLog data : listData) {
            // Stops at the first selected entry; if the loop finds none, the block below sets the
            // disabled color.
            if (data.getIsSelected()) {
                isCanDelete = true;
                tv_del.setTextColor(getResources().getColor(R.color.inner_call_log_title_color));
                break;
            }
        }
        if (!isCanDelete) {
            tv_del.setTextColor(getResources().getColor(R.color.inner_call_log_item_time_color));
        }
    }


    private void setUserStatus() {
        //用户状态
        if (mCallerUserEntity != null) {
            // An account type of 2 hides the status line completely; any other type shows a state
            // based on the login status.
            if (2 == mCallerUserEntity.getAccType()) {
                mUserStatus.setVisibility(View.GONE);
                mUserStatus.setText("");
            } else {
                if (mCallerUserEntity.getLogStatus() == 0) {
                    //未登录
                    mUserStatus.setVisibility(View.VISIBLE);
                    mUserStatus.setText(R.string.user_status_offline);
                } else if (1 == mCallerUserEntity.getLogStatus()) {
                    // Call status values other than 0, 1, 2 and 4 fall back to the online label.
                    if (mCallerUserEntity.getCallStatus() == 0) {
                        //空闲态
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.user_status_online);
                    } else if (mCallerUserEntity.getCallStatus() == 1) {
                        //内部通话中
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.internal_calling);
                    } else if (mCallerUserEntity.getCallStatus() == 2) {
                        //外部通话中
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.external_calling);
                    } else if (mCallerUserEntity.getCallStatus() == 4) {
                        //平板端繁忙中
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.tablet_is_busy);
                    } else {
                        //显示默认空闲态
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.user_status_online);
                    }
                } else if (2 == mCallerUserEntity.getLogStatus()) {
                    //已注销
                    mUserStatus.setVisibility(View.VISIBLE);
                    // A login status other than 0, 1 or 2 leaves the status view in its layout
                    // state.
                    mUserStatus.setText(R.string.user_status_logout);
                }
            }
        }
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // Hides the base title bar; the status bar is set to light mode before it is hidden.
        titleBarView.setStatusBarLightMode(true)
                .setVisibility(View.GONE);
    }
}

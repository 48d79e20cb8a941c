/*
 * Base fragment that inflates the subclass layout in onCreateView and runs its hooks. It tracks
 * visibility through hidden changes and the user-visible hint, and forces a visible call on
 * creation when the fragment is alone in its manager. onVisibleChanged is the common path. When
 * the fragment becomes visible before its view exists, it retries on a timer until onCreateView
 * sets mIsViewLoaded, and then lazyLoad clears the first-show flag. Launch helpers build intents
 * from the attached activity.
 */
package com.bravolin.base.library.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravolin.base.library.i.IBaseView;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础的fragment
 */
public abstract class BaseFragment extends RxFragment implements IBaseView {

    protected final String TAG = this.getClass().getSimpleName();
    protected View mContentView;
    protected Activity mContext;
    /**
     * Set by the first onVisibleChanged call; onCreateView forces a visible call only while it is
     * false.
     */
    protected boolean mIsVisibleChanged = false;//是否已经调用 onVisibleChanged
    /**
     * 是否是第一次显示
     */
    protected boolean mIsFirstShow;
    /**
     * view视图是否加载完毕
     */
    protected boolean mIsViewLoaded;

    /**
     * 是否是单fragment界面
     */
    protected boolean isSingleFragment() {
        // Counts every fragment in this fragment's manager; 0 or 1 counts as single, so two
        // fragments in the same manager both read false.
        int count = 0;
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getFragments() != null) {
            count = fm.getFragments().size();
        }
        LoggerManager.i(TAG, TAG + ";FragmentManager承载Fragment数量:" + count);
        return count <= 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Context must be an Activity. mContext stays null until attach, so the short launch
        // helpers return without launching before then.
        this.mContext = (Activity) context;
        // Each attach resets first-show, so a reattached fragment counts as shown for the first
        // time again.
        this.mIsFirstShow = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment manager.
        mContentView = inflater.inflate(this.getContentLayout(), container, false);
        mIsViewLoaded = true;
        // The isRegistered check stops a second register when the view is recreated while the
        // fragment instance lives on; unregister happens only in onDestroy.
        if (isEventBusEnable() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        beforeInitView();
        initView(savedInstanceState, mContentView);
        initListener();
        initReceiver();
        //单Fragment页面时主动触发可见回调
        if (isSingleFragment() && !mIsVisibleChanged && (getUserVisibleHint() || isVisible() || !isHidden())) {
            // A lone fragment gets no hint or hidden change from a pager or transaction, so it
            // reports visible once here. Example: a fragment alone in its activity and not hidden
            // leads to onVisibleChanged(true).
            onVisibleChanged(true);
        }
        LoggerManager.i(TAG, TAG + ";mIsVisibleChanged:" + mIsVisibleChanged + ";getUserVisibleHint:" + getUserVisibleHint() + ";isHidden:" + isHidden() + ";isVisible:" + isVisible());
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        // mIsViewLoaded is not reset here, so it still reads true after the view is destroyed.
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown maps to visible and hidden to not visible.
        this.onVisibleChanged(!hidden);
    }

    /**
     * 在ViewPager+Fragment中Fragment是否可见的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, which is why onVisibleChanged handles a view
        // that is not loaded yet.
        this.onVisibleChanged(isVisibleToUser);
    }

    protected void onVisibleChanged(boolean isVisibleToUser) {
        LoggerManager.i(TAG, "isVisibleToUser:" + isVisibleToUser);
        this.mIsVisibleChanged = true;
        if (isVisibleToUser) {//可见 处理懒加载
            if (!this.mIsViewLoaded) {//view视图未加载完成需要延迟加载部分数据
                // Repeats the same call after a timer of 10 until mIsViewLoaded is true; it is
                // bound to DESTROY, so retries stop with the fragment. A call with false does
                // nothing beyond setting mIsVisibleChanged.
                RxJavaManager.getInstance().setTimer(10).compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new BaseObserver<Long>() {
                    @Override
                    public void onSuccess(Long data) {
                        onVisibleChanged(isVisibleToUser);
                    }
                });
            } else {
                lazyLoad();
            }
        }
    }

    /**
     * 懒加载，只在第一次显示时处理
     */
    private void lazyLoad() {
        // Only clears mIsFirstShow, so later visible calls find it false and change nothing here.
        if (mIsFirstShow && mIsViewLoaded) {
            //标记已经显示过
            mIsFirstShow = false;
        }
    }

    /**
     * 启动Activity，finish为true时清空原有任务栈
     */
    public void startActivity(Context context, Class<? extends Activity> clazz, Bundle bundle, boolean finish) {
        if (context == null) return;
        Intent intent = new Intent(context, clazz);
        // finish true clears the task and starts the target as its root; NEW_TASK is always set.
        intent.setFlags(finish ? Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void startActivity(Context context, Class<? extends Activity> clazz, boolean finish) {
        this.startActivity(context, clazz, null, finish);
    }

    public void startActivity(Context context, Class<? extends Activity> clazz, Bundle bundle) {
        // Unlike the activity helpers, overloads without finish pass false here, so the existing
        // task is kept.
        this.startActivity(context, clazz, bundle, false);
    }

    public void startActivity(Context context, Class<? extends Activity> clazz) {
        this.startActivity(context, clazz, null);
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle, boolean finish) {
        this.startActivity(this.mContext, clazz, bundle, finish);
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        this.startActivity(clazz, bundle, false);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        this.startActivity(clazz, null);
    }

    public void startActivityForResult(Context context, Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        if (context == null) return;
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Goes through the fragment's startActivityForResult, so the result returns to this
        // fragment; the context only builds the intent.
        this.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Context context, Class<? extends Activity> clazz, int requestCode) {
        this.startActivityForResult(context, clazz, null, requestCode);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        this.startActivityForResult(this.mContext, clazz, bundle, requestCode);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, int requestCode) {
        this.startActivityForResult(clazz, null, requestCode);
    }

    @Override
    public void beforeInitView() {

    }

    @Override
    public boolean isEventBusEnable() {
        // Return true to register in onCreateView and unregister in onDestroy.
        return false;
    }

    protected void initListener() {

    }

    protected void initReceiver() {

    }

}

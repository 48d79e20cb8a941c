/*
 * Base dialog that keeps its host activity. Through the two-argument constructors it calls the
 * subclass's initUI, initAnim and initListener hooks, in that order, during construction. Its show
 * override makes the window unfocusable while it copies the activity's system UI visibility and
 * shows, then clears the flag. showOnly first asks DialogManager to dismiss the activity's
 * dialogs.
 */
package com.bravolin.base.library.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.util.DensityUtils;

/**
 * 对话框基类
 */
public abstract class BaseDialog extends Dialog {
    protected Activity activity;
    protected int screenWidthPixels;
    protected int screenHeightPixels;

    /**
     * This constructor runs none of the init hooks and leaves the screen sizes at 0.
     */
    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public BaseDialog(Activity context, int theme) {
        // Delegates to the Context constructor, so initUI and the other hooks run before the
        // screen sizes below are set and read 0 inside those hooks.
        this((Context) context, theme);
        this.activity = context;
        this.screenWidthPixels = DensityUtils.getScreenWidth(context);
        this.screenHeightPixels = DensityUtils.getScreenHeight(context);
    }

    /**
     * 对象构造方法
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity; any other context throws ClassCastException here.
        this.activity = (Activity) context;
        this.initUI(context);
        this.initAnim(context);
        this.initListener(context);
    }

    /**
     * 关闭对象
     */
    public void finish() {
        // Finishes the host activity, not this dialog.
        this.activity.finish();
    }

    /**
     * 抽象方法 构造视图
     */
    protected abstract void initUI(Context context);

    /**
     * 方法 构造动画
     */
    protected void initAnim(Context context) {
    }


    /**
     * 方法 构造侦听
     */
    protected void initListener(Context context) {
    }

    /**
     * 设置dialog宽度
     */
    protected void setDialogWidth(double propotion) {
        Window dialogWindow = this.getWindow();
        WindowManager m = (WindowManager) ApplicationContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Fraction of the default display width, truncated: 0.8 on a 1080 px display gives 864 px.
        p.width = (int) (m.getDefaultDisplay().getWidth() * propotion);
        dialogWindow.setAttributes(p);
    }

    /**
     * 设置dialog高度
     */
    protected void setDialogHeight(double propotion) {
        Window dialogWindow = this.getWindow();
        WindowManager m = (WindowManager) ApplicationContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = (int) (m.getDefaultDisplay().getHeight() * propotion);
        dialogWindow.setAttributes(p);
    }

    /**
     * 显示对象
     */
    public void showOnly() {
        // DialogManager dismisses the activity's dialogs before this one is shown; the isShowing
        // check skips a second show.
        DialogManager.dismiss(activity);
        if (!this.isShowing()) {
            show();
        }
    }

    /**
     * 销毁对象
     */
    public void destory() {
        try {
            // Any exception from the hook is printed and not rethrown.
            this.onDestory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法 销毁
     */
    protected  void onDestory() {
    }

    @Override
    public void show() {
        //给 getWindow().getDecorView() 添加 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 属性.
        //目的在于之后禁止焦点获取
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //将 getWindow().getDecorView() (Dialog)的 systemUiVisibility与其 parent Activity 同步,为禁用效果做准备.
        copySystemUiVisibility();
        //dialog显示
        super.show();
        //清除 getWindow().getDecorView() 的 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 属性.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @SuppressLint("NewApi")
    private void copySystemUiVisibility() {
        // Needs KitKat or later; on older releases the dialog keeps its own visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        }
    }
}

// Stand-in for FlycoTabLayout's CommonTabLayout (com.flyco.tablayout, not served by any registry):
// a row of icon-and-title tabs with an underline, an indicator under the current tab, unread
// badges, and (setTabData with a container id) the switching of one fragment per tab.
// Sizes given to the setters are in dp (text size in sp), as the callers convert them.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {

    private final LinearLayout mTabsContainer;
    private final ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    private int mTextSelectColor = Color.parseColor("#1E88E5");
    private int mTextUnselectColor = Color.parseColor("#888888");
    private float mTextsize = 12f;
    private float mIconWidth = 24f;
    private float mIconHeight = 24f;
    private float mIconMargin = 2f;
    private int mUnderlineColor = Color.parseColor("#DDDDDD");
    private float mUnderlineHeight = 0f;
    private int mUnderlineGravity = Gravity.BOTTOM;
    private float mIndicatorHeight = 2f;

    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragments;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        mTabEntitys.clear();
        mTabEntitys.addAll(tabEntitys);
        if (mCurrentTab >= mTabEntitys.size()) {
            mCurrentTab = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Adds every fragment to the container (hidden) and shows the current tab's one; selecting a
     * tab later shows its fragment and hides the others.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        mFragmentManager = fa.getSupportFragmentManager();
        mFragments = fragments;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(containerViewId, fragment).hide(fragment);
        }
        ft.commitAllowingStateLoss();
        setTabData(tabEntitys);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabSelection();
        showFragment();
        invalidate();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setTextSelectColor(int color) {
        mTextSelectColor = color;
        updateTabSelection();
    }

    public void setTextUnselectColor(int color) {
        mTextUnselectColor = color;
        updateTabSelection();
    }

    public void setTextsize(float textsize) {
        mTextsize = textsize;
        updateTabStyles();
    }

    public void setIconWidth(float iconWidth) {
        mIconWidth = iconWidth;
        updateTabStyles();
    }

    public void setIconHeight(float iconHeight) {
        mIconHeight = iconHeight;
        updateTabStyles();
    }

    public void setIconMargin(float iconMargin) {
        mIconMargin = iconMargin;
        updateTabStyles();
    }

    public void setUnderlineColor(int color) {
        mUnderlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(float height) {
        mUnderlineHeight = height;
        invalidate();
    }

    public void setUnderlineGravity(int gravity) {
        mUnderlineGravity = gravity;
        invalidate();
    }

    public void setIndicatorHeight(float height) {
        mIndicatorHeight = height;
        invalidate();
    }

    /**
     * Shows the unread badge of a tab: the count (99+ above 99), or a plain dot for num <= 0.
     */
    public void showMsg(int position, int num) {
        TextView msg = getMsgView(position);
        if (msg == null) {
            return;
        }
        int size = dp(num > 0 ? 16 : 8);
        msg.setText(num > 0 ? (num > 99 ? "99+" : String.valueOf(num)) : "");
        msg.setMinWidth(size);
        msg.setMinHeight(size);
        msg.getLayoutParams().height = size;
        msg.setVisibility(View.VISIBLE);
    }

    public void hideMsg(int position) {
        TextView msg = getMsgView(position);
        if (msg != null) {
            msg.setVisibility(View.GONE);
        }
    }

    /**
     * Places a tab's badge leftPadding dp right of its icon and bottomPadding dp above it.
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        TextView msg = getMsgView(position);
        if (msg != null) {
            msg.setTranslationX(dp(mIconWidth / 2f + leftPadding));
            msg.setTranslationY(-dp(bottomPadding));
        }
    }

    private TextView getMsgView(int position) {
        if (position < 0 || position >= mTabsContainer.getChildCount()) {
            return null;
        }
        return (TextView) ((ViewGroup) mTabsContainer.getChildAt(position)).getChildAt(1);
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < mTabEntitys.size(); i++) {
            FrameLayout tab = new FrameLayout(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            content.addView(icon, new LinearLayout.LayoutParams(0, 0));
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setText(mTabEntitys.get(i).getTabTitle());
            content.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tab.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView msg = new TextView(context);
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.parseColor("#F44336"));
            badge.setCornerRadius(dp(8));
            msg.setBackgroundDrawable(badge);
            msg.setTextColor(Color.WHITE);
            msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            msg.setGravity(Gravity.CENTER);
            msg.setPadding(dp(3), 0, dp(3), 0);
            msg.setVisibility(View.GONE);
            LayoutParams msgParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            msgParams.topMargin = dp(2);
            tab.addView(msg, msgParams);
            msg.setTranslationX(dp(mIconWidth / 2f));

            tab.setTag(i);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
        setCurrentTab(mCurrentTab);
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            LinearLayout content = (LinearLayout) ((ViewGroup) mTabsContainer.getChildAt(i)).getChildAt(0);
            ImageView icon = (ImageView) content.getChildAt(0);
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            iconParams.width = dp(mIconWidth);
            iconParams.height = dp(mIconHeight);
            icon.setLayoutParams(iconParams);
            TextView title = (TextView) content.getChildAt(1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextsize);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).topMargin = dp(mIconMargin);
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            boolean selected = i == mCurrentTab;
            ViewGroup tab = (ViewGroup) mTabsContainer.getChildAt(i);
            tab.setSelected(selected);
            LinearLayout content = (LinearLayout) tab.getChildAt(0);
            ImageView icon = (ImageView) content.getChildAt(0);
            CustomTabEntity entity = mTabEntitys.get(i);
            int res = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            icon.setVisibility(res != 0 ? View.VISIBLE : View.GONE);
            if (res != 0) {
                icon.setImageResource(res);
            }
            ((TextView) content.getChildAt(1)).setTextColor(selected ? mTextSelectColor : mTextUnselectColor);
        }
    }

    private void showFragment() {
        if (mFragmentManager == null || mFragments == null || mCurrentTab < 0 || mCurrentTab >= mFragments.size()) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == mCurrentTab) {
                ft.show(mFragments.get(i));
            } else {
                ft.hide(mFragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        if (mUnderlineHeight > 0) {
            mPaint.setColor(mUnderlineColor);
            float h = dp(mUnderlineHeight);
            if (mUnderlineGravity == Gravity.TOP) {
                canvas.drawRect(0, 0, getWidth(), h, mPaint);
            } else {
                canvas.drawRect(0, height - h, getWidth(), height, mPaint);
            }
        }
        if (mIndicatorHeight > 0 && mCurrentTab >= 0 && mCurrentTab < mTabsContainer.getChildCount()) {
            View tab = mTabsContainer.getChildAt(mCurrentTab);
            mPaint.setColor(mTextSelectColor);
            // The indicator jumps straight to the current tab, with none of the slide animation
            // that FlycoTabLayout's CommonTabLayout offers.
            canvas.drawRect(tab.getLeft(), height - dp(mIndicatorHeight), tab.getRight(), height, mPaint);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}

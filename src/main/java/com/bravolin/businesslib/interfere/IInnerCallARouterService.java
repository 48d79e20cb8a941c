/*
 * Declares the ARouter provider contract for internal calls between bound users, handsets and the
 * pad. A caller gets the provider, can wrap the inner-users fragment in a FragmentSetting and hand
 * it over through setInnerCallFragmentSetting, then start, transfer or hang up calls and look
 * users up by position id, bind id or IM uid. The nested listener reports taps on a list item or
 * on its right button by list position.
 */
package com.bravolin.businesslib.interfere;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.UserEntity;

import java.util.List;

/**
 * 内部通话的路由接口类
 */
public interface IInnerCallARouterService extends IProvider {
    /**
     * Name and route path of this provider; the pair below addresses the inner-users fragment in
     * the same way.
     */
    String INNER_CALL_SERVICE_NAME="FCInnerUsersARService";
    String INNER_CALL_SERVICE_PATH="/InternalCall/InnerUsersARService";

    String INNER_CALL_FRAGMENT_NAME="FCInnerUsersFragment";
    //内部通话的Fragment
    String INNER_CALL_FRAGMENT_PATH="/InternalCall/InnerUsersFragment";

    /**
     * 点击用户列表子项的回调
     */
    public interface IInnerUserItemListener {
        /**
         * @param position 表示用户列表子项的位置
         */
        void onItemClick(int position);

        /**
         * @param position 表示用户列表子项的位置
         */
        void onRightButtonClick(int position);
    }
    /**
     * 如果要定制InnerUserFragment，通过该方法设定标题和图标等属性。
     */
    public class FragmentSetting {
        /**
         * Set once in the constructor; the setters below only add display options around this
         * fragment.
         */
        private final Fragment mInnerFragment;
        /**
         * Options nobody sets read back as these defaults: a null title, -1 for the icon and a
         * null listener.
         */
        private String mTitleText=null;
        private int mRightIcon=-1;
        private IInnerUserItemListener mItemListener=null;
        public FragmentSetting(Fragment fm){
            mInnerFragment=fm;

        }
        public Fragment getInnerFragment(){
            return mInnerFragment;
        }

        /** 设置用户列表上方的标题
         */
        public FragmentSetting setTitleText(String fm){
            mTitleText=fm;
            // Returning this lets calls chain, e.g. new
            // FragmentSetting(f).setTitleText(t).setRightIconClickListener(l).
            return this;
        }
        public String getTitleText(){
            return mTitleText;
        }

        /**
         * 用户子项的右边按钮设置，传入的图标不会被保存
         * @param icon
         */
        public FragmentSetting setRightIcon(int icon){
            return this;

        }

        /**
         * Always returns -1, because nothing in this class assigns mRightIcon.
         */
        public int getRightIcon(){
            return mRightIcon;
        }

        /**
         * 用户子项的点击回调
         */

        public FragmentSetting setRightIconClickListener(IInnerUserItemListener l){
            mItemListener=l;
            return this;
        }
        public IInnerUserItemListener getItemListener(){
            return mItemListener;
        }
    }
    /**
     * Takes a built FragmentSetting; what the boolean result means is up to the implementation.
     */
    boolean setInnerCallFragmentSetting(FragmentSetting setting);
    boolean getInnerCallStatus();
    /**
     * 内部呼叫退出
     */
    void exitInternalCall();
    /**
     * 根据位置的ID查找用户
     */
    UserEntity findUser(int userId);
    /**
     * 通过内线呼叫模块里的绑定ID去查找用户
     */
    UserEntity findUserByBindId(int bindId);
    /**
     * 根据IMuid查找用户
     */
    UserEntity findUserByImId(String uid);
    /**
     * 挂断内部通话,包含移动和pad
     */
    void hangupCurrentInnerCall();

    /**
     * 通过专有ID发起内部呼叫
     */
     boolean makeInnerCallByIMUid(String uid);
    /**
     * 获取注册移动设备的用户信息
     */
    List<UserEntity> getBindedUsers();
    /**
     * 点击手机，去拨打内部电话
     */
    boolean makeInnerCallToHandset(String uid);
    /**
     * 发起电话转接，点击终端，IM ID表示
     */
    boolean makeInnerCallFromHandset(String uid);
    List<UserEntity> getHandsets();
    UserEntity getPadInfo();
    /**
     * 添加一条未接来电到数据库中
     */
    void addInnerMissCallRecordToDataBase(Long date, int userId,int callType);
}

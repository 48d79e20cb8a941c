/*
 * Shows a list of internal users inside InnerUsersFragment, which is looked up by its router path,
 * and hands the tapped user back to the calling activity. Tapping row N asks the router-provided
 * IInnerCallARouterService for the user at N, adjusts that user by account type, and returns it
 * with RESULT_OK under the key "internal_call_entity" before finishing. The title back button
 * finishes without setting a result, so the caller sees a cancelled result.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.R;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.view.InnerUsersFragment;

public class InternalCallListActivity extends BaseActivity {

    private IInnerCallARouterService iInnerCallARouterService;

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Fetched before the listener is attached because every item click calls findUser and
        // getPadInfo on it.
        iInnerCallARouterService = (IInnerCallARouterService)ARouter.getInstance().navigation(IInnerCallARouterService.class);
        innerUsersFragment = (InnerUsersFragment)ARouter.getInstance().build("/InternalCall/InnerUsersFragment").navigation();
        innerUsersFragment.setFragmentTitleText(ApplicationContext.getString(R.string.forward_to)).setRightButtonIcon(R.drawable.drawable_empty).setItemListener(new IInnerCallARouterService.IInnerUserItemListener() {
            @Override
            public void onItemClick(int position) {
                UserEntity userEntity = iInnerCallARouterService.findUser(position);
                // Account type 2 takes its IM connection from the pad info and shows the
                // transfer-device label as its model; type 1 keeps its own model; any other type
                // passes through unchanged.
                if(userEntity.getAccType() == 2){//当前分机
                    userEntity.setImConnect(iInnerCallARouterService.getPadInfo().getImConnect());
                    userEntity.setPhoneModel(ApplicationContext.getString(R.string.txt_transfer_device));
                }else if(userEntity.getAccType() == 1){//设备分机
                    userEntity.setPhoneModel(userEntity.getPhoneModel());
                }
                Bundle bundle = new Bundle();
                // The caller must read this same key to get the user back.
                bundle.putSerializable("internal_call_entity",userEntity);
                InternalCallListActivity.this.setResult(RESULT_OK, new Intent().putExtras(bundle));
                InternalCallListActivity.this.finish();
            }

            @Override
            public void onRightButtonClick(int position) {
            }
        }).setTitleBackBtnImage(true,R.drawable.ic_white_back,new InnerUsersFragment.TitleBackBtnOnClickListener() {
            @Override
            public void onClick() {
                InternalCallListActivity.this.finish();
            }
        });
        getSupportFragmentManager().beginTransaction().add(R.id.fl_internal_call_list,innerUsersFragment).commit();
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_internal_call_list;
    }
    private InnerUsersFragment innerUsersFragment;
    private static final int DIALPAD_MACHINE = 1;       //拨号盘
    private static final int CHILD_MACHINE = 2;         //子机
}

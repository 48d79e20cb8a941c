/*
 * Copies launch extras into the target activity's fields when inject is called, after looking up a
 * SerializationService through the router.
 */
package com.privelor.sign.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SecProtectVerActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SecProtectVerActivity substitute = (SecProtectVerActivity)target;
    // actionType and userId keep their current field value when the extra is missing, while
    // signPhone is overwritten and becomes null if its extra is absent.
    substitute.actionType = substitute.getIntent().getIntExtra("actionType", substitute.actionType);
    substitute.signPhone = substitute.getIntent().getStringExtra("signPhone");
    substitute.userId = substitute.getIntent().getIntExtra("userId", substitute.userId);
  }
}

/*
 * Copies the ContactId, type and isNonEditable extras from a ContactsDetailActivity's launching
 * Intent into its fields when ARouter injects it.
 */
package com.bravolin.contacts.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ContactsDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ContactsDetailActivity substitute = (ContactsDetailActivity)target;
    // Each field's current value is the default, so an absent extra leaves the initializer value
    // (-1, 0, 0) unchanged.
    substitute.ContactId = substitute.getIntent().getLongExtra("ContactId", substitute.ContactId);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.isNonEditable = substitute.getIntent().getIntExtra("isNonEditable", substitute.isNonEditable);
  }
}

/*
 * Copies launch extras into a ContactsEditActivity when ARouter injects it. The ContactId, type,
 * appType and isGoContactsDetail keys fall back to the field's current value when absent, so the
 * declared defaults survive. phones is read with no fallback. The serialization service is looked
 * up on each inject.
 */
package com.bravolin.contacts.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ContactsEditActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ContactsEditActivity substitute = (ContactsEditActivity)target;
    substitute.ContactId = substitute.getIntent().getLongExtra("ContactId", substitute.ContactId);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.appType = substitute.getIntent().getIntExtra("appType", substitute.appType);
    substitute.phones = substitute.getIntent().getStringExtra("phones");
    substitute.isGoContactsDetail = substitute.getIntent().getIntExtra("isGoContactsDetail", substitute.isGoContactsDetail);
  }
}

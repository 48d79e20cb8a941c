/*
 * Copies the launching intent's extras into the same-named fields of a CallRecordDetailActivity
 * passed to inject. The target must be that activity, or the cast fails.
 */
package com.bravolin.callrecord.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CallRecordDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CallRecordDetailActivity substitute = (CallRecordDetailActivity)target;
    // The field's current value is the default, so a missing extra keeps its initializer (type
    // stays 1, AppType 0). Absent string extras leave the string fields null.
    substitute.AppType = substitute.getIntent().getIntExtra("AppType", substitute.AppType);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.number = substitute.getIntent().getStringExtra("number");
    substitute.date = substitute.getIntent().getStringExtra("date");
    substitute.userId = substitute.getIntent().getStringExtra("userId");
    substitute.userName = substitute.getIntent().getStringExtra("userName");
  }
}

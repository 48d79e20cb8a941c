/*
 * Copies the deviceLoginState, countryCode, phone and password extras from the launching intent
 * into a HomeActivity's fields when ARouter injects it.
 */
package com.privelor.go7.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HomeActivity substitute = (HomeActivity)target;
    // A missing deviceLoginState extra keeps the field's current value, -1 by default, while
    // missing string extras set null.
    substitute.deviceLoginState = substitute.getIntent().getIntExtra("deviceLoginState", substitute.deviceLoginState);
    substitute.countryCode = substitute.getIntent().getStringExtra("countryCode");
    substitute.phone = substitute.getIntent().getStringExtra("phone");
    substitute.password = substitute.getIntent().getStringExtra("password");
  }
}

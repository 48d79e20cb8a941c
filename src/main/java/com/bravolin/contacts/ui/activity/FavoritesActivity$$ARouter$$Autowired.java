/*
 * Fills the FavoritesActivity's type field from the launching intent's "type" int extra when
 * ARouter injects it, and keeps the field's current value when the extra is absent.
 */
package com.bravolin.contacts.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FavoritesActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FavoritesActivity substitute = (FavoritesActivity)target;
    // The current field value is the fallback, so a missing extra leaves type at its initializer,
    // 0.
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
  }
}

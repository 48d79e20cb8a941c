/*
 * Sound settings screen that shows the chosen ringtone names for external and internal calls, plus
 * a toggle stored under RING_OPEN_STATE. The names come from two saved RingModel preferences. A
 * missing one is filled by querying the system's internal ringtones in the background and saving
 * the first result. Tapping a row opens RingSettingActivity with the shown name and a type (1
 * external, 2 internal). When that screen posts the string event "20009" on its way out, this
 * screen reloads the names from preferences.
 */
package com.privelor.go7.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.RingModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RingActivity extends BaseTitleActivity implements View.OnClickListener {

    private LinearLayout ll_ring;
    private LinearLayout ll_silent;
    private ImageView iv_external_ring;
    private ImageView iv_internal_ring;
    private LinearLayout ll_external_ring;
    private LinearLayout ll_internal_ring;
    private TextView tv_external_ring;
    private TextView tv_internal_ring;
    private TextView tv_vibrate;
    private IOSStyleToggle iv_choose;

    private RingModel externalRing;
    private RingModel internalRing;

    /**
     * Read from the launching intent, defaulting to 1 when the extra is absent.
     */
    private int appType = 1;
    private int isOpen = 1; //    0关闭 1开启

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        appType = intent.getIntExtra("appType", 1);
    }


    @Override
    public int getContentLayout() { return R.layout.activity_ring; }

    @Override
    public boolean isEventBusEnable() { return true; }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // The toggle shows on when the stored value is 0, and the listener writes 0 for on and 1
        // for off, so the saved value stays consistently inverted; with nothing stored, the
        // default 1 leaves the toggle off.
        isOpen = PreferencesUtils.getInt("RING_OPEN_STATE", 1);
        tv_vibrate = findViewById(R.id.tv_vibrate);
        tv_external_ring = findViewById(R.id.tv_external_ring);
        tv_internal_ring = findViewById(R.id.tv_internal_ring);
        iv_external_ring = findViewById(R.id.iv_external_ring);
        iv_internal_ring = findViewById(R.id.iv_internal_ring);
        ll_ring = findViewById(R.id.ll_ring);
        ll_silent = findViewById(R.id.ll_silent);
        ll_external_ring = findViewById(R.id.ll_external_ring);
        ll_internal_ring = findViewById(R.id.ll_internal_ring);
        iv_choose = findViewById(R.id.iv_choose);
        iv_choose.setOn(isOpen==0);
        // The vibrate label and the ring and silent rows are hidden, leaving only the two ringtone
        // rows and the toggle.
        tv_vibrate.setVisibility(View.GONE);
        ll_ring.setVisibility(View.GONE);
        ll_silent.setVisibility(View.GONE);

        // Must run after the views are found, since it writes into both ringtone labels.
        initData();
    }

    @Override
    protected void initListener() {
        ll_external_ring.setOnClickListener(this);
        ll_internal_ring.setOnClickListener(this);
        iv_external_ring.setOnClickListener(this);
        iv_internal_ring.setOnClickListener(this);
        iv_choose.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean on) {
                PreferencesUtils.putInt("RING_OPEN_STATE", on?0:1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_external_ring:
            case R.id.iv_external_ring:
                // The current label text is passed so the picker can preselect the matching entry
                // by name; type 1 makes the picker save to the external-call key.
                startActivity(new Intent(this, RingSettingActivity.class)
                        .putExtra("ringName",tv_external_ring.getText().toString())
                        .putExtra("type",1));
                break;
            case R.id.ll_internal_ring:
            case R.id.iv_internal_ring:
                // Type 2 makes the picker save to the internal-call key.
                startActivity(new Intent(this, RingSettingActivity.class)
                        .putExtra("ringName",tv_internal_ring.getText().toString())
                        .putExtra("type",2));
                break;
        }
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setBgColor(ApplicationContext.getColor(R.color.color_F2F2F2));
        titleBar.setStatusBarLightMode(true);
        titleBar.setTitleMainTextSize(18);
        titleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.color_4D4D4D));
        titleBar.setLeftTextDrawable(R.drawable.titleback_button_bg);
        titleBar.setTitleMainText("Sound");
    }

    /**
     * Reads both saved ringtones; each missing one triggers its own background query, so with
     * neither saved two queries run independently.
     */
    private void initData() {
        externalRing = PreferencesUtils.getObject("USER_RING_TONES_URI", RingModel.class);
        internalRing = PreferencesUtils.getObject("USER_RING_INTERNETCALL_URL", RingModel.class);
        if (externalRing == null) {
            setRing(1);
        }else {
            tv_external_ring.setText(externalRing.getName());
        }
        if (internalRing == null) {
            setRing(2);
        }else {
            tv_internal_ring.setText(internalRing.getName());
        }
    }

    /**
     * Picks a default ringtone for the given type: 1 saves under USER_RING_TONES_URI and sets the
     * external label, 2 saves under USER_RING_INTERNETCALL_URL and sets the internal label. The
     * query runs on the io scheduler and the result is handled on the main thread, because it
     * touches views.
     */
    @SuppressLint("CheckResult")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void setRing(final int type) {
        Observable.create(new ObservableOnSubscribe<List<RingModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RingModel>> emitter) throws Exception {
                List<RingModel> list = new ArrayList<>();
                //系统铃声
                String str[] = {MediaStore.Audio.Media._ID + "", MediaStore.Audio.Media.TITLE};
                // Only rows flagged as ringtones in internal storage are read; a null cursor
                // yields an empty list.
                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, str, "is_ringtone =1", null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        RingModel model = new RingModel();
                        model.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                        model.setUri("content://media/internal/audio/media/" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                        list.add(model);
                    }
                    cursor.close();
                }
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RingModel>>() {
            @Override
            public void accept(List<RingModel> ringModels) throws Exception {
                if (ringModels != null && ringModels.size() > 0) {
                    // The first row in the provider's returned order becomes the default. This
                    // list is not sorted, unlike the picker's, so the default need not be the
                    // picker's first row. An empty list saves nothing and leaves the label as laid
                    // out.
                    RingModel ringModel = ringModels.get(0);
                    if (1 == type) {
                        PreferencesUtils.putObject("USER_RING_TONES_URI", ringModel);
                        tv_external_ring.setText(ringModel.getName());
                    } else if (2 == type) {
                        PreferencesUtils.putObject("USER_RING_INTERNETCALL_URL", ringModel);
                        tv_internal_ring.setText(ringModel.getName());
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Only the "20009" string posted by RingSettingActivity on exit triggers a reload; other
        // string events are ignored.
        if(event.equals("20009"))
            initData();
    }
}

/*
 * Ringtone picker that lists the system's internal ringtones, sorted by name, and saves the tapped
 * one as the external or internal call ringtone depending on the type extra. The list loads in the
 * background, then appears with the entry whose name equals the passed ringName marked and
 * scrolled to the top. Tapping a row plays it through AudioManagerHelper and saves its RingModel
 * under the key RingActivity reads. Leaving by the title back button or the back key stops
 * playback and posts "20009" so RingActivity refreshes its labels.
 */
package com.privelor.go7.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.ui.adapter.RingAdapter;
import com.privelor.go7.util.AudioManagerHelper;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.RingModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RingSettingActivity extends BaseTitleActivity {
    /**
     * Name to preselect; it becomes null if the extra is missing, which the load treats like an
     * empty name.
     */
    private String ringName = "";

    private RecyclerView rl_ringList;
    private LinearLayoutManager layoutManager;
    private RingAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so click positions index it directly.
     */
    private List<RingModel> listData = new ArrayList<>();
    /**
     * 1 saves to the external-call key and 2 to the internal-call key; any other value plays the
     * ringtone but saves nothing.
     */
    private int type = 1;

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        ringName = intent.getStringExtra("ringName");
        type = intent.getIntExtra("type",1);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_ring_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        rl_ringList = findViewById(R.id.rl_ringList);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rl_ringList.setLayoutManager(layoutManager);
        adapter = new RingAdapter(this);
        rl_ringList.setAdapter(adapter);
        // Started after the adapter exists because the result callback fills it.
        getSysRing();
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setBgColor(ApplicationContext.getColor(R.color.color_F2F2F2));
        titleBar.setStatusBarLightMode(true);
        titleBar.setTitleMainTextSize(18);
        titleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.color_4D4D4D));
        titleBar.setLeftTextDrawable(R.drawable.titleback_button_bg);
        titleBar.setTitleMainText("Ringtone");

        // Mirrors the back-key path in onKeyDown, so both exits stop playback and notify
        // RingActivity.
        titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManagerHelper.getInstance().stop();
                EventBus.getDefault().post("20009");
                finish();
            }
        });
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object item, int position) {
                // Any ringtone still playing is stopped before the new one starts.
                AudioManagerHelper.getInstance().stop();
                if (!CheckUtils.isEmpty(listData)) {
                    // All flags are cleared first so only the tapped row stays marked, then the
                    // adapter is given the updated list.
                    for (int i = 0; i < listData.size(); i++) {
                        listData.get(i).setChoose(false);
                    }
                    listData.get(position).setChoose(true);
                    adapter.set(listData);
                    AudioManagerHelper.getInstance().playRing(RingSettingActivity.this,listData.get(position).getUri());
                    if (1 == type){
                        // The outcome of the save is reported through the callback, which only
                        // logs it.
                        PreferencesUtils.putObject("USER_RING_TONES_URI", listData.get(position), new PreferencesUtils.Callback() {
                            @Override
                            public void apply(Boolean success) {
                                Log.i("设置铃声","success="+success);
                            }
                        });
                    }else if (2 == type){
                        PreferencesUtils.putObject("USER_RING_INTERNETCALL_URL", listData.get(position), new PreferencesUtils.Callback() {
                            @Override
                            public void apply(Boolean success) {
                                Log.i("设置铃声2","success="+success);
                            }
                        });
                    }

                }
            }
        });
    }

    @SuppressLint("CheckResult")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void getSysRing() {
        Observable.create(new ObservableOnSubscribe<List<RingModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<RingModel>> emitter) throws Exception {
                List<RingModel> list = new ArrayList<>();
                //系统铃声
                String str[] = {MediaStore.Audio.Media._ID + "", MediaStore.Audio.Media.TITLE};
                // A null cursor leaves the list empty, and an empty list still reaches the
                // callback, which then shows nothing.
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

                if(!CheckUtils.isEmpty(list)) {
                    // Sorted by name with a Chinese-locale collator, so the order follows that
                    // locale's collation rather than raw character codes.
                    Collections.sort(list, new Comparator<RingModel>() {
                        @Override
                        public int compare(RingModel item1, RingModel item2) {
                            return Collator.getInstance(Locale.CHINA).compare(item1.getName(), item2.getName());
                        }
                    });
                }


                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<RingModel>>() {
            @Override
            public void accept(List<RingModel> maps) throws Exception {
                if (!CheckUtils.isEmpty(maps)) {
                    listData.clear();
                    // With no name to match, the first sorted row is marked and shown at the top.
                    if (TextUtils.isEmpty(ringName)) {
                        maps.get(0).setChoose(true);
                        listData.addAll(maps);
                        adapter.set(listData);
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        int position = 0;
                        // Every row whose name matches is marked, and position ends at the last
                        // match; with no match, no row is marked and position stays 0. Example:
                        // rows A, B, C with ringName B mark B and scroll index 1 to the top.
                        for (int i = 0; i < maps.size(); i++) {
                            if (maps.get(i).getName().equals(ringName)) {
                                position = i;
                                maps.get(i).setChoose(true);
                            }
                            listData.add(maps.get(i));

                        }
                        if (!CheckUtils.isEmpty(listData)) {
                            adapter.set(listData);
                            // Offset 0 places the selected row at the top edge of the list.
                            layoutManager.scrollToPositionWithOffset(position, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops playback and posts "20009" before finishing, then still passes the key on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AudioManagerHelper.getInstance().stop();
            EventBus.getDefault().post("20009");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback whenever the screen is no longer visible, such as when the user leaves
        // the app without pressing back.
        AudioManagerHelper.getInstance().stop();
    }
}

/*
 * Collects a feedback message, an email, a phone number and up to four photos, and hands them to
 * FeedBackPresenter when Submit in the title bar is tapped. Photos are held in two lists:
 * selectImageList has only the picked images, and iamgeList is what the grid shows, which is the
 * picks followed by the add placeholder while fewer than four are picked. Picker and camera
 * results arrive in onActivityResult and removals come from the adapter's clean callback. Each of
 * these rebuilds iamgeList from selectImageList and refreshes the adapter and the n/4 counter.
 * Submission stops without sending if the email or question fails a check.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.ImageModel;
import com.privelor.go7.presenter.FeedBackPresenter;
import com.privelor.go7.ui.adapter.GridImageAdapter;
import com.privelor.go7.ui.view.FullyGridLayoutManager;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.widget.ActionSheetDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.base.library.util.java.RegexUtils;
import com.bravolin.photopicker.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseTitleActivity {
    private TextView tv_photo_num, tv_num;
    private EditText et_email, et_phone, et_question;
    private RecyclerView rc_photo;
    /**
     * Whole-string pattern used by isEmail. The part before @ must start with a letter or digit
     * and be followed by at least one more letter or digit, each optionally preceded by one of - |
     * or a dot. The domain is one or more labels ending in a dot, then two or more letters.
     */
    private String REGEX_EMAIL = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private GridImageAdapter adapter;
    /**
     * Grid contents. The leading entries match selectImageList index for index, so one adapter
     * position removes the same image from both lists.
     */
    private List<ImageModel> iamgeList = new ArrayList<>();
    /**
     * A single placeholder with an empty path and the add icon, reused every time the grid is
     * rebuilt.
     */
    private ImageModel imageModel;
    private ArrayList<ImageModel> selectImageList = new ArrayList<>(); //图片选择列表
    private FeedBackPresenter mPresenter;

    @Override
    public void initView(Bundle bundle, View contentView) {
        mPresenter = new FeedBackPresenter(this);
        tv_photo_num = findViewById(R.id.tv_photo_num);
        tv_num = findViewById(R.id.tv_num);

        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        // Prefilled with the logged-in user's phone, which the user can still edit or clear.
        et_phone.setText(UserManager.getUser().getPhone());
        et_question = findViewById(R.id.et_question);

        rc_photo = findViewById(R.id.rc_photo);

        imageModel = new ImageModel("", R.drawable.add_photo_icon_bg);
        // selectImageList is still empty at this point, so the grid starts with only the
        // placeholder.
        iamgeList.addAll(selectImageList);
        iamgeList.add(imageModel);

        FullyGridLayoutManager fullyGridLayoutManager
                = new FullyGridLayoutManager(FeedBackActivity.this, 4, GridLayoutManager.VERTICAL, false);
        rc_photo.setLayoutManager(fullyGridLayoutManager);

        adapter = new GridImageAdapter(this, iamgeList);
        rc_photo.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        adapter.setonCleanItemListener(new GridImageAdapter.OnCleanItemListener() {
            @Override
            public void onCleanItem(final int pos) {
                // pos is expected to point at a picked image. Because both lists share the same
                // leading order, removing at pos from each keeps them aligned.
                selectImageList.remove(pos);
                iamgeList.remove(pos);
                tv_photo_num.setText(selectImageList.size() + "/4");
                // With nothing left, the grid is reset to just the placeholder.
                if (selectImageList.size() <= 0) { //此时长度为0
                    iamgeList.clear();
                    iamgeList.add(imageModel);
                    adapter.notifyDataSetChanged();
                } else if (selectImageList.size() == 3) {
                    iamgeList.clear();
                    iamgeList.addAll(selectImageList);
                    iamgeList.add(imageModel);
                    adapter.notifyDataSetChanged();
                } else {
                    // For one or two remaining images the placeholder is already last, so only a
                    // refresh is needed.
                    adapter.notifyDataSetChanged();
                }


            }
        });
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {// 点击事件的监听
            @Override   //posType为0时弹出添加图片选项
            public void onItemClick(int position, int posType, View v) {

                if (posType == 0) {
                    new ActionSheetDialog(FeedBackActivity.this).builder()
                            .addSheetItem(ApplicationContext.getString(R.string.contact_take_photo), ApplicationContext.getColor(R.color.color_333333), new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {

                                    // Opens the camera without cropping. The photo path comes back
                                    // in onActivityResult under CAMEAR_PATH.
                                    PhotoPicker.builder()
                                            .setOpenCamera(true)
                                            .setCrop(false)
                                            .start(FeedBackActivity.this);

                                }
                            })
                            .addSheetItem(getResources().getString(R.string.contact_select_photo), getResources().getColor(R.color.color_333333), new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {

                                    // The current picks are passed to the picker as already
                                    // selected, so its limit of 4 counts old and new photos
                                    // together. Entries with an empty path are skipped.
                                    ArrayList<String> list = new ArrayList<>();
                                    for (ImageModel model : selectImageList) {
                                        if (!TextUtils.isEmpty(model.getImagePath()))
                                            list.add(model.getImagePath());
                                    }
                                    PhotoPicker.builder()
                                            .setPhotoCount(4)
                                            .setShowCamera(false)
                                            .setPreviewEnabled(true)
                                            .setSelected(list)
                                            .start(FeedBackActivity.this);

                                }
                            }).setCancelTextColor(getResources().getColor(R.color.color_32A7FE)).show();
                }
            }
        });
        et_question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the typed length over 200, for example 37 characters gives "37/200".
                if (!TextUtils.isEmpty(s)) {
                    tv_num.setText(s.length() + "/200");
                } else {
                    tv_num.setText("0/200");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 相册选择或预览返回
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            // The picker returns the whole selection, so selectImageList is replaced rather than
            // appended to. A missing intent or extra leaves the images as they were.
            List<String> photoList = null;
            if (data != null) {
                photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photoList != null) {
                selectImageList.clear();
                for (String path : photoList) {
                    selectImageList.add(new ImageModel(path, 0));
                }

                if (selectImageList != null && selectImageList.size() > 0) {
                    iamgeList.clear();
                    // At four or more the placeholder is left off, so no add slot appears. For
                    // example, two picks give [p1, p2, +] and "2/4".
                    if (selectImageList.size() >= 4) {
                        iamgeList.addAll(selectImageList);
                    } else {
                        iamgeList.addAll(selectImageList);
                        iamgeList.add(imageModel);
                    }

                    tv_photo_num.setText(selectImageList.size() + "/4");
                    adapter.notifyDataSetChanged();
                }
            }

            // Logs on every picker result, including when photoList is null.
            Log.i("选择回来的图片", "path=" + photoList);
        }

        // 拍照返回
        if (resultCode == RESULT_OK && requestCode == 101
                && !TextUtils.isEmpty(data.getStringExtra("CAMEAR_PATH"))) {
            // The camera result is appended to the existing picks. Three picks plus a new photo
            // make four, which drops the placeholder.
            selectImageList.add(new ImageModel(data.getStringExtra("CAMEAR_PATH"), 0));
            if (selectImageList != null && selectImageList.size() > 0) {
                iamgeList.clear();
                if (selectImageList.size() >= 4) {
                    iamgeList.addAll(selectImageList);
                } else {
                    iamgeList.addAll(selectImageList);
                    iamgeList.add(imageModel);
                }
                tv_photo_num.setText(selectImageList.size() + "/4");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    public void setTitleBar(TitleBarView tv_titleView) {
        tv_titleView.setBgColor(getResources().getColor(R.color.color_F2F2F2));
        tv_titleView.setStatusBarLightMode(true);
        tv_titleView.setTitleMainTextSize(18); //设置标题大小
        tv_titleView.setTitleMainTextColor(getResources().getColor(R.color.color_4D4D4D)); //设置标题颜色
        tv_titleView.setLeftTextDrawable(R.drawable.titleback_button_bg);
        tv_titleView.setTitleMainText("Feedback");
        tv_titleView.setRightVisible(true);
        tv_titleView.setRightTextSize(18);
        tv_titleView.setRightText("Submit");
        tv_titleView.setRightTextColor(getResources().getColor(R.color.color_32A7FE));
        tv_titleView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedBack();

            }
        });
    }

    private void submitFeedBack() {
        // An invalid email is recolored red, shaken and has its cursor moved to the end, and
        // nothing is sent. SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed at either end of the
        // text out of the red span.
        if (!isEmail(et_email.getText().toString())) {
            SpannableString redEmail = new SpannableString(et_email.getText().toString());
            redEmail.setSpan(new ForegroundColorSpan(Color.RED), 0, redEmail.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            et_email.setText(redEmail);
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            et_email.startAnimation(shake);
            et_email.setSelection(et_email.getText().toString().length());
            return;
        }

        // This check and the next return silently, without any message to the user.
        if (TextUtils.isEmpty(et_email.getText().toString())) {
            return;
        }
        if (!RegexUtils.checkEmail(et_email.getText().toString())) {
            return;
        }


        // An empty question also ends submission silently.
        if (TextUtils.isEmpty(et_question.getText().toString())) {
            return;
        }

        List<File> imageList = new ArrayList<>();
        if (selectImageList != null && selectImageList.size() > 0) {
            for (ImageModel model : selectImageList) {
                // Each picked path is wrapped in a File as it is, without checking that the file
                // exists.
                imageList.add(new File(model.getImagePath()));
            }
        }

        // The phone is sent as an empty string when blank, along with the email, question, current
        // time from TimeFormatter and the image files.
        mPresenter.feedbackInfo(
                !TextUtils.isEmpty(et_phone.getText().toString()) ? et_phone.getText().toString() : "",
                et_email.getText().toString(),
                et_question.getText().toString(),
                TimeFormatter.getCurrentTime(),
                imageList);
    }

    //清空所有内容
    private void cleanAll(){
        // Resets both counters and the three fields, and returns the grid to only the placeholder.
        tv_photo_num.setText("0/4");
        tv_num.setText("0/200");
        et_email.setText("");
        et_phone.setText("");
        et_question.setText("");

        iamgeList.clear();
        selectImageList.clear();
        iamgeList.addAll(selectImageList);
        iamgeList.add(imageModel);
        adapter.notifyDataSetChanged();
    }

    /**
     * 验证邮箱
     */
    public boolean isEmail(String email) {
        return Pattern.matches(REGEX_EMAIL, email);
    }
}

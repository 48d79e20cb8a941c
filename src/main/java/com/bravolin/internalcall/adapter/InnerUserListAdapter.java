/*
 * Feeds a RecyclerView with UserEntity rows and maps each entity's account type to one of five
 * view types: label header, empty placeholder, device, tablet or user. Callers fill the list with
 * clearUsers, addUser and addUsers. The RecyclerView then calls getItemCount and getItemViewType,
 * inflates rows in onCreateViewHolder, and binds them in onBindViewHolder, which passes the entity
 * to ViewHolder.onBindView. Binding picks a head icon by account type, shows login and call status
 * with colours, and highlights the keyword from setNumberStr inside the name. Clicks on a row or
 * on its right button report the bound user id, stored as the item view's tag, to the optional
 * item listener.
 */
package com.bravolin.internalcall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.base.common.utils.BitmapUtil;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InnerUserListAdapter extends RecyclerView.Adapter<InnerUserListAdapter.ViewHolder> {

    private static final String TAG = InnerUserListAdapter.class.getSimpleName();

    /**
     * Negative view types get no click handling in ViewHolder. EMPTY_VIEW_TYPE is used both for an
     * empty list and for an entity whose account type is -2.
     */
    private static final int EMPTY_VIEW_TYPE = -1;

    private static final int ITEM_DEV_VIEW_TYPE = 1;

    private static final int ITEM_USER_VIEW_TYPE = 2;

    private static final int ITEM_PAD_VIEW_TYPE=3;

    private static final int LABEL_VIEW_TYPE = -2;

    private final Context mContext;

    /**
     * The add and clear methods change this list without calling any notify method, so the caller
     * has to notify the RecyclerView afterwards.
     */
    private List<UserEntity> mlstUser = new ArrayList<UserEntity>();

    private IInnerCallARouterService.IInnerUserItemListener mItemListener = null;

    /**
     * -1 means no override, so the layout's own image stays. The value is read only when a holder
     * is constructed, so it affects rows created after setRightButtonIcon is called.
     */
    private int mRightButtonRes = -1;

    /**
     * Search keyword for highlighting names; an empty value means names are shown plain.
     */
    private String numberStr="";

    /**
     * One field shared by every holder: each tablet bind replaces the reference, and recycleBitmap
     * frees only the latest one.
     */
    private Bitmap bitmap=null;

    public InnerUserListAdapter(Context context) {
        this.mContext = context;
    }

    public InnerUserListAdapter(Context context, IInnerCallARouterService.IInnerUserItemListener itemListener) {
        this(context);
        this.mItemListener = itemListener;
    }

    public void setItemListener(IInnerCallARouterService.IInnerUserItemListener itemListener) {
        this.mItemListener = itemListener;
    }

    public void setRightButtonIcon(int resourceId) {
        mRightButtonRes = resourceId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This default also covers any view type the switch does not list.
        int layoutId = R.layout.inner_user_item_layout;
        switch (viewType) {
            case LABEL_VIEW_TYPE:
                layoutId = R.layout.list_item_label_layout;
                break;
            case EMPTY_VIEW_TYPE:
                layoutId = R.layout.list_item_empty_layout;
                break;
            case ITEM_DEV_VIEW_TYPE:
                layoutId = R.layout.devices_item_layout;
                break;
            case ITEM_USER_VIEW_TYPE:
                layoutId = R.layout.inner_user_item_layout;
                break;
            // Device and tablet rows share one layout. onBindView tells them apart by account
            // type, not by view type.
            case ITEM_PAD_VIEW_TYPE:
                layoutId=R.layout.devices_item_layout;
                break;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        // The view type is passed on so the holder looks up only the views that this layout
        // contains.
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With an empty list getItemCount still returns 1, so position 0 is out of range here and
        // the placeholder row is left unbound.
        if (holder != null && mlstUser.size() > position && position >= 0) {
            holder.onBindView(mlstUser.get(position));
        }
    }

    public void clearUsers() {
        mlstUser.clear();
    }

    public void addUser(UserEntity entity) {
        mlstUser.add(entity);
    }

    public void addUsers(List<UserEntity> lstUser) {
        mlstUser.addAll(lstUser);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields a single placeholder at position 0, which matches the count of 1
        // from getItemCount.
        if (mlstUser.size() <= 0) {
            return EMPTY_VIEW_TYPE;
        }

        // Account type: -2 empty, -1 label, 0 user, 1 tablet, 2 device
        switch (mlstUser.get(position).getAccType()) {
            // Account type 2 maps to device, 1 to tablet, -1 to label and -2 to empty. Any other
            // value, such as 0 or 5, falls through to the user type.
            case 2:
                return ITEM_DEV_VIEW_TYPE;
            case -1:
                return LABEL_VIEW_TYPE;
            case 1:
                return ITEM_PAD_VIEW_TYPE;
            case -2:
               return EMPTY_VIEW_TYPE;
        }

        return ITEM_USER_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // Reports one row for an empty list so the empty-layout placeholder is displayed.
        return mlstUser.size() > 0 ? mlstUser.size() : 1;
    }

    /**
     * Only the fields for its own view type are looked up; the rest stay null, for example
     * mHeadIcon in a label row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mitemLayout;
        ImageView mHeadIcon;
        TextView mtvNameLabel;
        TextView mtvStatusLabel;
        ImageView mButRight;
        TextView tv_device_name;

        public ViewHolder(View view, int type) {
            super(view);
            switch (type) {
                case ITEM_DEV_VIEW_TYPE:
                case ITEM_USER_VIEW_TYPE:
                case ITEM_PAD_VIEW_TYPE:
                    // All three clickable types share the rl_inner_user_item container id, so one
                    // setup path serves them all.
                    mitemLayout = itemView.findViewById(R.id.rl_inner_user_item);
                    mitemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "点击了一行");
                            // Reads the user id that onBindView stored as the tag, so a recycled
                            // view reports whichever entity it was bound to last.
                            int tag = (Integer) itemView.getTag();
                            if (mItemListener != null) {
                                mItemListener.onItemClick(tag);
                            }
                        }
                    });
                    mHeadIcon = itemView.findViewById(R.id.iv_inner_user_head_icon);
                    mtvNameLabel = itemView.findViewById(R.id.tv_inner_user_name);
                    mtvStatusLabel = itemView.findViewById(R.id.tv_inner_user_status);
                    // Not every layout may contain this button, hence the null check before the
                    // icon override and the listener.
                    mButRight = view.findViewById(R.id.iv_right);
                    if (mButRight != null) {
                        if (-1 != mRightButtonRes) {
                            mButRight.setImageResource(mRightButtonRes);
                        }
                        mButRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i(TAG, "点击了按钮");
                                int tag = (Integer) itemView.getTag();
                                if (mItemListener != null) {
                                    mItemListener.onRightButtonClick(tag);
                                }
                            }
                        });
                    }
                    break;
                case LABEL_VIEW_TYPE:
                    // Label rows only need their header text view.
                    tv_device_name = itemView.findViewById(R.id.tv_device_name);
                    break;
            }
        }

        public void onBindView(UserEntity entity) {
            // A null entry binds nothing, and a recycled view keeps its previous content.
            if (entity == null) {
                return;
            }

            // Non-negative account types are clickable rows. 0 gets the user's photo, 1 gets the
            // tablet image, and 2 or any other non-negative value gets the handset icon.
            if (entity.getAccType()>= 0) {
                itemView.setTag(entity.getUserId());
                if (entity.getAccType() == 0) {
                    ImageUtils.getInstance().setImageWithCircle(mContext, entity.getPhoto(), mHeadIcon, R.mipmap.default_icon_p, R.mipmap.default_icon_p);
                }else if(entity.getAccType() == 1){
                    // Tries the keyed bitmap first and falls back to the ic_tablet resource when
                    // it returns null.
                    bitmap = BitmapUtil.getBitmapByKey(mContext, "intercall_list_head_icon.png");
                    if(bitmap!=null){
                        mHeadIcon.setImageBitmap(bitmap);
                    }else {
                        mHeadIcon.setImageResource(R.mipmap.ic_tablet);
                    }
                }else {
                    ImageUtils.getInstance().setImageCircle(mContext, R.mipmap.handset_icon, mHeadIcon);
                }

                if(TextUtils.isEmpty(numberStr)){
                    mtvNameLabel.setText(entity.getUsername());
                }else {
                    mtvNameLabel.setText(highlight(entity.getUsername(),numberStr));
                }

                // Recycled views may still carry the greyscale filter from an earlier offline
                // bind, so it is cleared before the status is evaluated.
                mHeadIcon.clearColorFilter();

                // Account type 2 hides the status line. Every other non-negative type shows it.
                if (2 != entity.getAccType()) {
                    mtvStatusLabel.setVisibility(View.VISIBLE);
                    //分机离线状态的特殊处理
                    if (entity.getLogStatus() == 0) {
                        // A ColorMatrix with saturation 0 maps every pixel to its grey luminance,
                        // so the head icon shows in greyscale next to grey c7 text.
                        mtvStatusLabel.setText(R.string.user_status_offline);
                        if (entity.getAccType() != 2) {
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
                            mHeadIcon.setColorFilter(colorMatrixColorFilter);
                        }
                        mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                        mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                    } else if (1 == entity.getLogStatus()) {
                        // For login status 1, callStatus picks the string: 0 gives
                        // user_status_online, 1 internal_calling, 2 external_calling and 4
                        // tablet_is_busy. Any other value, such as 3, shows as online.
                        if (entity.getCallStatus() == 0) {
                            mtvStatusLabel.setText(R.string.user_status_online);
                            mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.line_text_color));
                            mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.title_backgroup));
                        } else if (entity.getCallStatus() == 1) {
                            mtvStatusLabel.setText(R.string.internal_calling);
                            mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.line_text_color));
                            mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.status_color_call));
                        } else if (entity.getCallStatus() == 2) {
                            mtvStatusLabel.setText(R.string.external_calling);
                            mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.line_text_color));
                            mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.status_color_call));
                        }else if (entity.getCallStatus() == 4) {
                            mtvStatusLabel.setText(R.string.tablet_is_busy);
                            mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.line_text_color));
                            mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.status_color_call));
                        }else {
                            mtvStatusLabel.setText(R.string.user_status_online);
                            mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.line_text_color));
                            mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.title_backgroup));
                        }
                    } else if (2 == entity.getLogStatus()) {
                        // Login status 2 and every value other than 0 or 1 share this logout text
                        // and greyed appearance.
                        mtvStatusLabel.setText(R.string.user_status_logout);
                        if (entity.getAccType() != 2) {
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
                            mHeadIcon.setColorFilter(colorMatrixColorFilter);
                        }
                        mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                        mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                    } else {
                        mtvStatusLabel.setText(R.string.user_status_logout);
                        if (entity.getAccType() != 2) {
                            ColorMatrix cm = new ColorMatrix();
                            cm.setSaturation(0);
                            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
                            mHeadIcon.setColorFilter(colorMatrixColorFilter);
                        }
                        mtvNameLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                        mtvStatusLabel.setTextColor(ApplicationContext.getColor(R.color.c7));
                    }
                } else {
                    mtvStatusLabel.setVisibility(View.GONE);
                }

                // The name is set after the colour changes. When a keyword is present, the matched
                // characters keep the title_backgroup span colour whatever text colour was chosen
                // above.
                if(TextUtils.isEmpty(numberStr)){
                    mtvNameLabel.setText(entity.getUsername());
                }else {
                    mtvNameLabel.setText(highlight(entity.getUsername(),numberStr));
                }

            }else if (-1 == entity.getAccType()) {
                // For label rows the username field carries the value shown in parentheses.
                // Username "3" gives the family_list_text string followed by " (3)".
                if (tv_device_name != null && !TextUtils.isEmpty(entity.getUsername())) {
                    tv_device_name.setText(mContext.getResources().getString(R.string.family_list_text) + " (" + entity.getUsername() + ")");
                } else {
                    // An empty username shows " (0)" after the label text.
                    tv_device_name.setText(mContext.getResources().getString(R.string.family_list_text) + " (0" + ")");
                }
            }
        }
    }


    /**
     * 关键字高亮显示
     *
     * @param target  需要显示的文字
     * @param keyword 需要高亮的关键字
     * @return spannable 处理完后的结果，记得不要toString()，否则没有效果
     */
    public SpannableStringBuilder highlight(String target, String keyword) {
        // Pattern.quote makes the keyword literal, so "1.2" matches only that exact text and not
        // "1x2". CASE_INSENSITIVE lets "ab" match "AB".
        SpannableStringBuilder spannableString = new SpannableStringBuilder(target);
        String regex = Pattern.quote(keyword);//匹配规则
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);//忽略大小写
        Matcher matcher = pattern.matcher(target);
        // Each match gets its own new span because one span object can be attached to only one
        // range. For target "Room 12 / 12a" and keyword "12", spans cover indexes 5–7 and 10–12.
        while (matcher.find()) {
            ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.title_backgroup));
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of a match is not
            // coloured.
            spannableString.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return spannableString;
    }


    /**
     * Does not rebind anything. The new keyword shows on visible rows only after they are bound
     * again.
     */
    public void setNumberStr(String numStr){
        this.numberStr=numStr;
    }


    /**
     * Releases the bitmap last loaded for a tablet row and drops the reference. The guard makes a
     * second call, or a call after the bitmap was recycled elsewhere, do nothing.
     */
    public void recycleBitmap(){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
            bitmap=null;
        }
    }
}

/*
 * RecyclerView adapter that lists inner call log entries. An entry whose fromUuid equals the local
 * user's uuid uses the outgoing layout; every other entry uses the incoming one. Binding writes a
 * relative start time, either a duration or a hang-up hint, and a head image chosen by direction
 * and account type. setCallLogs copies entries into the adapter's own list but does not notify the
 * RecyclerView. The long-click listener must be set before view holders are created, because each
 * holder reads it once in its constructor.
 */
package com.bravolin.internalcall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.model.GenInnerUsersModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InnerCallLogAdapter extends RecyclerView.Adapter<InnerCallLogAdapter.ViewHolder> {

    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder maps each to its
     * layout.
     */
    private static final int ITEM_TYPE_CALL_IN = 1;
    private static final int ITEM_TYPE_CALL_OUT = 2;


    /**
     * Read only in the ViewHolder constructor, so changing it later does not reach holders that
     * already exist.
     */
    private View.OnLongClickListener mItemLongClick;
    /**
     * Owned by the adapter. setCallLogs copies into it rather than keeping the caller's list.
     */
    private List<InnerCallLog> mlstCallLog = new ArrayList<>();
    private final Context mContext;
    /**
     * An entry whose fromUuid equals this value is treated as outgoing for its layout, hint text
     * and head icon.
     */
    private final int MeUuid;
    private final String CallerHeadIcon;
    private final String MeHeadIcon;


    public InnerCallLogAdapter(Context context, int MyUuid, String CallerHIcon, String Me_HeadIcon) {
        mContext = context;
        MeUuid = MyUuid;
        CallerHeadIcon = CallerHIcon;
        MeHeadIcon = Me_HeadIcon;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any viewType other than ITEM_TYPE_CALL_OUT gets the incoming layout.
        int inflateId = R.layout.inner_call_in_item_layout;
        if (ITEM_TYPE_CALL_OUT == viewType) {
            inflateId = R.layout.inner_call_out_item_layout;
        }
        view = LayoutInflater.from(mContext).inflate(inflateId, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Skips binding when the position is outside the current list, which can happen if the
        // list changed without a notify.
        if (holder != null && mlstCallLog.size() > position && position >= 0) {
            holder.BindView(mlstCallLog.get(position));
        }

    }

    @Override
    public int getItemCount() {
        return mlstCallLog.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Unlike onBindViewHolder, this has no bounds check, so it relies on getItemCount matching
        // the list.
        if (mlstCallLog.get(position).getFromUuid() == MeUuid) {
            return ITEM_TYPE_CALL_OUT;
        } else {
            return ITEM_TYPE_CALL_IN;
        }

    }

    /**
     * Clears, then copies. A null argument throws at addAll after the old entries are already
     * gone. The caller must notify the adapter afterwards.
     */
    public void setCallLogs(List<InnerCallLog> logs) {
        mlstCallLog.clear();
        mlstCallLog.addAll(logs);
    }

    public void setItemLongClick(View.OnLongClickListener itemLongClick) {
        this.mItemLongClick = itemLongClick;
    }


    class ViewHolder extends RecyclerView.ViewHolder {


        /**
         * Field initializers run after super(itemView) has set itemView, so the lookup here sees
         * the inflated view.
         */
        View mLayout = itemView.findViewById(R.id.ll_call_log);
        TextView mCallDateTime;
        TextView mCallDuration;
        ImageView mHead;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            // The listener is captured here, once per holder.
            mLayout.setOnLongClickListener(mItemLongClick);

            mCallDateTime = itemView.findViewById(R.id.tv_call_log_datetime);
            mCallDuration = itemView.findViewById(R.id.tv_call_log_duration);
            mHead = itemView.findViewById(R.id.img_call_log_user_head);
        }


        public void BindView(InnerCallLog innerCallLog) {
            mCallDateTime.setText(getDateTimeFormat(innerCallLog.getStartTime()));
            // Type 2 entries show a hang-up hint chosen by call direction. Every other entry,
            // including a null type, shows the duration label with mm:ss.
            if (innerCallLog.getType() != null && innerCallLog.getType() == 2) {
                if (innerCallLog.getFromUuid() == MeUuid) {
                    mCallDuration.setText(getHintContent(true, innerCallLog.getHangUpType(), innerCallLog.getDuration()));
                } else {
                    mCallDuration.setText(getHintContent(false, innerCallLog.getHangUpType(), innerCallLog.getDuration()));
                }
            } else {
                mCallDuration.setText(getCallDuration(innerCallLog.getDuration()));
            }

            if (mLayout != null) {
                // The tag lets the long-click listener recover the entry from the clicked view.
                mLayout.setTag(innerCallLog);
            }

            if (innerCallLog.getFromUuid() == MeUuid) {
                ImageUtils.getInstance().setImageWithCircle(mContext, MeHeadIcon, mHead, com.bravolin.base.library.R.mipmap.default_icon, com.bravolin.base.library.R.mipmap.default_icon);
            } else {
                // For incoming entries, the caller's account type is looked up by fromUuid to
                // choose between the handset icon and the caller's head image.
                int ype = GenInnerUsersModel.getInstance().getInfo(innerCallLog.getFromUuid()).getAccType();
                // account type 2 is a handset
                if (ype == 2) {
                    ImageUtils.getInstance().setImageCircle(
                            mContext,
                            R.mipmap.handset_icon,
                            mHead);
                } else {
                    ImageUtils.getInstance().setImageWithCircle(mContext, CallerHeadIcon, mHead, com.bravolin.base.library.R.mipmap.default_icon, com.bravolin.base.library.R.mipmap.default_icon);
                }

            }

        }
    }


    private String getDateTimeFormat(long callTime) {
        Log.i("hou", "getDateTimeFormat() " + callTime);

        Date date = new Date(callTime);
        int dayNumber = calDayNumber(new Date(), date);

        // A day number of 0 shows time only, and 1 adds the "yesterday" prefix. Larger values show
        // date and time. A negative value, meaning a future start time, also falls into the
        // time-only branch.
        if (dayNumber <= 1) {
            java.text.DateFormat timeDateFormat = java.text.DateFormat.getTimeInstance();
            if (dayNumber == 1) {
                return mContext.getResources().getString(R.string.inner_call_log_yesterday) + " " + timeDateFormat.format(date);
            } else {
                return timeDateFormat.format(date);
            }
        } else {
            java.text.DateFormat date_dateFormat = java.text.DateFormat.getDateTimeInstance();
            return date_dateFormat.format(date);
        }

    }


    /**
     * Counts calendar days, not 24-hour spans, so a call at 23:50 on day 99 seen at 00:10 on day
     * 100 gives 1. Across a year boundary, today on day 2 with a call on day 365 of a 365-day year
     * gives 2 - 365 = -363, and the loop adds 365 to make 2.
     */
    private int calDayNumber(Date today, Date date) {
        int result;

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(today);
        int dayNumber = calendar1.get(Calendar.DAY_OF_YEAR);

        // Used only for the log lines below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String str = format.format(calendar1.getTime());
        Log.i("hou", " calDayNumber 1= " + str);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);
        int dayNumber2 = calendar2.get(Calendar.DAY_OF_YEAR);
        String str2 = format.format(calendar2.getTime());
        Log.i("hou", " calDayNumber 2= " + str2);

        Log.i("hou", " day1= " + dayNumber + " day2 = " + dayNumber2);

        result = dayNumber - dayNumber2;

        // add the days of each full year lying between the two dates
        Calendar yearWalker = (Calendar) calendar2.clone();
        // Adds the length of each year from the call's year up to, but not including, the current
        // year. getActualMaximum makes leap years count 366.
        while (yearWalker.get(Calendar.YEAR) < calendar1.get(Calendar.YEAR)) {
            result += yearWalker.getActualMaximum(Calendar.DAY_OF_YEAR);
            yearWalker.add(Calendar.YEAR, 1);
        }

        return result;
    }


    /**
     * For a duration of 75, this produces the label, a space and "01:15".
     */
    private String getCallDuration(int duration) {
        StringBuilder datetime = new StringBuilder();
        datetime.append(mContext.getResources().getString(R.string.inner_call_log_duration));
        datetime.append(" ");
        datetime.append(getCallTimeForamt(duration));
        return datetime.toString();
    }

    /**
     * A hintType of 0, or any value outside 1 to 5, yields an empty string. Type 5 shows the
     * duration on either side, and the incoming side maps 1 and 4, and 2 and 3, to shared texts.
     */
    public String getHintContent(boolean bOutgoing, int hintType, int duration) {
        String hintContent = "";

        if (hintType != 0) {
            if (!bOutgoing) {
                if (1 == hintType || 4 == hintType) {
                    hintContent = "Call cancelled by caller";
                } else if (2 == hintType || 3 == hintType) {
                    hintContent = "Declined";
                } else if (5 == hintType) {
                    hintContent = getCallDuration(duration);
                }
            } else {
                if (1 == hintType) {
                    hintContent = "Call wasn't answered";
                } else if (2 == hintType) {
                    hintContent = "Call declined by user";
                } else if (3 == hintType) {
                    hintContent = "Canceled";
                } else if (4 == hintType) {
                    hintContent = "Call declined by user";
                } else if (5 == hintType) {
                    hintContent = getCallDuration(duration);
                }

            }
        }

        return hintContent;
    }

    /**
     * Splits seconds with integer division, so 3725 gives hour 1, remainder 125, minute 2 and
     * second 5, producing "01:02:05". Under an hour, only "mm:ss" is shown, for example 59 gives
     * "00:59".
     */
    public static String getCallTimeForamt(int seconds) {
        int minute, hour;
        int second;
        hour = seconds / 3600;
        seconds = seconds - hour * 3600;
        minute = seconds / 60;
        second = seconds - minute * 60;
        if (hour > 0) {
            return String.format(
                    Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
        }
    }
}

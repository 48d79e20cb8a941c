/*
 * RecyclerView adapter for a selectable list of inner call log entries. Each row has a select icon
 * whose image follows the entry's isSelected value, and the entry is stored in that icon's tag for
 * the click listener. The layout is outgoing when fromUuid equals the local uuid and incoming
 * otherwise. Rows show a relative start time, a duration or hang-up hint, and a head image. Each
 * ViewHolder formats time and duration with its own helpers, while the adapter-level
 * getHintContent uses the adapter's getCallDuration. The select listener must be set before
 * holders are created, and setCallLogs does not notify the RecyclerView.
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

public class InnerDelCallLogAdapter extends RecyclerView.Adapter<InnerDelCallLogAdapter.ViewHolder> {

    private static final int ITEM_TYPE_CALL_IN = 1;
    private static final int ITEM_TYPE_CALL_OUT = 2;


    /**
     * Used to inflate rows, read string resources and load head images.
     */
    private Context mContext;
    private List<InnerCallLog> mlstCallLog = new ArrayList<>();
    /**
     * Attached to each select icon when its holder is constructed, so setting it later does not
     * reach holders that already exist.
     */
    private View.OnClickListener mItemSelectClick;

    private String CallerHeadIcon;
    /**
     * The local user's uuid. A matching fromUuid marks an entry as outgoing.
     */
    private int MeUuid;
    private String MeHeadIcon;

    public InnerDelCallLogAdapter(Context context, int MyUuid, String CallerHIcon, String Me_HeadIcon) {
        mContext = context;
        MeUuid = MyUuid;
        CallerHeadIcon = CallerHIcon;
        MeHeadIcon = Me_HeadIcon;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Every viewType other than ITEM_TYPE_CALL_OUT inflates the incoming selectable layout.
        int inflateId = R.layout.inner_del_call_in_item_layout;
        if (ITEM_TYPE_CALL_OUT == viewType) {
            inflateId = R.layout.inner_del_call_out_item_layout;
        }

        view = LayoutInflater.from(mContext).inflate(inflateId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Positions outside the current list are not bound, which guards against a list replaced
        // without a notify.
        if (holder != null && mlstCallLog.size() > position && position >= 0) {
            holder.BindView(mlstCallLog.get(position));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Indexes the list directly without a bounds check, so getItemCount must match the list.
        if (mlstCallLog.get(position).getFromUuid() == MeUuid) {
            return ITEM_TYPE_CALL_OUT;
        } else {
            return ITEM_TYPE_CALL_IN;
        }
    }

    /**
     * Replaces the contents by copying. A null list throws after clearing, and no change
     * notification is sent.
     */
    public void setCallLogs(List<InnerCallLog> logs) {
        mlstCallLog.clear();
        mlstCallLog.addAll(logs);
    }


    @Override
    public int getItemCount() {
        return mlstCallLog.size();
    }


    public void setItemSelectClick(View.OnClickListener itemSelectClick) {
        this.mItemSelectClick = itemSelectClick;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These initializers run after super(itemView), so each lookup reads the inflated row.
         */
        View mLayout = itemView.findViewById(R.id.ll_call_log);

        ImageView iv_select = itemView.findViewById(R.id.iv_select);
        TextView mCallDateTime = itemView.findViewById(R.id.tv_call_log_datetime);
        TextView mCallDuration = itemView.findViewById(R.id.tv_call_log_duration);
        ImageView mHead = itemView.findViewById(R.id.img_call_log_user_head);

        public ViewHolder(View itemView) {
            super(itemView);

            // Binds the listener captured at construction time to the icon, not to the whole row.
            iv_select.setOnClickListener(mItemSelectClick);
        }

        public void BindView(InnerCallLog innerCallLog) {
            mCallDateTime.setText(getDateTimeFormat(innerCallLog.getStartTime()));

            // Type 2 entries get a direction-based hang-up hint. Others, including a null type,
            // get the duration label.
            if (innerCallLog.getType() != null && innerCallLog.getType() == 2) {
                if (innerCallLog.getFromUuid() == MeUuid) {
                    mCallDuration.setText(getHintContent(true, innerCallLog.getHangUpType(), innerCallLog.getDuration
                            ()));
                } else {
                    mCallDuration.setText(getHintContent(false, innerCallLog.getHangUpType(), innerCallLog.getDuration()));
                }
            } else {
                mCallDuration.setText(getCallDuration(innerCallLog.getDuration()));
            }

            if (iv_select != null) {
                // The click listener receives the clicked icon, and its tag carries the entry it
                // belongs to.
                iv_select.setTag(innerCallLog);
            }

            // The icon image reflects the entry's selected state each time the row is bound.
            if (innerCallLog.getIsSelected()) {
                iv_select.setImageResource(R.mipmap.ic_selected);
            } else {
                iv_select.setImageResource(R.mipmap.ic_unselected);
            }

            if ((innerCallLog.getFromUuid() == MeUuid)) {
                ImageUtils.getInstance().setImageWithCircle(mContext, MeHeadIcon, mHead, com.bravolin.base.library.R
                        .mipmap.default_icon, com.bravolin.base.library.R.mipmap.default_icon);
            } else {
                // For an incoming entry, the sender is looked up by fromUuid, and its account type
                // decides between the handset icon and the caller image.
                int ype = GenInnerUsersModel.getInstance().getInfo(innerCallLog.getFromUuid()).getAccType();
                // account type 2 is a handset
                if (ype == 2) {
                    ImageUtils.getInstance().setImageCircle(
                            mContext,
                            R.mipmap.handset_icon,
                            mHead);
                } else {
                    ImageUtils.getInstance().setImageWithCircle(mContext, CallerHeadIcon, mHead, com.bravolin.base
                            .library.R.mipmap.default_icon, com.bravolin.base.library.R.mipmap.default_icon);
                }


            }
        }


        private String getDateTimeFormat(long callTime) {
            Log.i("hou", "getDateTimeFormat() " + callTime);

            Date date = new Date(callTime);
            int dayNumber = calDayNumber(new Date(), date);

            // 0 shows time only and 1 shows "yesterday" plus time. Values above 1 show full date
            // and time, and negative values, from future timestamps, show time only.
            if (dayNumber <= 1) {
                java.text.DateFormat timeDateFormat = java.text.DateFormat.getTimeInstance();
                if (dayNumber == 1) {
                    return mContext.getResources().getString(R.string.inner_call_log_yesterday) + " " + timeDateFormat
                            .format(date);
                } else {
                    return timeDateFormat.format(date);
                }
            } else {
                java.text.DateFormat date_dateFormat = java.text.DateFormat.getDateTimeInstance();
                return date_dateFormat.format(date);
            }

        }


        /**
         * Returns the difference in calendar days. Seen on day 100, a call on day 98 gives 2
         * regardless of the hours. A call on day 364 of a 366-day previous year, seen on day 1,
         * gives 1 - 364 + 366 = 3.
         */
        private int calDayNumber(Date today, Date date) {
            int result;

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(today);
            int dayNumber = calendar1.get(Calendar.DAY_OF_YEAR);

            // Only feeds the log messages.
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
            // Walks year by year from the call's year up to the current year, adding each year's
            // actual length so leap years count 366.
            while (yearWalker.get(Calendar.YEAR) < calendar1.get(Calendar.YEAR)) {
                result += yearWalker.getActualMaximum(Calendar.DAY_OF_YEAR);
                yearWalker.add(Calendar.YEAR, 1);
            }

            return result;
        }

        /**
         * Used by BindView for entries that are not type 2. Forty seconds yields the label
         * followed by " 00:40".
         */
        private String getCallDuration(int duration) {
            StringBuilder datetime = new StringBuilder();
            datetime.append(mContext.getResources().getString(R.string.inner_call_log_duration));
            datetime.append(" ");
            datetime.append(getCallTimeForamt(duration));
            return datetime.toString();
        }
    }

    /**
     * Serves getHintContent for hint type 5, so the text matches the holder's duration text.
     */
    private String getCallDuration(int duration) {
        StringBuilder datetime = new StringBuilder();
        datetime.append(mContext.getResources().getString(R.string.inner_call_log_duration));
        datetime.append(" ");
        datetime.append(getCallTimeForamt(duration));
        return datetime.toString();
    }

    /**
     * Yields an empty string for hint type 0 or any type outside 1 to 5. Outgoing types 2 and 4
     * share one text. Incoming types 1 and 4 share one text, as do 2 and 3.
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
     * Integer division splits the seconds: 3600 gives "01:00:00", while 3599 gives minute 59 and
     * second 59, producing "59:59" without an hour field.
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

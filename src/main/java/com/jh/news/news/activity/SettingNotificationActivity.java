/*
 * Shows and edits message notification settings: on/off icons for several message types and a
 * daily time window for push messages. onCreate loads the stored time window and the switch
 * states. Clicking the push, disclose or feedback row flips that stored flag and then redraws its
 * icon from the value just stored. The window is stored as an "HH:mm-HH:mm" string. initView and
 * showDialog both parse it and fall back to 09:00-22:00 when it is missing or malformed; initView
 * also saves that default. The picker's OK button writes the chosen range back.
 */
package com.jh.news.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.wheel.widget.dialog.TimePickerDialog;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.usercenter.model.UserSettingHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingNotificationActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView pushMessageTime;
    private TextView report_reply;
    /**
     * Start and end of the window, rebuilt from the stored string on every showDialog call and
     * used only to seed the picker.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Set in onCreate before initView and initSwitchState, which both use it, as do the click
     * handlers afterwards.
     */
    private Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_notification);
        mContext = getApplicationContext();
        initView();
        initSwitchState();
    }

    /**
     * Sets four switch icons from two stores: MesReceiveControlPre holds push and feedback, and
     * UserSettingHelper holds social and disclose.
     */
    private void initSwitchState() {
        /**
         * 初始化各个选择框
         */
        setSwitch(R.id.push_message, MesReceiveControlPre.getInstance(mContext)
                .isPushMessageEnable());
        setSwitch(R.id.social_message,
                UserSettingHelper.isSocialMessageEnable(mContext));
        setSwitch(R.id.disclose_message, UserSettingHelper
                .isDiscloseMessageEnable(mContext));
        setSwitch(R.id.feedback_message, MesReceiveControlPre.getInstance(mContext)
                .isFeedbackMessageEnable());
    }

    private void initView() {
        TextView title = (TextView) this.findViewById(R.id.include_nav_textview_title);
        pushMessageTime = (TextView) this.findViewById(R.id.tv_notification_time);
        report_reply = (TextView) this.findViewById(R.id.report_reply);
        report_reply.setText(getString(R.string.report_name) + "回复消息");
        String titleString = "消息提醒设置";
        title.setText(titleString);
        String time = MesReceiveControlPre.getInstance(mContext).getNotificationTime();
        // A null or empty stored time goes to the else branch, which saves the default so later
        // reads find a value in the expected form.
        if (!TextUtils.isEmpty(time)) {
            try {
                // Example: "08:30-21:00" splits into "08:30" and "21:00". A string with no dash,
                // or with more than one, gives a length other than 2 and is replaced by the
                // default.
                String[] s = time.split("-");
                if (s.length == 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    // The parsed dates are thrown away; these calls only check that each half
                    // parses with the HH:mm pattern. A ParseException sends the code to the
                    // default in the catch block.
                    sdf.parse(s[0]);
                    sdf.parse(s[1]);
                    pushMessageTime.setText(time);
                } else {
                    pushMessageTime.setText("09:00-22:00");
                    MesReceiveControlPre.getInstance(mContext).setNotificationTime("09:00-22:00");
                }
            } catch (ParseException e) {
                e.printStackTrace();
                pushMessageTime.setText("09:00-22:00");
                MesReceiveControlPre.getInstance(mContext).setNotificationTime("09:00-22:00");
            }

        } else {
            pushMessageTime.setText("09:00-22:00");
            MesReceiveControlPre.getInstance(mContext).setNotificationTime("09:00-22:00");
        }
        // Only these five views get this activity as their click listener; onClick tells them
        // apart by id.
        this.findViewById(R.id.include_nav_button_return).setOnClickListener(this);
        this.findViewById(R.id.notification_time).setOnClickListener(this);
        this.findViewById(R.id.push_message_enable).setOnClickListener(this);
        this.findViewById(R.id.disclose_message_enable).setOnClickListener(this);
        this.findViewById(R.id.feedback_message_enable).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.include_nav_button_return) {
            finish();
        } else if (id == R.id.notification_time) {
            showDialog();
        } else if (id == R.id.push_message_enable) {
            // The flag is toggled by reading it, negating it and writing it back; the icon is then
            // set from a fresh read, so it shows what was actually stored.
            MesReceiveControlPre.getInstance(mContext).setPushMessageEnable(
                    !MesReceiveControlPre.getInstance(mContext).isPushMessageEnable());
            setSwitch(R.id.push_message, MesReceiveControlPre.getInstance(mContext)
                    .isPushMessageEnable());
        } else if (id == R.id.disclose_message_enable) {
            UserSettingHelper.setDiscloseMessageEnable(mContext, !UserSettingHelper.isDiscloseMessageEnable(mContext));
            setSwitch(R.id.disclose_message, UserSettingHelper.isDiscloseMessageEnable(mContext));
        } else if (id == R.id.feedback_message_enable) {
            MesReceiveControlPre.getInstance(mContext).setFeedbackMessageEnable(!MesReceiveControlPre.getInstance(mContext).isFeedbackMessageEnable());
            setSwitch(R.id.feedback_message, MesReceiveControlPre.getInstance(mContext).isFeedbackMessageEnable());
        }
    }

    public void showDialog() {
        // 获取当前时间
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        String time = MesReceiveControlPre.getInstance(mContext).getNotificationTime();
        if (!TextUtils.isEmpty(time)) {
            try {
                String[] s = time.split("-");
                // 只需要分析时和分 参考SimpleDateFormat

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                if (s.length == 2) {
                    Date d1 = sdf.parse(s[0]);
                    Date d2 = sdf.parse(s[1]);
                    // Only hour and minute carry meaning here: each parsed Date holds the HH:mm
                    // from the string, and these Calendars seed the picker's start and end.
                    startCalendar.setTime(d1);
                    endCalendar.setTime(d2);
                } else {
                    setDefaultCalender();
                }
            } catch (ParseException e) {
                e.printStackTrace();
                setDefaultCalender();
            }
        } else {
            setDefaultCalender();
        }

        final TimePickerDialog tpd = new TimePickerDialog(this,R.style.timepicker_dialog);
        tpd.setDefaultStartTime(startCalendar);
        tpd.setDefaultEndTime(endCalendar);
        tpd.show();
        tpd.getOKButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushMessageTime != null){
                    String starttime = String.format("%02d", tpd.getStartTime().get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", tpd.getStartTime().get(Calendar.MINUTE));
                    String endtime = String.format("%02d", tpd.getEndTime().get(Calendar.HOUR_OF_DAY)) + ":" + String.format("%02d", tpd.getEndTime().get(Calendar.MINUTE));
                    // Equal start and end times, e.g. 09:00 and 09:00, are rejected. The return
                    // skips dismiss, so the dialog stays open. An end time earlier than the start
                    // passes this check.
                    if (starttime.equals(endtime)){
                        showToastShort("设置消息推送时间不能相同，请重新设置");
                        return;
                    }
                    // Builds the zero-padded "HH:mm-HH:mm" label, e.g. 9:05 to 21:30 gives
                    // "09:05-21:30", then stores the label text so the saved value matches what is
                    // shown.
                    pushMessageTime
                    .setText(String.format("%02d",tpd.getStartTime().get(Calendar.HOUR_OF_DAY)) + ":"
							+ String.format("%02d", tpd.getStartTime().get(Calendar.MINUTE))
							+ "-"
							+ String.format("%02d",tpd.getEndTime().get(Calendar.HOUR_OF_DAY)) + ":"
                                    + String.format("%02d", tpd.getEndTime().get(Calendar.MINUTE)));
                    MesReceiveControlPre.getInstance(mContext).setNotificationTime(
                            pushMessageTime.getText().toString());
                    }
                // Dismiss also runs when pushMessageTime is null, in which case nothing is saved.
                tpd.dismiss();
            }
        });
        tpd.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tpd.dismiss();
            }
        });
    }

    private void setDefaultCalender() {
        // Calendar.set(year, month, date, hour, minute) with year, month and day set to 0; only
        // the hours 9 and 22 with minute 0 matter, matching the "09:00-22:00" default string.
        startCalendar.set(0, 0, 0, 9, 0);
        endCalendar.set(0, 0, 0, 22, 0);
    }

    /**
     * A switch's state is shown only by swapping its ImageView drawable between auto_read_on and
     * auto_read_off; widgetId must name an ImageView or the cast in the helpers fails.
     */
    private void setSwitch(int widgetId, boolean on) {
        if (on) {
            setSwitchOn(widgetId);
        } else {
            setSwitchOff(widgetId);
        }
    }

    private void setSwitchOn(int widgetId) {
        ImageView view = (ImageView) findViewById(widgetId);
        view.setImageResource(R.drawable.auto_read_on);
    }

    private void setSwitchOff(int widgetId) {
        ImageView view = (ImageView) findViewById(widgetId);
        view.setImageResource(R.drawable.auto_read_off);
    }
}

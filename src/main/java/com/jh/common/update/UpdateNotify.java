/*
 * Builds update notifications with a custom layout showing the app icon, the app label, a message
 * and the time of posting. It hands them to MessageNotification together with an intent that
 * UpdateReceiver acts on. There are two variants: one takes an UpdateMessage and lets the caller
 * choose the code, the notification id and whether the notification is forced. The other takes an
 * UpdateReponse, puts its version into the text and always uses UPDATE_CODE.
 */
package com.jh.common.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.RemoteViews;

import com.jh.common.bean.UpdateReponse;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateNotify {

    /**
     * The UpdateReponse variant uses this value as both the code and the notification id, so each
     * new notification of that kind reuses the same id.
     */
    public static final int UPDATE_CODE = 1005;

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static UpdateNotify notify = new UpdateNotify();

    private UpdateNotify() {
    }

    public static UpdateNotify getInstance() {
        return notify;
    }

	public void notifyUpdate(Context mContext, UpdateMessage updateInfo, int updateCode, int notifyId,boolean isForce) {
        ApplicationInfo info = mContext.getApplicationInfo();
        CharSequence appTitle = info.loadLabel(mContext.getPackageManager());
        String des="发现新版本，请点击升级";
        appTitle = appTitle.toString();
        RemoteViews contentView =
            new RemoteViews(mContext.getPackageName(), R.layout.notify);
        contentView.setImageViewResource(R.id.src, info.icon);
        contentView.setTextViewText(R.id.name, appTitle);
        contentView.setTextViewText(R.id.des, des);
        // The time shown is the time of posting in 24-hour form, for example 14:05.
        SimpleDateFormat f=new SimpleDateFormat("HH:mm");
        contentView.setTextViewText(R.id.time, f.format(new Date()));
        // This intent carries the package-prefixed UPDATEAPPACTION and is aimed at the package in
        // the message's package code.
        Intent intent = UpdateReceiver.getUpdateIntent(updateInfo);
        MessageNotification.getInstance().notifyMessageToBroadcastReceiver(mContext, appTitle.toString(),
            mContext.getApplicationInfo().icon, des,
            intent, updateCode, notifyId, contentView,isForce);
    }
    public void notifyUpdateMessage(Context mContext, UpdateReponse updateInfo) {
        ApplicationInfo info = mContext.getApplicationInfo();
        CharSequence appTitle = info.loadLabel(mContext.getPackageManager());
        // The version is put into the message between the two fixed phrases, for example
        // "发现新版本2.3，请点击升级".
        String des="发现新版本"+updateInfo.getNewVersion()+"，请点击升级";
        appTitle = appTitle.toString();
        RemoteViews contentView =
            new RemoteViews(mContext.getPackageName(), R.layout.notify);
        contentView.setImageViewResource(R.id.src, info.icon);
        contentView.setTextViewText(R.id.name, appTitle);
        contentView.setTextViewText(R.id.des, des);
        SimpleDateFormat f=new SimpleDateFormat("HH:mm");
        contentView.setTextViewText(R.id.time, f.format(new Date()));
        // This intent carries the active-update action and has no target package set.
        Intent intent = UpdateReceiver.getUpdateIntent(updateInfo,mContext);
        MessageNotification.getInstance().notifyMessageToBroadcastReceiver(mContext, appTitle.toString(),
            mContext.getApplicationInfo().icon, des,
            intent, UPDATE_CODE, UPDATE_CODE, contentView);
    }
}

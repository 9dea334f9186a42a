/*
 * A broadcast receiver that runs the in-app update flow. On one of its two package-prefixed update
 * actions, it stores a download URL and a save path and shows a single shared confirmation dialog.
 * On confirmation it downloads through DownloadService and installs the file once the download
 * succeeds. It also handles the system DownloadManager's completion broadcast by installing from
 * the downloaded local URI. context, downUrl and saveFilePath are filled in onReceive and read
 * later by the listeners, so a download can only start after an update broadcast has set them.
 * Subclasses change the file extension and what happens after the download.
 */
package com.jh.common.update;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseToast;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.messagecenter.PacketManagerImp;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.messagecenter.notification.SystemAlertDialog;
import com.jh.exception.JHException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * saveFilePath and downUrl are overwritten by each update broadcast, so the dialog always
     * downloads the most recent request.
     */
    private String saveFilePath;
    private String downUrl;
    private static final String UPDATEAPPACTION = "com.jh.updateApp.action";
    private static final String UPDATEACTIVEAPPACTION = "com.jh.updateApp.active.action";
    private static final String UPDATEAPPINFO = "com.jh.updateApp.new";
    private static final String UPDATEPERMISSION = ".permission.UPDATE";
    /**
     * Static, so it is shared by every instance; a non-null value means a confirmation dialog is
     * open, and showUpdateDialog then shows no other.
     */
    private static SystemAlertDialog updateDialog;
    protected Context context;
   

    /**
     * @Fields downLoadListener : 提示下载新版本的对话框
     */
    public DialogInterface.OnClickListener downLoadListener =
        new DialogInterface.OnClickListener() {

            // The reference is cleared before the download starts, so a later update broadcast can
            // open a new dialog.
            public void onClick(DialogInterface dialog, int which) {
                try {
                    updateDialog = null;
                    DownloadService.getInstance().downNotifyTask(
                        context, downUrl, saveFilePath, downAppListener);
                }
                catch (JHException e) {
                    BaseToastV.getInstance(context).showToastLong("下载失败");
                }
            }

        };

    /**
     * @Fields downAppListener : 下载应用的监听类
     */
    public DownloadListener downAppListener =
        new DownloadListener() {

        	
            public void setDownloadedSize(float size) {
            }

            public void setDownAllSize(float size) {
            }

            public void success(String srcUrl, String saveLocation) {
                finishDownLoad(saveLocation);
            }

            // The retry dialog reuses downLoadListener, which starts the same URL and path again.
            // This dialog is not stored in updateDialog.
            public void failed(String srcUrl, Exception e) {
                SystemAlertDialog.showSystemDialog(context, "下载失败",
                    "由于网络原因或sd卡已满导致下载失败，是否要重新下载？", downLoadListener);
            }

        };

	/**
	 * Appended to the saved file name; PatchUpdateReceiver overrides it with ".patch".
	 */
	protected String getFileType(){
		return ".apk";
	}
	/**
	 * Instances come from newInstance or from subclasses.
	 */
	protected UpdateReceiver() {
    }
    
    
    public static UpdateReceiver newInstance(){
    	return new UpdateReceiver();
    }

    protected void finishDownLoad(String saveLocation){
    	   saveLocation = saveLocation.replace("file:///", "/");
           File file = new File(saveLocation);
           // Installs only when the file exists and is not empty; the log line below runs either
           // way.
           if(file.exists()&&file.length()>0){
          	 AppInstallUtil.installApp(context, saveLocation);
           }
           Log.i("app length", saveLocation +file.length());
    }
    /**
     * 显示更新该版本的对话框
     * @param content
     */
    private void showUpdateDialog(String content) {
    	Log.e("showUpdateDialog", "showUpdateDialog");
    	// Locking on the AppSystem instance makes the check and the assignment of the static
    	// dialog one step, so two broadcasts at once cannot open two dialogs.
    	synchronized (AppSystem.getInstance()) {
            if (updateDialog == null) {
            
                updateDialog =
                    SystemAlertDialog.showSystemDialog(context, "升级",
                        content, downLoadListener,
                        new DialogInterface.OnClickListener() {

                            // Cancelling also clears the reference so the next broadcast can show
                            // the dialog again.
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                updateDialog = null;
                            }

                        });
                
            }
        }
    	
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("onReceive", "onReceive");
        // The action is compared without regard to case against this app's package name followed
        // by the suffix.
        if (action.equalsIgnoreCase(context.getPackageName()+UPDATEAPPACTION)) {
        	UpdateMessage updateInfo = (UpdateMessage) intent.getSerializableExtra(UPDATEAPPINFO);
            if (updateInfo != null) {
            	this.context=context.getApplicationContext();
            	// Integer.parseInt throws NumberFormatException when the version code is not a
            	// decimal integer.
            	boolean isnewest=PacketManagerImp.getInstance(context).isNewest(updateInfo.getPackageCode(), Integer.parseInt(updateInfo.getVersionCode()));
            		if (isnewest) {
                    BaseToast.getInstance(context, "您当前的文件已经是最高版本").show();
                }
                else {
                    // For a package "com.a", version code 12 and extension ".apk", the name
                    // becomes "com.av12-" plus the URL's MD5 plus ".apk". The hash gives a
                    // separate file to each URL of the same version.
                    saveFilePath =
                        Environment.getExternalStorageDirectory() + "//JHDownLoad//" + updateInfo.getPackageName() + 
                        "v" + updateInfo.getVersionCode() + "-"
                            + Md5Util.getMD5Str(updateInfo.getUrl()) + getFileType();
                    downUrl = updateInfo.getUrl();
                   // An empty URL shows a toast instead of the dialog.
                   if(TextUtils.isEmpty(downUrl)){
                	   BaseToast.getInstance(context, "升级失败,请您在设置中手动升级").show();
                   }else{
                    showUpdateDialog("是否要升级该程序?");
                   }
                }
            }
            else {
                BaseToast.getInstance(context, "升级失败,请您在设置中手动升级").show();
            }
        }else if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
        	//系统下载完成时
        	completeSystemDownload(context , intent);
        }
        else if (action.equalsIgnoreCase(context.getPackageName()+UPDATEACTIVEAPPACTION)) {
        	Log.e("UPDATEACTIVEAPPACTION", "UPDATEACTIVEAPPACTION");
        	UpdateReponse updateInfo = (UpdateReponse) intent.getSerializableExtra(UPDATEAPPINFO);
            if (updateInfo != null) {
            	this.context=context.getApplicationContext();
                    // This branch names the file after the app label and the version name, without
                    // the "v". It skips the isNewest check and the empty-URL check, and shows the
                    // server's description as the dialog text.
                    saveFilePath =
                            Environment.getExternalStorageDirectory() + "//JHDownLoad//" + context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() + 
                            updateInfo.getNewVersion() + "-"
                                + Md5Util.getMD5Str(updateInfo.getDownLoadUrl()) + getFileType();
                    downUrl = updateInfo.getDownLoadUrl();
                    showUpdateDialog(updateInfo.getDescription());
            }
        }
    }
    /**
     * @方法备注: 系统下载之后打开文件
     * @param context
     * @param intent
     */
    @TargetApi(9)
	private void completeSystemDownload(Context context, Intent intent) {
    	// The id defaults to 0 when the extra is missing. The query then matches no row, and
    	// nothing happens.
    	long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
    	DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    	DownloadManager.Query query = new DownloadManager.Query();
    	Log.i("downId", ""+downId);
    	query.setFilterById(downId);
    	Cursor c = downloadManager.query(query);
    	if(c.moveToFirst()) {
    		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
    		// Only a successful status leads to an install; any other status shows a failure
    		// toast. A missing row does nothing.
    		if(DownloadManager.STATUS_SUCCESSFUL == status) {
    			c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
    			String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
    			if(!TextUtils.isEmpty(uriString)){
    				Log.i("uriString", uriString);
					try {
						// Decodes percent escapes such as "%20" to a space so the path matches the
						// file on disk. If UTF-8 is unsupported, the raw URI is used instead.
						String decodeString = URLDecoder.decode(uriString, "utf-8");
						finishDownLoad(decodeString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						finishDownLoad(uriString);
					}
    					
    			}
			}else{
				BaseToast.getInstance(context, "下载失败").show();;
				
			}
		}
	}

	public static Intent getUpdateIntent(UpdateReponse updateInfo,Context context) {
        Intent intent = new Intent();
        intent.setAction(context.getPackageName()+UPDATEACTIVEAPPACTION);
        intent.putExtra(UPDATEAPPINFO, updateInfo);
        return intent;
    }
    /**
     * The action carries this app's package name, while the target package comes from the
     * message's package code.
     */
    public static Intent getUpdateIntent(UpdateMessage updateInfo) {
        Intent intent = new Intent();
        intent.setAction(AppSystem.getInstance().getPackageName() + UPDATEAPPACTION);
        intent.setPackage(updateInfo.getPackageCode());
        intent.putExtra(UPDATEAPPINFO, updateInfo);
        return intent;
    }
/**
 * 注册广播
 * @param context
 */
    public void registerReceiver(Context context) {
        // The same receiver is registered twice: once for the two update actions and once for the
        // download completion.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppSystem.getInstance().getPackageName()+UPDATEAPPACTION);
        filter.addAction(AppSystem.getInstance().getPackageName()+UPDATEACTIVEAPPACTION);
        // The update actions are taken only from senders holding this app's signature permission,
        // that is from this app; the download manager's completion is a protected broadcast.
        context.registerReceiver(this, filter, AppSystem.getInstance().getPackageName()+UPDATEPERMISSION, null);
        context.registerReceiver(this, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    public void unregisterReceiver(Context context) {
    	
			// One call removes every registration of this receiver. The platform throws
			// IllegalArgumentException if it was never registered.
			context.unregisterReceiver(this);
		
        
    }
}

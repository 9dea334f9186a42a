/*
 * Shows one row of the about screen that, when clicked, checks for a newer app version, offers it
 * in a dialog, downloads the APK with a progress bar and installs it. The click runs a
 * ClickUpdateTask on the hosting BaseActivity. Its success callback stores updateinfo and calls
 * showUpdateSelectView, whose confirm button calls downloadApp. downloadApp creates the progress
 * dialog before starting the transfer, because the DownloadListener callbacks dismiss and update
 * that same dialog. appAllSize is written by setDownAllSize and read by setDownloadedSize to turn
 * bytes into a percentage, and updateinfo must be set before the dialog or the download run.
 */
package com.jh.common.about.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToast;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.app.util.Md5Util;
import com.jh.common.bean.UpdateReponse;
import com.jh.common.download.DownloadException;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.messagecenter.notification.SystemAlertDialog;
import com.jh.common.test.R;
import com.jh.common.update.ClickUpdateTask;
import com.jh.net.NetStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

public class CheckUpdateView extends CommonView {// 点击更新
	/**
	 * Assigned in the update task's success callback; read by the update dialog, the download, the
	 * retry and the cancel button.
	 */
	UpdateReponse updateinfo;
	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;
	private AboutService service;
	/**
	 * Total download size reported by setDownAllSize; divisor for the percentage shown in the
	 * progress bar.
	 */
	private float appAllSize;
	private String localPath;
	/**
	 * Recreated for every download by createProgressDialog and dismissed by the listener
	 * callbacks.
	 */
	ProgressDialog progress = null;
	ProgressDialog dialog;
	AlertDialog updateInfoDialog;
	private DownloadService downloadService;
	private Context context;

	public CheckUpdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	public CheckUpdateView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	public CheckUpdateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	@Override
	public void initView() {
		// Replaces the constructor's context with getContexts(), so dialogs, inflation and file
		// paths use that value.
		this.context = getContexts();
		service = new AboutService();
		LayoutInflater mInflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this view itself, so the layout params below
		// apply to this row.
		View v = mInflater.inflate(R.layout.common_about_layout_child_items, this,true);
		v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name = (TextView) v.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) v.findViewById(R.id.iamgeview_jiantou);
		downloadService=DownloadService.newDownLoadQueue(2);
	}
	public void setResourcesContent() {
		// A drawable id of 0 means none was set, and the default image is kept.
		if (getDrawIds() != 0) {
			iamgeview_jiantou.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}
	public void setTextSize(float textsize) {
		this.textview_about_name.setTextSize(textsize);
	}
	public void setTextColor(int selectColor) {
		this.textview_about_name.setTextColor(selectColor);
	}
	/**
	 * The activity comes from the view's context or, failing that, from the view's tag. A null tag
	 * leaves activity null, and the task is then built but never executed.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			BaseActivity activity;
			if(context instanceof BaseActivity){
				activity = (BaseActivity) context;
			}else{
				activity = (BaseActivity) v.getTag();
			}
			/**
			 * 先判断网络
			 */
			if(NetStatus.hasNet(context)){
				ClickUpdateTask task =new ClickUpdateTask(AppSystem.getInstance().getContext()){
					public void prepareTask(Void... params) {
						super.prepareTask(params);
						activity.showLoading("正在获取最新版本信息...");
					}
					public void fail(String msg) {
						BaseToast.getInstance(activity, "获取版本信息失败,请稍后再试").show();;
						activity.hideLoading();
					}
					public void success() {
						super.success();
						// Stored before showUpdateSelectView because the dialog and the later
						// download read this field.
						CheckUpdateView.this.updateinfo = getUpdateinfo();
						if(hasUpdate()){
							CheckUpdateView.this.showUpdateSelectView();
						}else {
							BaseToast.getInstance(AppSystem.getInstance().getContext(), "当前已是最新版本").show();;
						}
							activity.hideLoading();
					}
				};
				if(activity !=null){
					activity.excuteTask(task);
				}
			}else {
				BaseToast.getInstance(context, "无网络").show();;
			}
		}
	};
	/**
	 * 有新版本弹框
	 */
	public void showUpdateSelectView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.common_checkupdate_alert, null);
		TextView contentText = (TextView) view.findViewById(R.id.check_update_content);
		Button checkupConfirm = (Button) view.findViewById(R.id.chenck_update_confirm);
		Button checkupCancel = (Button) view.findViewById(R.id.check_update_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		updateInfoDialog = builder.create();
		updateInfoDialog.setView(view, 0, 0, 0, 0);
		// An empty description, or the literal text "null" in any case, is replaced by a
		// placeholder before display.
		if(TextUtils.isEmpty(updateinfo.getDescription())||updateinfo.getDescription().trim().equalsIgnoreCase("null"))
			updateinfo.setDescription("暂无功能简介");
		// The package size is divided by 1024 twice to get MB, e.g. 5242880 bytes shows as 5.00MB.
		contentText.setText("\n    新版本功能简介："+updateinfo.getDescription()+"\n\n    版本号："+updateinfo.getNewVersion()+"\n\n    大小："+String.format("%.2fMB",(updateinfo.getPackageSize()/1024.0/1024.0)));
		checkupConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/*
				 * 下载更新版本
				 */
				downloadApp();
				updateInfoDialog.dismiss();
			}
		});
		checkupCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateInfoDialog.dismiss();
			}
		});
		updateInfoDialog.show();
	}
	
	
	/**
	 * 下载失败后重新下载
	 */
	private DialogInterface.OnClickListener reDownLoadListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			downloadApp();
		}
	};

	private void downloadApp() {
		String path = "";
		// Uses external storage when it is mounted, otherwise the app's internal files directory;
		// both use a jhDownLoad subfolder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath()+ File.separator + "jhDownLoad";
		} else {
			path = context.getFilesDir().getAbsolutePath() +File.separator+ "jhDownLoad";
		}
		File pathdir = new File(path);
		if (!pathdir.exists()) {
			pathdir.mkdirs();
		}
		// The name joins the app label, the new version and the MD5 of the download URL, e.g.
		// label App and version 2.1 give App2.1 + hash + .apk, so the same version and URL always
		// map to the same file.
		String name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo())+updateinfo.getNewVersion()+Md5Util.getMD5Str(updateinfo.getDownLoadUrl())+".apk";
		File apkFile = new File(pathdir, name);
		// An empty file is created if absent; a failure is only printed, and the download still
		// starts.
		if (!apkFile.exists()) {
			try {
				apkFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		localPath = apkFile.getAbsolutePath();
		try {
			createProgressDialog();
			Log.i("downloadApp()", "downloadApp()");
			downloadService.executeAdvanceDownloadTask(updateinfo.getDownLoadUrl(), localPath,new DownloadListener() {
				@Override
				public void success(String srcUrl, String savePath) {
					progress.dismiss();
					if (!TextUtils.isEmpty(savePath)) {
						File f = new File(savePath);
						if (f != null && f.exists()) {
							FileInputStream fis = null;
							try {
								fis = new FileInputStream(f);
								// 通过检测文件大小来判断是不是下载出错
								if (fis.available() > 5120 && hasSameSignature(savePath)) {
									AppInstallUtil.installApp(context, savePath);
								} else {
									String error = "下载失败";
									BaseToast.getInstance(context, error).show();;
								}
							} catch (FileNotFoundException e) {
								String error = "下载失败";
								BaseToast.getInstance(context, error).show();;
								e.printStackTrace();
							} catch (IOException e) {
								String error = "下载失败";
								BaseToast.getInstance(context, error).show();;
								e.printStackTrace();
							} finally {
								if (fis != null) {
									try {
										fis.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							String error = "下载失败";
							BaseToast.getInstance(context, error).show();;
						}
					} else {
						String error = "下载失败";
						BaseToast.getInstance(context, error).show();;
					}
				}

				@Override
				public void setDownloadedSize(float size) {
					// Converts bytes to a percentage, e.g. 2.5 MB of 10 MB gives round(0.25*100) =
					// 25.
					progress.setProgress(Math.round((size/appAllSize)*100F));
					if(progress.getProgress()==100){
						progress.dismiss();
					}
				}
				@Override
				public void failed(String srcUrl, Exception e) {
					// Stops the transfer for this URL, hides the progress bar and offers a retry
					// through reDownLoadListener.
					DownloadService.getInstance().stopDownload(updateinfo.getDownLoadUrl());
					String error = "下载失败";
					BaseToast.getInstance(context, error).show();;
					if(progress!=null){
						progress.dismiss();
					}
					SystemAlertDialog.showSystemDialog(context, "下载失败", "由于网络原因或sd卡已满导致下载失败，是否要重新下载？", reDownLoadListener);
				}
				@Override
				public void setDownAllSize(float size) {
					appAllSize = size;
				}
			},false);
		} catch (DownloadException e) {
			e.printStackTrace();
			progress.dismiss();
			BaseToast.getInstance(context, "下载失败").show();
		}
	}

	/**
	 * Compares the certificate sets of the downloaded archive and the installed package, ignoring
	 * their order. Returns false when either set is missing or empty, or when the own package
	 * cannot be found.
	 */
	private boolean hasSameSignature(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The dialog shows 0 to 100 and cannot be dismissed with back, so its cancel button is the
	 * only way to stop the download and close it early.
	 */
	private void createProgressDialog() {
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setMessage("正在下载,请稍等...");
		progress.setMax(100);
		progress.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadService.stopDownload(updateinfo.getDownLoadUrl());
				progress.dismiss();
			}
		});
		progress.show();
	}
}

/*
 * Shows an app-update prompt in one of two modes chosen by the launching intent's extras. With
 * REDOWNLOAD set it offers a retry for a given URL; with an UpdateMessage it starts a background
 * check that closes the screen with a toast when the installed package is already at that version.
 * Pressing OK hands the URL to the DownloadService singleton, which saves the APK to external
 * storage and installs it on success. On failure it relaunches this activity in retry mode. Either
 * button closes the screen, but the download carries on in the service.
 */
package com.jh.common.messagecenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.persistence.file.FileUtil;

import java.io.File;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{

    private TextView description;
    private Button cancel;
    private Button ok;
    
    /**
     * Set only in update-message mode; url is filled in either mode and stays null when the intent
     * carries no extras, in which case OK downloads nothing.
     */
    private UpdateMessage message;
    private boolean redownload = false;
    private String url = null;
    private BaseActivityTask checkApp; 
    
	/**
	 * Extra keys: failed() below writes REDOWNLOAD and URL when it relaunches this screen, and
	 * Message must hold a serializable UpdateMessage.
	 */
	public static final String REDOWNLOAD = "REDOWNLOAD";
	public static final String URL = "URL";
	public static final String Message = "Message";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_layout);
        setTitle(R.string.updateinfo);
        description = (TextView) findViewById(R.id.description);
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            redownload = bundle.getBoolean(REDOWNLOAD, false);
            if(redownload) {
                url = bundle.getString(URL);
                ok.setText(R.string.redownload);
                description.setText(R.string.reloadupdate);
            } else {
                message = (UpdateMessage) bundle.getSerializable(Message);
                if(message != null) {
                	if (checkApp == null)
                		checkApp = new BaseActivityTask(this, getString(R.string.querying)) {
				
							@Override
							public void doTask() throws JHException {
								// The version code arrives as a String, so a non-numeric value
								// makes parseInt throw NumberFormatException rather than
								// JHException.
								boolean isNewest = PacketManagerImp.getInstance(
										UpdateActivity.this).isNewest(
										message.getPackageCode(),
										Integer.parseInt(message
												.getVersionCode()));
								// Throwing here is how doTask reports that no update is needed;
								// fail() then shows the exception text and closes the screen.
								if (isNewest) {
									throw new JHException(getContext()
											.getString(R.string.noneed_update));
								}
							}
							@Override
							public void fail(String errorMessage) {
									Toast toast = BaseToast.getInstance(
											UpdateActivity.this, errorMessage);
									toast.setDuration(Toast.LENGTH_LONG);
									toast.show();
									UpdateActivity.this.finish();
							}
							@Override
							public void success() {
								super.success();
							}
						};
                    // The description and url are set right after the check starts, so pressing OK
                    // before the check finishes still starts the download.
                    excuteTask(checkApp);
                    description.setText(R.string.needupdate);
                    url = message.getUrl();
                }
            }
        }
    }
    
    /**
     * The cancel branch is empty, so Cancel only reaches the finish() call shared by both buttons.
     */
    public void onClick(View v) {
        if(v == cancel) {
        } else if(v == ok) {
            downloadApk();
        }
        this.finish();
    }
    
    private void downloadApk() {
        // With no url, nothing is shown or downloaded, and onClick still finishes the activity.
        if(url != null) {
            BaseToast.getInstance(this, "后台开始下载").show();
            // Every download targets the same file name under JHDownLoad on external storage, so a
            // later download writes over an earlier one.
            File file = FileUtil.createSdcardFile(Environment.getExternalStorageDirectory()+"//JHDownLoad//1.apk");
            DownloadService.getInstance().executeDownloadTask(url, file.getAbsolutePath(),
                    new DownloadListener(){

                        @Override
                        public void failed(String srcUrl, Exception e) {
                            // The failed transfer is stopped before the retry screen opens, and
                            // that screen is given the same source URL.
                            DownloadService.getInstance().stopDownload(srcUrl);
                            Intent intent = new Intent();
                            intent.setClass(UpdateActivity.this, UpdateActivity.class);
                            intent.putExtra(URL, srcUrl);
                            // REDOWNLOAD true makes onCreate take the retry branch, which shows
                            // the redownload texts and skips the version check.
                            intent.putExtra(REDOWNLOAD, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        // Progress callbacks are ignored, so no progress is shown.
                        @Override
                        public void setDownAllSize(float downLoadAllSize) {
                        }

                        @Override
                        public void setDownloadedSize(float downloadedSize) {
                        }

                        @Override
                        public void success(String srcUrl, String saveLocation) {
                            // The installer gets the saved file path reported by the download
                            // service.
                            AppInstallUtil.installApp(UpdateActivity.this, saveLocation);
                        }
                    });
        }
    }
    

}

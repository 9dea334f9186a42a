/*
 * Collects a free-text report about one news article and posts it as JSON to a feedback service,
 * along with app, device and user details. The article's id and title arrive as intent extras in
 * onCreate. The send button first checks connectivity. It then builds one background task on the
 * first tap and reuses it on later taps. The task's doTask sends the request and keeps the raw
 * response in a field. Its success handler parses that field and either closes the screen with a
 * success toast or shows a send-failed toast.
 */
package com.jh.news.news.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FeedBackDTO;
import com.jh.common.bean.FeedbackInfoDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;

public class NewsReportActivity extends BaseCollectActivity {
    /** 导航栏返回按钮 **/
    private Button include_nav_save_button_return;
    /** 导航栏标题栏 **/
    private TextView include_nav_textview_title;
    /** 导航栏提交按钮 **/
    private Button include_nav_save_button_save;
    /** 反馈内容 **/
    private EditText report_content;
    /**
     * Built on the first send tap that has a network and then kept, so later taps pass the same
     * task object to excuteTask instead of building a new one.
     */
    private BaseActivityTask uploadReportTask;
    /**
     * The base feedback endpoint is the configured feedback address with a fixed service path
     * appended; doTask adds the method name SubmitAppFeekback to it.
     */
    private String serverAddress = AddressConfig.getInstance()
            .getFeedBackAddress() + "Pelmedor.AMP.UFM.SV.AppFeedbackSV.svc/";
    /**
     * Both are read from the NewsID and NewsTitle extras and copied into every report, so the
     * report is tied to that article; getStringExtra gives null when an extra is absent.
     */
    private String newsId;
    private String newsTitle;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        newsId = intent.getStringExtra("NewsID");
        newsTitle = intent.getStringExtra("NewsTitle");

        setContentView(R.layout.activity_report_news);

        this.include_nav_save_button_return = (Button) findViewById(R.id.include_nav_save_button_return);
        this.include_nav_textview_title = (TextView) findViewById(R.id.include_nav_textview_title);
        this.include_nav_save_button_save = (Button) findViewById(R.id.include_nav_save_button_save);
        this.report_content = (EditText) findViewById(R.id.report_content);
        include_nav_textview_title.setText(R.string.report_news);
        include_nav_save_button_save.setText(R.string.send);
        include_nav_save_button_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        include_nav_save_button_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checked on every tap before any task is built or run, so with no network the
                // user only sees a toast and nothing is sent.
                if ( !NetStatus.hasNet(NewsReportActivity.this)) {
                    showToast(getResources().getString(R.string.web_error));
                } else {
                    if (uploadReportTask == null) {
                        // The report text is read inside doTask, not here, so each run of this
                        // reused task sends whatever the field holds at that moment.
                        uploadReportTask = new BaseActivityTask(NewsReportActivity.this, "发送中...") {
                            // Holds the raw response from doTask so that success, which runs
                            // afterwards, can parse it.
                            String serverRresult = null;

                            @Override
                            public void doTask() throws JHException {
                                // 获取需要使用的单例对象
                                JHHttpClient client = null;
                                try {
                                    client = ContextDTO.getWebClient();

                                    // 用户反馈类
                                    FeedbackInfoDTO feedbackInfoDTO = new FeedbackInfoDTO();
                                    // 反馈appid
                                    feedbackInfoDTO.setAppId(AppSystem.getInstance().getAppId());
                                    // 反馈apppkg
                                    feedbackInfoDTO.setAppPackageId(AppSystem.getInstance().getAppPackageId());
                                    Context context = AppSystem.getInstance().getContext();
                                    PackageInfo packageInfo;
                                    // Flag 0 asks for no extra package details; only versionName
                                    // is used below.
                                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                    // 反馈的应用版本
                                    feedbackInfoDTO.setClientVersion(packageInfo.versionName);
                                    // 描述（意见）
                                    feedbackInfoDTO.setDescription(report_content.getText().toString().trim());
                                    // 手机型号
                                    feedbackInfoDTO.setPhoneModel(Build.MODEL);
                                    // 手机操作系统型号
                                    feedbackInfoDTO.setPhoneOS("android " + Build.VERSION.RELEASE);
                                    // 处理状态
                                    feedbackInfoDTO.setProcessState("0");
                                    // 用户Id
                                    feedbackInfoDTO.setUserId(ContextDTO.getUserId());
                                    // 用户名称
                                    String userName = ContextDTO.getUserName();
                                    //如果是空先从共享首选项里面取一下
                                    if(userName == null || userName.equals("")){
                                        userName = SharedPreferencesUtil.getInstance().getAccount();
                                    }
                                    feedbackInfoDTO.setUserName(userName);
                                    // The opinion type is fixed at 1 for every report sent from
                                    // this screen.
                                    feedbackInfoDTO.setOpinionInfoType(1);
                                    
                                    feedbackInfoDTO.setNewsId(newsId);
                                    feedbackInfoDTO.setNewsTitle(newsTitle);

                                    // 数据交互的URL：
                                    String FeedRequestUrl = serverAddress + "SubmitAppFeekback";

                                    // Timeouts are in milliseconds: 30 * 1000 = 30 s to connect
                                    // and 90 * 1000 = 90 s to read, set on the client before each
                                    // request.
                                    client.setConnectTimeout(30 * 1000);// 设置连接超时时间。
                                    client.setReadTimeout(90 * 1000); // 设置读取超时时间。
                                    // The feedback info is wrapped in a FeedBackDTO, so the JSON
                                    // body carries it as a nested object inside the wrapper.
                                    FeedBackDTO backDTOSend = new FeedBackDTO();
                                    backDTOSend.setFeedbackInfoDTO(feedbackInfoDTO);

                                    serverRresult = client.request(FeedRequestUrl, GsonUtil.format(backDTOSend));

                                } catch (ContextDTO.UnInitiateException e) {
                                    // If the context is not initialised, the task is marked as
                                    // failed instead of the exception being passed on.
                                    setSuccessFlag(false);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void fail(String errorMessage) {
                                super.fail(errorMessage);
                                // Shows the same generic send-failed toast whatever errorMessage
                                // says.
                                BaseToast.show(NewsReportActivity.this, R.string.send_falied);
                            }

                            @Override
                            public void success() {
                                super.success();
                                // Turns the stored response into a ReturnInfoDTOExt; only its
                                // IsSuccess flag is read.
                                ReturnInfoDTOExt resultDtoExt = GsonUtil.parseMessage(serverRresult,
                                        ReturnInfoDTOExt.class);
                                if (resultDtoExt.isIsSuccess()) {
                                    BaseToast.show(NewsReportActivity.this, R.string.report_success);
                                    // The screen closes only on a confirmed success; otherwise it
                                    // stays open with the text intact so the user can send again.
                                    finish();
                                } else {
                                    BaseToast.show(NewsReportActivity.this, R.string.send_falied);
                                }
                            }
                        };

                    }
                    // Runs on every tap that passes the network check, including the first one,
                    // right after the task is built.
                    excuteTask(uploadReportTask);
                }

            }
        });
    }

}

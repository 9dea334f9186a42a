package com.jh.common.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.app.activity.R;
import com.jh.common.app.application.AppSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareView extends RelativeLayout {
	
	public static final String WX_PACKAGENAME = "com.tencent.mm";
	public static final String YX_PACKAGENAME = "im.yixin";
	public static final String LW_PACKAGENAME = "com.alibaba.android.babylon";
	public static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
	public static final String SINAWB_PACKAGENAME = "com.sina.weibo";
	private static final String MMS_PACKAGENAME = "com.android.mms";
	private static final String MMS_SONY_PACKAGENAME = "com.sonyericsson.conversations";
	private static final String RENREN_PACKAGENAME = "com.renren.mobile.android";
	private static final String TENCENTWB_PACKAGENAME ="com.tencent.WBlog";
	private static final String SINAWB_HD_PACKAGENAME = "com.sina.weibotab";
	private static final String BLUETOOTH_PACKAGENAME="com.android.bluetooth";

	private static final String WX_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
	private static final String WX_GROUP_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI"; 
	private static final String YX_CLASS_NAME = "im.yixin.activity.share.ShareToSnsActivity";
	private static final String YX_GROUP_CLASS_NAME = "im.yixin.activity.share.ShareToSessionActivity";
	
	private static boolean isLWListed = false;
	private boolean isQQFirst;
	/**
	 * Index of the last tapped cell; -1 means nothing has been tapped yet, and
	 * shareContentToOthers refuses to share in that state.
	 */
	private int currentSharePosition = -1;
	long lastTime = 1L;
	
	private Context context;
	private GridView gridView;
	private Button button;
	private TextView shareListTitle;//分享标题
	private TextView share_line_up;//顶部分割线
	private TextView share_line_down;//尾部分割线
	private ProgressBar progressBar;
	/**
	 * Built once in initView and handed to the adapter, so a grid position is also an index into
	 * this list.
	 */
	private List<ShareInfo> shareInfos;
	private String shareWebPageUrl;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String shareMessage;
	private String shareActionName;
	
	/**
	 * Renren credentials are read from assets while the list is built, and shareToFriend reuses
	 * them to set up the client.
	 */
	private String rrAppId;
	private String rrApiKey;
	private String rrSecretKey;
	
	private ShareContentEvent shareContentEvent;
	private cancleButton cButton;
	private shareResult sResult;
	
	private LayoutInflater inflater;
	
	/**
	 * Each constructor sets context and inflater before initView, because building the target list
	 * needs both. The list is never refreshed, so apps installed later only appear in a new
	 * ShareView.
	 */
	public ShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}

	public ShareView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public void setShareContentEvent(ShareContentEvent shareContentEvent){
		this.shareContentEvent = shareContentEvent;
	}
	
	public void setCancleButton(cancleButton cButton){
		this.cButton = cButton;
	}
	
	/**
	 * Passes a null result listener, which also clears any listener set earlier.
	 */
	public void setShareContent(String shareWebPageUrl , String shareTitle , String shareContent , String shareImageUrl , String shareMessage , String shareActionName){
		setShareContent(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareMessage, shareActionName,null);
	}
	
	/**
	 * Every field is overwritten on each call, including sResult, so passing null removes the
	 * previous listener.
	 */
	public void setShareContent(String shareWebPageUrl , String shareTitle , String shareContent , String shareImageUrl , String shareMessage , String shareActionName , shareResult result){
		this.shareWebPageUrl = shareWebPageUrl;
		this.shareTitle = shareTitle;
		this.shareContent = shareContent;
		this.shareImageUrl = shareImageUrl;
		this.shareMessage = shareMessage;
		this.shareActionName = shareActionName;
		sResult = result;
	}
	 
	/**
	 * True only if at least one target was found; initView also skips creating the adapter in that
	 * case.
	 */
	public boolean checkSupportShare(){
		return shareInfos != null && shareInfos.size()>0;
	}
	
	private void initView() {
		// Inflating with attachToRoot true adds the layout as a child of this view, so later
		// findViewById calls on this view also reach its children.
		View layout = inflater.inflate(R.layout.shareviewlayout, this, true);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		gridView=(GridView)layout.findViewById(R.id.shareview_grade);
		button=(Button)layout.findViewById(R.id.shareview_cancel);
		setBackgroundResource(R.drawable.papernormal);
		share_line_up = (TextView) findViewById(R.id.share_line_up);	
		share_line_down =(TextView) findViewById(R.id.share_line_down);
		shareInfos=getShareAppInfos();
		shareListTitle=(TextView) layout.findViewById(R.id.share_list_title);
		if(null!=shareInfos && shareInfos.size()>0){
			ShareAdapter adapter=new ShareAdapter(context, shareInfos);
			adapter.setButtonClick(new ShareAdapter.ImageButtonClick() {
				
				@Override
				public void click(int position) {
					// The position is stored before the content check, so a listener that supplies
					// content later can share to the same cell through shareContentToOthers.
					setCurrentSharePosition(position);
					if(!TextUtils.isEmpty(shareContent)){
						shareToFriend(position);
					}else{
						if(shareContentEvent != null){
							shareContentEvent.getShareContent();
						}
						else{
							// With no content and no listener, only a failure toast is shown;
							// shareResult.faild is not called on this path.
							BaseToastV.getInstance(context).showToastLong("分享失败");	
						}
					}				
				}
			});
			gridView.setAdapter(adapter);
		}
		
		button.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Both listeners are told about a cancel, cButton first and then sResult.
				if(cButton != null)
					cButton.click();
				
				if(sResult != null)
					sResult.cancle();
			}
		});
	}
	
	public void shareContentToOthers(){
		
		if(getCurrentSharePosition() == -1){
			BaseToastV.getInstance(context).showToastLong("分享失败");
			return;
		}
		
		shareToFriend(getCurrentSharePosition());
	}
	
	public void setShareTitleVisibility(int visibility){
		shareListTitle.setVisibility(visibility);
	}
	
	public void setShareUpLineVisibility(int visibility){
		share_line_up.setVisibility(visibility);
	}
	
	public void setShareDownLineVisibility(int visibility){
		share_line_down.setVisibility(visibility);
	}
	
	/**
	 * 获取到本设备安装的app，如果后续安装了app后，根据实际情况再思考刷新问题
	 * @return List<ShareInfo>
	 */
	private List<ShareInfo> getShareAppInfos(){
		
		// isLWListed is static but is reset here on every build, so each list keeps only the first
		// Laiwang activity; isQQFirst does the same for QQ.
		isLWListed = false;
		isQQFirst = true;
		List<ShareInfo> infos = new ArrayList<ShareInfo>();
		// Must run before the filtering below, because it also loads the WeChat and Yixin app ids
		// that the checks further down read.
		List<ResolveInfo> mApps = getLocalShareApps(context);
		if(mApps != null && mApps.size()>0){
			for (ResolveInfo resolveInfo : mApps) {
				String pName = resolveInfo.activityInfo.packageName;
				String aName = null;
				int resId = 0;
				if(pName.equals(BLUETOOTH_PACKAGENAME)){
					continue;
				}
				// aName stays null for any package not matched below, so unknown apps never enter
				// the list. The package names tested are all different, so at most one branch sets
				// a label.
				if (pName.equals(MMS_PACKAGENAME) || pName.equals(MMS_SONY_PACKAGENAME)) {
					aName = "信息";
					resId=R.drawable.share_platform_sms;

				}
				if (pName.equals(SINAWB_PACKAGENAME)) {
					aName = "新浪微博";
					resId=R.drawable.share_platform_sina;

				}
				// A package can resolve to several activities; only the first QQ activity gets a
				// label, and the rest are dropped.
				if (pName.equals(QQ_PACKAGENAME)) {
					if(isQQFirst){
						isQQFirst = false;
						aName = "腾讯QQ";
						resId=R.drawable.share_platform_qq;							
					}
				}
				if (pName.equals(TENCENTWB_PACKAGENAME)) {
					aName = "腾讯微博";
					resId=R.drawable.share_platform_tencent;
				}
				if (pName.equals(LW_PACKAGENAME)) {
					if(!isLWListed){
						isLWListed = true;
						aName = "来往";
						resId=R.drawable.share_platform_laiwang;
					}
				}
				// Without a WeChat app id, only the ShareImgUI activity is listed, as one entry.
				// With an id, ShareImgUI becomes the friend entry and every other WeChat activity
				// becomes a moments entry.
				if (pName.equals(WX_PACKAGENAME)) {
					if(TextUtils.isEmpty(ShareUtil.wxAppId)){
						if(resolveInfo.activityInfo.name.equals(WX_CLASS_NAME)){
							aName = "微信";
							resId=R.drawable.share_platform_wxfriend;
						}
					}
					else{
						if(resolveInfo.activityInfo.name.equals(WX_CLASS_NAME)){
							aName = "微信好友";
							resId=R.drawable.share_platform_wxfriend;							
						}
						else{
							aName = "微信朋友圈";
							resId=R.drawable.share_platform_wxgroup;
						}
					}	
				}
				// Follows the same rule as WeChat, using the Yixin app id and YX_CLASS_NAME.
				if (pName.equals(YX_PACKAGENAME)) {
					
					if(TextUtils.isEmpty(ShareUtil.yxAppId)){
						if(resolveInfo.activityInfo.name.equals(YX_CLASS_NAME)){
							aName = "易信";
							resId=R.drawable.share_platform_yx;
						}
					}
					else{
						if(resolveInfo.activityInfo.name.equals(YX_CLASS_NAME)){
							aName = "易信好友";
							resId=R.drawable.share_platform_yx;
						}
						else{
							aName = "易信朋友圈";
							resId=R.drawable.share_platform_yxfriend;
						}
					}
				}
				if(!TextUtils.isEmpty(aName)){

						ShareInfo shareInfo = new ShareInfo();
						shareInfo.setAppName(aName);
						shareInfo.setPackageName(pName);
						// The resolved activity name is stored so that shareToFriend can tell the
						// friend and moments entries apart.
						shareInfo.setStartClass(resolveInfo.activityInfo.name);
						shareInfo.setResId(resId);
						infos.add(shareInfo);
	
				}
			}
			
			// The Renren entry comes from asset credentials rather than from an installed
			// activity. It is appended last, and only when at least one ACTION_SEND app was found
			// and all three values are non-empty.
			rrAppId=AppSystem.getInstance().readXMLFromAssets("shareAppId.xml","rrAppId");
			rrApiKey=AppSystem.getInstance().readXMLFromAssets("shareAppId.xml","rrApiKey");
			rrSecretKey=AppSystem.getInstance().readXMLFromAssets("shareAppId.xml","rrSecretKey");
			if(rrAppId!=null && rrApiKey!=null && rrSecretKey!=null 
					&& !TextUtils.isEmpty(rrAppId) && !TextUtils.isEmpty(rrApiKey) && !TextUtils.isEmpty(rrSecretKey)){
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setAppName("人人网");
				shareInfo.setPackageName(RENREN_PACKAGENAME);
				shareInfo.setStartClass("");
				shareInfo.setResId(R.drawable.share_platform_renren);
				infos.add(shareInfo);
			}
		}
		
		return infos;
	}
	
	private List<ResolveInfo> getLocalShareApps(Context context){
		
		// The app ids are kept in static ShareUtil fields and read from assets only while they are
		// still empty.
		if(TextUtils.isEmpty(ShareUtil.yxAppId))
			ShareUtil.yxAppId= AppSystem.getInstance().readXMLFromAssets("shareAppId.xml", "yxAppId");
		if(TextUtils.isEmpty(ShareUtil.wxAppId))
			ShareUtil.wxAppId=AppSystem.getInstance().readXMLFromAssets("shareAppId.xml", "wxAppId");
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND, null);            
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent,  0);
        return mApps;

	}
	
	private void doShareByGoogle(String packageName,String classesName,String intentType,String imgUrl,String subject,String content,String webPageUrl){  
		if(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(classesName)|| TextUtils.isEmpty(content))
			return;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);  
		shareIntent.setComponent(new ComponentName(packageName, classesName));
		if(intentType==null)
			shareIntent.setType("image/*");
		else
			shareIntent.setType(intentType);  
		if(imgUrl!=null){
			File f=new File(imgUrl);
			if(f!=null && f.exists()){
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));  
			}else{
				shareIntent.setType("text/*");
			}
		}
		if (subject!=null)  
	        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
		if(webPageUrl!=null){
			if(content.indexOf("http://")<0){
				shareIntent.putExtra(Intent.EXTRA_TEXT, content+webPageUrl);
			}else{
				shareIntent.putExtra(Intent.EXTRA_TEXT, content);
			}
		}else{
			shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		}
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(shareIntent);  
	}  
	
	public void setCancleButtonVisibile(boolean isVisible){
		if(isVisible){
			button.setVisibility(View.VISIBLE);
		}else{
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * line sets the number of columns, and space sets the horizontal spacing in pixels.
	 */
	public void setGridView(int line, int space){
		if(null!=gridView ){
			gridView.setNumColumns(line);
			gridView.setHorizontalSpacing(space);
		}
	}
	
	public void setCurrentSharePosition(int position){
		currentSharePosition = position;
	}
	
	public int getCurrentSharePosition(){
		return currentSharePosition;
	}
	
	public void getShareContent(int position){
	}
	
	/**
	 * position must be a valid index into shareInfos; shareContentToOthers can pass -1 only after
	 * its own check returns.
	 */
	public void shareToFriend(final int position){
		
		String packName = shareInfos.get(position).getPackageName();
		// Success is reported after the content check; empty content reports a failure.
		if (shareContent == null || shareContent.equals("")) {
			BaseToastV.getInstance(context).showToastLong("分享失败");
			if (sResult != null) {
				sResult.faild();
			}
			return;
		}
		if (sResult != null) {
			sResult.success(packName);
		}
		
		if (packName.equals(WX_PACKAGENAME)) {		
			
			String content = shareContent;
			// For WeChat the text is shareMessage, unless it is empty or the "shareApp" marker,
			// cut to 100 characters. For example, a 250-character message sends its first 100
			// characters.
			if(!TextUtils.isEmpty(shareMessage) && !shareMessage.equals("shareApp"))
			{
				if(shareMessage.length() <=100)
					content = shareMessage;
				else
					content = shareMessage.substring(0, 100);
			}
			
			if (shareInfos.get(position).getStartClass()
					.equals(WX_CLASS_NAME)) {
				// 微信好友
				
				ShareToWeixin.getInstance(context).doShareToWeiXin(ShareToWeixin.AppName.weiXin,
						shareWebPageUrl, shareTitle, content,
						shareImageUrl, shareActionName,context);

			} else if (shareInfos.get(position).getStartClass()
					.equals(WX_GROUP_CLASS_NAME)) {
				// 微信朋友圈

				ShareToWeixin.getInstance(context).doShareToWeiXin(ShareToWeixin.AppName.PYQ,
						shareWebPageUrl, shareTitle, content,
						 shareImageUrl, shareActionName,context);

			}	
		}else if (packName.equals(QQ_PACKAGENAME)) {
			// The singleton is given this view's context before each share.
			ShareToQQ.getInstance(context).setContext(context);
			ShareToQQ.getInstance(context).doShareToQQ(shareTitle, shareContent, shareImageUrl, shareWebPageUrl, shareActionName);
		}else if(packName.equals(LW_PACKAGENAME)){
			ShareToLW.doShareToLW(shareWebPageUrl, shareTitle, shareContent, shareImageUrl, shareActionName,context);
		}else if(packName.equals(RENREN_PACKAGENAME)){
			// The client is set up again on every Renren share, using the credentials read while
			// the list was built.
			ShareToRenRen.getInstance(context).initRennClient(rrAppId, rrApiKey, rrSecretKey);
			ShareToRenRen.getInstance(context).doShareEdit(shareMessage, shareTitle, shareContent, shareActionName, shareImageUrl, shareWebPageUrl);
		} else if (packName.equals(YX_PACKAGENAME)) {
			if (shareInfos.get(position).getStartClass()
					.equals(YX_CLASS_NAME)) {
				// 易信好友
				ShareToYX.getInstance(context).doShareToYX(1,
						shareWebPageUrl, shareTitle, shareContent,
						shareImageUrl, shareActionName,context);

			} else if (shareInfos.get(position).getStartClass()
					.equals(YX_GROUP_CLASS_NAME)) {
				// 易信朋友圈
				ShareToYX.getInstance(context).doShareToYX(2, 
						shareWebPageUrl, shareTitle, shareContent,
						shareImageUrl, shareActionName,context);

			}		
		}else if (packName.equals(SINAWB_PACKAGENAME) || packName.equals(TENCENTWB_PACKAGENAME)) {
			// 微博内容限制在140字以内
			
			String content = "#" + shareActionName + "#" + "【" + shareTitle
					+ "】" + shareWebPageUrl ;
			
			// With no message, the post is the hashtag, the bracketed title and the URL.
			if(!TextUtils.isEmpty(shareMessage))
			{
				// The "shareApp" marker swaps the title for shareContent, and that text is not cut
				// to 140 characters.
				if(shareMessage.equals("shareApp"))
					content = "#" + shareActionName + "#"  + shareContent
							+ shareWebPageUrl ;
				else{
					// The message is cut so the whole post stays within 140 characters. For
					// example, if the prefix, title and URL take 60 characters, the message keeps
					// 80; if they alone take 140 or more, the message is left out. This overwrites the
					// shareMessage field, so later shares use the shortened text.
					if(shareMessage.length() > (140-content.length()))
						 shareMessage = shareMessage.substring(0, Math.max(0, 140-content.length()));
					
					content = "#" + shareActionName + "#" + "【" + shareTitle
							+ "】" + shareMessage + shareWebPageUrl ;
				}
			}
			ShareUtil.initShareIntent(context, packName, shareTitle, content);
		} else {
			// Fallback for the SMS and other matched packages: content and URL, followed by a
			// source note that names shareActionName.
			String content = shareContent + shareWebPageUrl
					+ " (来自@" + shareActionName + ")";
			ShareUtil.initShareIntent(context, packName, shareTitle, content);
		}
	}

	public void setProgressBar(ProgressBar progress){
		progressBar = progress;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is replaced with AT_MOST and a very large size; the value is
		// shifted right by two because the mode sits in the top two bits. The view therefore takes
		// all the height its children need instead of being limited by the parent.
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
    
	/**
	 * Called when a cell is tapped while shareContent is empty. The implementor should call
	 * setShareContent and then shareContentToOthers.
	 */
	public interface ShareContentEvent{
		void getShareContent();
	}
	
	public interface cancleButton{
		void click();
	}
	
	/**
	 * success gets the tapped package name once the content check passes, faild is called on empty
	 * content inside shareToFriend, and cancle is called from the cancel button.
	 */
	public interface shareResult{
		void success(String packageName);
		void faild();
		void cancle();
	}
}

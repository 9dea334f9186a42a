/*
 * Lets the user edit the share text, capped at 100 characters, and attach, replace or drop an
 * image before handing the result to ShareToRenRen. The launching intent's extras fill in the
 * title, text and original image URL in initShareData, and the text watcher keeps the counter
 * label in step as the user types. The camera and file buttons start other activities for a
 * result. onActivityResult turns that result into a path in careraUrl, copies it to shareImageUrl
 * and previews it through setBitmap. The send button reads the edited text and forwards it with
 * the other extras unchanged.
 */
package com.jh.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ImageFactory;
import com.jh.common.app.activity.R;
import com.jh.common.cache.CacheManager;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;

import java.io.File;

public class ShareEditActivity extends BaseCollectActivity implements View.OnClickListener{
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * picked file from a camera shot.
	 */
	public static final int FILE = 200; // 本地文件
	public static final int CAMERA = 201; // 摄像头

	private Button top_back_btn,top_send_btn;
	private TextView top_title_tv,share_title_tv,share_content_len;
	private EditText share_content_et;
	private LinearLayout share_image_add,share_image_add_camera,share_image_add_file;
	private ImageView share_image,share_image_delete;
	private TextView share_getoldpic_tv;
	private LinearLayout share_app_info;
	
	/**
	 * oldImaUrl keeps the image URL from the intent, so the add button can bring it back after the
	 * user deletes or replaces the image.
	 */
	private String shareMessage,shareTitle,shareContent,actionName,shareImageUrl,shareWebPageUrl,oldImaUrl;
	/**
	 * Path of the last captured or picked image. It is set before the camera starts when an output
	 * file is given, or in onActivityResult, and it keeps its value between picks.
	 */
	private String careraUrl;
	
	/**
	 * Holds the text to 100 characters and writes the counter label as "n/100".
	 */
	TextWatcher mTextWatcher= new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = share_content_et.getSelectionStart();
				editEnd = share_content_et.getSelectionEnd();
				// Over the limit, only the range from one character before the cursor up to the
				// selection end is removed. For example, typing a 101st character at the end with
				// the cursor at 101 deletes range 100..101. The text is then reset and the cursor
				// put back at its old offset.
				if (temp.length() > 100) { // 输入字数超过100，不再输入
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					share_content_et.setText(s);
					share_content_et.setSelection(tempSelection);
					share_content_len.setText("100/100");
				}else{
					share_content_len.setText(temp.length()+"/100");
				}
			}
		};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareeditlayout);
		// initUI must run first, because initShareData writes into the views it looks up.
		initUI();
		initShareData();
	}
	
	private void initUI(){
		top_back_btn = (Button) findViewById(R.id.share_back_btn);
		top_send_btn =(Button) findViewById(R.id.share_send_btn);
		top_title_tv=(TextView) findViewById(R.id.share_title_tv);
		
		share_title_tv=(TextView) findViewById(R.id.share_content_title);
		share_content_len=(TextView) findViewById(R.id.share_content_limit);
		share_content_et=(EditText) findViewById(R.id.share_content_et);
		share_image_add=(LinearLayout) findViewById(R.id.share_img_add);
		share_image=(ImageView) findViewById(R.id.share_image);
		share_image_delete=(ImageView) findViewById(R.id.share_image_delete);
		share_image_add_camera=(LinearLayout) findViewById(R.id.share_img_add_camera);
		share_image_add_file=(LinearLayout) findViewById(R.id.share_img_add_file);
		share_getoldpic_tv=(TextView) findViewById(R.id.share_get_oldpic);
		// This back button shares the share_back_btn branch in onClick, which is matched by id.
		ImageButton imageBack=(ImageButton) findViewById(R.id.menu_config_back_imagebutton);
		imageBack.setOnClickListener(this);
	}
	private void initShareData() {	
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			shareMessage=bundle.getString("shareMessage");
			shareTitle=bundle.getString("shareTitle");
			shareContent=bundle.getString("shareContent");
			actionName=bundle.getString("actionName");
			shareImageUrl=bundle.getString("shareImageUrl");
			shareWebPageUrl=bundle.getString("shareWebPageUrl");
			oldImaUrl = shareImageUrl;
			top_title_tv.setText(bundle.getString("topTitle"));
			share_title_tv.setText(shareTitle);
			share_content_et.setText(shareContent);
			// Prefilled text longer than 100 is cut to its first 100 characters so the cap holds
			// from the start. For example, 130 characters become 100 and the label reads
			// "100/100". The cursor is then placed at the end.
			if(!TextUtils.isEmpty(shareContent)){
				if(shareContent.length()>100){
					shareContent = shareContent.substring(0, 100);
					share_content_et.setText(shareContent);
					share_content_len.setText("100/100");
				}else 
					share_content_len.setText(shareContent.length()+"/100");
				share_content_et.setSelection(shareContent.length());
			}
			// The label tells the user whether an original image exists to restore.
			if(TextUtils.isEmpty(oldImaUrl)){
				share_getoldpic_tv.setText(this.getString(R.string.share_nooldpic));
			}else{
				share_getoldpic_tv.setText(this.getString(R.string.share_getoldpic));
			}
		}
		// The watcher is attached only after the prefill, so the setText calls above do not pass
		// through it. The listeners are attached even when the intent has no extras.
		share_content_et.addTextChangedListener(mTextWatcher);
		top_back_btn.setOnClickListener(this);
		top_send_btn.setOnClickListener(this);
		share_image_add.setOnClickListener(this);
		share_image_delete.setOnClickListener(this);
		share_image_add_camera.setOnClickListener(this);
		share_image_add_file.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The two back buttons are matched by id and the rest by reference.
		if(v.getId()==R.id.share_back_btn||v.getId()==R.id.menu_config_back_imagebutton){
			finish();
		}else if(v==top_send_btn){
			// Empty text blocks sending and shows a toast instead.
			if(!TextUtils.isEmpty(share_content_et.getText())){
				shareContent=share_content_et.getText().toString();
				// shareImageUrl is the original URL, a camera or file path, or null after a
				// delete.
				ShareToRenRen.getInstance(this).doShareToRenRen(shareMessage, shareTitle, shareContent, actionName, shareImageUrl, shareWebPageUrl);
				finish();
			}else{
				BaseToastV.getInstance(this).showToastLong("请先填写分享的内容");
			}
		}else if(v==share_image_add){
			// Restoring works only while no image is shown; setBitmap hides the delete icon
			// exactly when it clears the preview.
			if(share_image_delete.getVisibility()==View.GONE){
				shareImageUrl=oldImaUrl;
				setBitmap(shareImageUrl);
			}
		}else if(v==share_image_delete){
			shareImageUrl=null;
			setBitmap(null);
		}else if(v == share_image_add_camera){
			getImageByCamero();
		}else if(v == share_image_add_file){
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, ShareEditActivity.FILE);
		}
	}
	
	/**
	 * For most models a temporary image file is created and passed as EXTRA_OUTPUT. Its path goes
	 * into careraUrl and under "CameraPath" in the "Common" preferences. A model containing
	 * "GT-N7100" gets no output file, so onActivityResult must take the path from the returned
	 * data.
	 */
	private void getImageByCamero() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.MODEL.contains("SCH-I535")) {// 对三星Galaxy S3的默认相机兼容
			try {
				File out = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
				careraUrl = out.getAbsolutePath();// 图片临时存放文件夹
				SharedPreferences sp = getSharedPreferences("Common", MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("CameraPath", careraUrl);
				editor.commit();
				Uri uri = Uri.fromFile(out);// 得到保存后的照片的Uri
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.MODEL.contains("GT-N7100") == false) {// 三星note2以外的机型指定输出文件
			try {
				File out = new File(CacheManager.getInstance().getFileCache().createTempFile(FileCache.FileEnum.IMAGE));
				careraUrl = out.getAbsolutePath();// 图片临时存放文件夹
				SharedPreferences sp = getSharedPreferences("Common", MODE_WORLD_READABLE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("CameraPath", careraUrl);
				editor.commit();
				Uri uri = Uri.fromFile(out);// 得到保存后的照片的Uri
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			startActivityForResult(intent, CAMERA);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current image unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA:// 照相没有返回值
				// The returned data string is used only when no output path was already set.
				if (careraUrl == null && data != null) {
					careraUrl = data.getDataString();
				}
				break;
			case FILE:
				if (null != data && null != data.getData()) {
					String path = data.getData().toString();
					if (path.toLowerCase().contains("file:///")) {
						careraUrl = path.replace("file:///", "/");
					} else if (path.toLowerCase().contains("content://")) {
						careraUrl = ImageFactory.GetImagePath(path, this);
					}
				}else{
					// A pick without a URI leaves the image as it is.
					return;
				}
				break;
			default:
				break;
		}
		// This runs for every OK result but a pick without a URI, including unknown request codes.
		shareImageUrl= careraUrl;
		setBitmap(shareImageUrl);
		}
	}

	/**
	 * A non-empty url is decoded within the preview's current height and width and shown with the
	 * delete icon. An empty or null url clears the preview and hides the icon, which is the state
	 * the add button checks.
	 */
	private void setBitmap(String url){
		if(!TextUtils.isEmpty(url)){
			Bitmap btp=ImageFactory.getFileBitmap(url, share_image.getHeight(), share_image.getWidth(), null);
			share_image.setImageBitmap(btp);
			share_image_delete.setVisibility(View.VISIBLE);
		}else{
			share_image.setImageBitmap(null);
			share_image_delete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Puts each argument under the same extra key that initShareData reads back, then starts this
	 * activity from the given context. Renaming a key on one side only would leave that field
	 * empty.
	 */
	public void startActivity(Context context,String shareMessage,String shareTitle,String shareContent,String actionName,
			String shareImageUrl,String shareWebPageUrl,String topTitle){
		Intent intent=new Intent();
		intent.setClass(context, ShareEditActivity.class);
		intent.putExtra("shareMessage", shareMessage);
		intent.putExtra("shareTitle", shareTitle);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("actionName", actionName);
		intent.putExtra("shareImageUrl", shareImageUrl);
		intent.putExtra("shareWebPageUrl", shareWebPageUrl);
		intent.putExtra("topTitle", topTitle);
		context.startActivity(intent);
	}
	
}

/*
 * Full-screen pager that shows a list of image URLs, starting at a chosen one and showing a
 * "current / total" counter. startViewPic supplies the list and start position. onCreate builds a
 * ViewPagerAdapter whose page creation, like page selection, routes through getImage, which loads
 * the URL into that page's PhotoView through ImageLoader. The save button runs ImageSaveTask,
 * which fetches the current image via SaveToLocalSync and copies it into the FileCache temp
 * location. onDestroy releases the bitmap cache, the page views, every pending download and the
 * loader cache.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.SaveToLocalSync;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadService;
import com.jh.common.image.BitmapCache;
import com.jh.common.image.ImageLoader;
import com.jh.common.test.R;
import com.jh.exception.JHException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * paths and currentIndex are static and set by startViewPic, which also puts them in the intent's
 * extras. Extras, when present, replace them in onCreate.
 */
public class ImageShowActivity extends BaseCollectActivity implements View.OnClickListener{

	/**
	 * Shared by all instances. Read by the adapter, getImage, the save button and onDestroy.
	 */
	private static List<String> paths = null;
	private static final int DEGREES = 90;
	private String newsTitle;
	private Context context;
	private Button include_nav_save_button_save = null;
	private ImageView imageback;
	private HackyViewPager viewPager;
	private ViewPagerAdapter imageAdapter;
	static int currentIndex = 0;
	private BitmapCache cache;
	private ImageLoader mImageLoader;
	private String currentUrl = null;
	private String columnName = null;
	private TextView currentTextView,allTextView,newsTitleText;

	public static void startViewPic( Context context,List<String> paths,
			int position) {
		Intent intent = new Intent();

		intent.setClass(context, ImageShowActivity.class);
		// The intent carries the list and the start image too, so a screen recreated in a new
		// process, where these static values are gone, still has them.
		ImageShowActivity.paths = paths;
		currentIndex = position;
		// A copy goes into the extras. paths.get throws if position is outside the list.
		intent.putStringArrayListExtra("paths", new ArrayList<String>(paths));
		intent.putExtra("image", paths.get(position));
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView adds content to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_switcher);
		context = this;
		currentTextView = (TextView)findViewById(R.id.iv_news_showphoto_title_tv1);
		allTextView = (TextView)findViewById(R.id.iv_news_showphoto_title_tv3);
		newsTitleText = (TextView)findViewById(R.id.tv_news_showphoto_newstitle);
		include_nav_save_button_save = (Button) findViewById(R.id.include_nav_save_button_save);
		cache = BitmapCache.getInstance();
		Intent intent = getIntent();
		if (intent != null&&intent.getExtras()!=null) {
			paths = intent.getStringArrayListExtra("paths");
			newsTitle = intent.getStringExtra("news_title");
			currentUrl = intent.getStringExtra("image");
			columnName = intent.getStringExtra("column_name");
			if (!TextUtils.isEmpty(newsTitle)) {
				newsTitleText.setText(newsTitle);
			}
			// The start page is found by looking the URL back up, so duplicates resolve to the
			// first match. Example: with paths [a, b, a] and position 2, the extra is a, and
			// indexOf returns 0.
			currentIndex = paths.indexOf(currentUrl);
		}
		// The counter is 1-based, while pager positions start at 0.
		currentTextView.setText(""+(currentIndex+1));
		imageback = (ImageView) findViewById(R.id.imageback);
		imageback.setOnClickListener(this);
		allTextView.setText(""+paths.size());
		mImageLoader = new ImageLoader(this);
		viewPager = (HackyViewPager)this.findViewById(R.id.vp);
		// Loading happens whenever the pager creates a page, so neighbouring pages it builds ahead
		// of the visible one start loading too.
		imageAdapter = new ViewPagerAdapter(paths, this, R.layout.image_switcher_item){
			@Override
			public Object instantiateItem(View container, int position) {
				Object object = super.instantiateItem(container, position);
				getImage(position);
				return object;
			}
			
		};
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Set after the adapter is attached, so the pager can jump straight to the start image.
		viewPager.setCurrentItem(currentIndex);
		include_nav_save_button_save.setOnClickListener(this);
	}
	
	private View.OnClickListener finishActivity = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		// BitmapCache is a process-wide instance obtained through getInstance, and it is cleared
		// here.
		cache.clearCache();
		if(imageAdapter!=null&&imageAdapter.getRecycleViews()!=null){
			// Every recycled page view is cast to PhotoView and destroyed.
			for(View view:imageAdapter.getRecycleViews()){
				((PhotoView)view).destroy();
			}
		}
		if (paths != null) {
			for (String path : paths) {
				// Stops the download of every URL in the list, including pages never shown.
				DownloadService.getInstance().stopDownload(path);
			}
		}
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void init() {
	}
	
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
	
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.include_nav_save_button_save){
			// Uses the pager's live position rather than currentIndex, which is not updated on
			// swipes.
			int position = viewPager.getCurrentItem();
			String path = paths.get(position);
			excuteTask(new ImageSaveTask(path));
		}else if(v==imageback){
			finish();
		}
	}
	
	private class ImageSaveTask extends BaseTask{
		private String urlString; 
		private String newPath;
		int result;
		
		public ImageSaveTask(String urlString) {
			this.urlString = urlString;
		}
		
		@Override
		public void doTask() throws JHException {
			FileCache cache = FileCache.getInstance(context);
			// The destination path is the FileCache temp name derived from the URL. The timestamp
			// only names the file handed to SaveToLocalSync.
			newPath = cache.getLocalFileAbsoluteName(urlString, FileCache.FileEnum.TEMP);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmssSSS");
			String fileName = format.format(new Date())+".jpg";
			SaveToLocalSync task = new SaveToLocalSync(urlString, fileName, context);
			String oldPath = task.getFile();
			// Stores 1, 0 or 2 from copyFile for success to report.
			result = Common.copyFile(oldPath, newPath);
		}
		
		@Override
		public void fail(String errorMessage) {
			BaseToastV.getInstance(context).showToastShort("文件保存失败！");
		}

		@Override
		public void success() {
			super.success();
			// 1 shows the saved path, and 0 shows the failure toast. 2, a missing or empty source,
			// shows nothing.
			if(result==1){
				BaseToastV.getInstance(context).showToastShort("文件保存到 "+newPath);
			}else if(result==0){
				BaseToastV.getInstance(context).showToastShort("文件保存失败！");
			}else if(result==2){
				//异常情况不予处理
			}
		}
		
	}
	
	
	private PhotoView getImageView(int position){
		// Null when the adapter holds no view for that position. In that case getImage does
		// nothing.
		return imageAdapter.getView(position)==null?null:(PhotoView)imageAdapter.getView(position);
	}
	
	
	private void getImage(int position){
		PhotoView imageView = getImageView(position);
		if(imageView!=null){
			// Tapping the image closes the viewer.
			imageView.setOnClickListener(finishActivity);
			String imagePath = paths.get(position);
			Log.i("imagePath", imagePath);
			// Loads the URL into the view and passes default_news_photo as the placeholder
			// resource.
			mImageLoader.load(imageView, imagePath, R.drawable.default_news_photo);
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Loads the selected page again and moves the counter to its 1-based number.
			getImage(position);
			currentTextView.setText(""+(position+1));
		}
	}
	
}

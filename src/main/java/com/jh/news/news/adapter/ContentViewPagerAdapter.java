/*
 * Shows a caller-supplied list of page views in a ViewPager, one page per view. instantiateItem
 * attaches the view at a position if it has no parent and returns the view itself, so
 * isViewFromObject can compare by identity, and destroyItem detaches it again. The speech, voice,
 * content and size callbacks and the current index are stored through setters for the code that
 * drives the pager.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.news.R;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ContentViewPagerAdapter extends PagerAdapter  {

	private List<View> mViews = null;
	private List<ReturnNewsDTO> mNews = null;

	private Context mContext;
	private LayoutInflater inflater;
	private SimpleDateFormat format;
	/**
	 * Text size choice stored by setSizeType.
	 */
	public enum SizeType{big,nomal,small};
	private ILoadNews loadNews;
	private SpeechDeal speechDeal;
	private VoiceVisable voiceVisable;
	private InitVoiceContent initVoiceContent;
	private SizeType sizeType;
	// 当前页的LISTVIEW的位置
	private int currentIndex = 0;

	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * 使用的接口方法
	 * 
	 */
	public interface SpeechDeal{
		void stop();
	}
	public interface VoiceVisable{ 
		void show();
		void hide();
	}
	public interface InitVoiceContent {
		void  init(String content);
	}
	public interface ILoadNews {
		void loadNews(int i);
	}
	public ILoadNews getLoadNews() {
		return loadNews;
	}

	public void setLoadNews(ILoadNews loadNews) {
		this.loadNews = loadNews;
	}


	/**
	 * The views list is kept by reference and must be non-null, since getCount reads its size.
	 */
	public ContentViewPagerAdapter(Context context, List<ReturnNewsDTO> news, List<View> views) {

		this.mContext = context;
		this.mNews = news;
		this.inflater = LayoutInflater.from(context);// 接着取出一个布局填充器
		this.format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		this.mViews = views;
		
	}

	/**
	 * Replaces mViews with one freshly inflated newscontent_vp page per news item; with no news
	 * the list stays empty.
	 */
	private void initViews() {
		mViews = new ArrayList<View>();
		if (mNews != null && mNews.size() > 0) {
			// 初始化viewpager
			for (int i = 0; i < mNews.size(); i++) {
				// 取出所有的行的视图
				View view = inflater.inflate(R.layout.newscontent_vp, null);
				mViews.add(view);
			}

		}
	}

	// 资源总数
	@Override
	public int getCount() {
		return mViews.size();
	}

	// 视图组件是否来自对象
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 销毁一个视图对象实例
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up by position; it is the same object instantiateItem returned for
		// that position.
		container.removeView(mViews.get(position));
	}

	// 获取条目位置
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	// 实例化一个对象
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		try {
			if (mViews != null) {
				if (mViews.size() > position) {
					View view = mViews.get(position);
					if (view != null) {
						// A view still attached to a parent is not added again, since
						// ViewGroup.addView throws IllegalStateException for a child that already
						// has a parent.
						if (view.getParent() == null) {
							((ViewPager) container).addView(view);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mViews.get(position);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setSpeechDeal(SpeechDeal speechDeal) {
		this.speechDeal = speechDeal;
	}
	public void setVoiceVisable(VoiceVisable voiceVisable) {
		this.voiceVisable = voiceVisable;
	}
	public void setInitVoiceContent(InitVoiceContent initVoiceContent) {
		this.initVoiceContent = initVoiceContent;
	}
	public void setSizeType(SizeType sizeType) {
		this.sizeType = sizeType;
	}
	
}

/*
 * The mode is fixed by viewId. A non-zero value means pages are inflated per position and cached
 * in pages, while zero means the list elements are themselves the page Views. The ViewPager drives
 * instantiateItem, destroyItem and getItemPosition. setViewId and setLoadInfo only affect pages
 * created after the call. resetData, followed by the pager's notifyDataSetChanged, rebuilds every
 * page.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.news.com.utils.Configure;
import com.jh.news.v4.PartDTO;

import java.util.List;

/**
 * 栏目分页适配器, in two modes.
 * With a page layout (setViewId), there is one page per item of the list (the parts), each
 * inflated from that layout once, and ILoadProNextPartInfo.loadPart(position, page) is asked
 * for its data when the page is created. Created pages are kept until resetData, so getView
 * finds them again.
 * Without a layout, the pages are the views of the list, or of Configure.columnPages when the
 * list is null (the older home builds it as new ViewPagerAdapter(null, null)).
 */
public class ViewPagerAdapter extends PagerAdapter {

	/** 加载某一页的数据 */
	public interface ILoadProNextPartInfo {
		void loadPart(int position, View pageView);
	}

	private List list;
	private Context context;
	private int viewId;
	private ILoadProNextPartInfo loadInfo;
	/**
	 * Inflated pages keyed by position. destroyItem only detaches a page, so its entry lives on
	 * until resetData or setParts with a different list.
	 */
	private SparseArray<View> pages = new SparseArray<View>();

	public ViewPagerAdapter(List list, Context context) {
		this.list = list;
		this.context = context;
	}

	public ViewPagerAdapter(List list) {
		this(list, null);
	}

	/** 换一组栏目: pages made for another list are dropped. */
	public void setParts(List<PartDTO> parts) {
		// Identity comparison: passing the same list object again keeps the created pages and
		// whatever was loaded into them.
		if (parts != this.list) {
			pages.clear();
		}
		this.list = parts;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLoadInfo(ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	private boolean inflating() {
		return viewId != 0;
	}

	private List pageList() {
		if (list != null) {
			return list;
		}
		return Configure.columnPages;
	}

	/** 该位置已创建的页面, null when none is. */
	public View getView(int position) {
		if (inflating()) {
			return pages.get(position);
		}
		List views = pageList();
		if (views != null && position >= 0 && position < views.size()) {
			return (View) views.get(position);
		}
		return null;
	}

	/**
	 * 栏目变化后丢弃已创建的页面. The pager drops its pages on the following
	 * notifyDataSetChanged, and each page is created (and loaded) again when shown.
	 */
	public void resetData(ViewPager pager, int currentPosition) {
		pages.clear();
	}

	@Override
	public int getCount() {
		List l = pageList();
		return l == null ? 0 : l.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page;
		boolean created = false;
		if (inflating()) {
			page = pages.get(position);
			if (page == null) {
				// Falls back to the container's context when the adapter was built without one.
				Context ctx = context != null ? context : container.getContext();
				page = LayoutInflater.from(ctx).inflate(viewId, (ViewGroup) container, false);
				pages.put(position, page);
				created = true;
			}
		} else {
			page = (View) pageList().get(position);
		}
		// A View can have only one parent, and a cached page may still be attached, so it is
		// detached first to stop addView from throwing.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		((ViewGroup) container).addView(page);
		// loadPart runs only for a newly inflated page, after it is attached. Example: page 2
		// swiped away and back is found in pages, so it is reattached without loading again.
		if (created && loadInfo != null) {
			loadInfo.loadPart(position, page);
		}
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		if (inflating()) {
			// After resetData pages is empty, so every shown page reports POSITION_NONE. The pager
			// then destroys and recreates them, and loadPart runs again. A kept page reports its
			// key as its position.
			int index = pages.indexOfValue((View) object);
			return index < 0 ? POSITION_NONE : pages.keyAt(index);
		}
		List views = pageList();
		int index = views == null ? -1 : views.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}

/*
 * Shows hot spot news images in a ViewPager, one page per item of the part's hot spot list, with
 * the page views inflated once in the constructor. instantiateItem attaches a page if it has no
 * parent, loads its image and makes a tap open NewsContentActivity with the tapped item, the whole
 * list and its position. destroyItem leaves pages attached, so the parent check keeps a page from
 * being added twice. updateTitle puts the title of a given position into the caller's text view,
 * or hides the text view when there is no such item.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnPartListDTO;

import java.util.ArrayList;
import java.util.List;

public class DefaultpaperVPHotSpotAdapter extends PagerAdapter {

	private ReturnPartListDTO returnPartListDTO = null;
	private Activity mcontext = null;
	private View[] views = null;
	private List<View> pageViews = null;
	private TextView titleTextView;

	/****
	 * @param mContext
	 * @param returnPartListDTO
	 * @param titleTextView
	 */
	public DefaultpaperVPHotSpotAdapter(Activity mContext,
			ReturnPartListDTO returnPartListDTO, TextView titleTextView) {
		this.mcontext = mContext;
		this.returnPartListDTO = returnPartListDTO;
		this.titleTextView = titleTextView;
		pageViews = new ArrayList<View>();
		if (this.returnPartListDTO != null&&this.returnPartListDTO.getHotSpotNews()!=null) {
			LayoutInflater inflater = LayoutInflater.from(mcontext);
			for (int i = 0; i < returnPartListDTO.getHotSpotNews().size(); i++) {
				View view = inflater.inflate(R.layout.defaultpaper_hotspot,
						null);
				pageViews.add(view);
			}
		}
		// The first item's title shows at creation; with no items the title view is hidden.
		updateTitle(0);
	}

	@Override
	public int getCount() {
		// A null DTO or null list ends in an exception that is logged and counted as zero pages.
		int count;
		try {
			count = returnPartListDTO.getHotSpotNews().size();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	// 实例化一个对象
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		try {
			// Positions run from 0 to count minus one, so the remainder leaves them unchanged:
			// with three items, position 2 gives page 2.
			View layout = pageViews.get(position
					% returnPartListDTO.getHotSpotNews().size());
			if (layout.getParent() == null) {
				((ViewPager) container).addView(layout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ImageView imageView = (ImageView) pageViews.get(
				position % returnPartListDTO.getHotSpotNews().size())
				.findViewById(R.id.hotspot_image);

		// The listener is set again each time the page is instantiated, replacing the earlier one.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is cast to ArrayList, so getHotSpotNews must return an ArrayList
				// instance.
				NewsContentActivity.startActivityWithNames(mcontext,
						returnPartListDTO.getHotSpotNews().get(position),
						(ArrayList<HotSpotNewsDTO>) returnPartListDTO
								.getHotSpotNews(), position);
			}
		});
		// The placeholder shows until the image loads.
		ImageLoader.load(mcontext, imageView, returnPartListDTO.getHotSpotNews().get(position).getNewsImageUrl(),
				R.drawable.default_news_photo);
		return pageViews.get(position
				% returnPartListDTO.getHotSpotNews().size());
	}

	/**
	 * Bounds are checked first: with three items, position 3 or -1 falls through and hides the
	 * title.
	 */
	public void updateTitle(int position) {
		try {
			if (returnPartListDTO != null) {
				List<HotSpotNewsDTO> list = returnPartListDTO.getHotSpotNews();
				if (list != null && list.size() > 0 && position >= 0
						&& position < list.size()) {
					titleTextView.setText(returnPartListDTO.getHotSpotNews()
							.get(position).getNewsTitle());
					titleTextView.setVisibility(View.VISIBLE);
					return;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// Reached for a null DTO or list, an empty list, an out-of-range position or a caught
		// exception.
		if (titleTextView != null) {
			titleTextView.setVisibility(View.GONE);
		}
	}

}

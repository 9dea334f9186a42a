/*
 * Adapts a list of ShareInfo to a grid of cells inflated from share_item, each showing the entry's
 * icon resource and app name. A tap on the icon passes its position to the ImageButtonClick set
 * with setButtonClick.
 */
package com.jh.common.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jh.common.app.activity.R;

import java.util.List;

/**
 * 分享网格：每格为应用的图标和名称，点击图标回调位置
 */
public class ShareAdapter extends BaseAdapter {

	public interface ImageButtonClick {
		void click(int position);
	}

	private Context context;
	private List<ShareInfo> shareInfos;
	private ImageButtonClick buttonClick;

	public ShareAdapter(Context context, List<ShareInfo> shareInfos) {
		this.context = context;
		// Keeps the caller's list itself, so later changes to it show once the adapter is
		// notified.
		this.shareInfos = shareInfos;
	}

	public void setButtonClick(ImageButtonClick buttonClick) {
		this.buttonClick = buttonClick;
	}

	@Override
	public int getCount() {
		return shareInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return shareInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled cells are rebound fully, including a fresh click listener, so a reused view
		// never reports an old position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.share_item, null);
		}
		ShareInfo info = shareInfos.get(position);
		ImageButton icon = (ImageButton) convertView.findViewById(R.id.share_item_icon);
		icon.setImageResource(info.getResId());
		((TextView) convertView.findViewById(R.id.share_item_name)).setText(info.getAppName());
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked at click time, so a listener set after the grid is drawn still receives
				// clicks.
				if (buttonClick != null) {
					buttonClick.click(position);
				}
			}
		});
		return convertView;
	}
}

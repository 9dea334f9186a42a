/*
 * Backs the disclosure chat list, binding each DisclosedInfoDTO to a left or right row layout and
 * drawing its text, picture, audio, video or location content. The list object is shared with the
 * caller, so entries appended by addInfos or inserted by addHint appear on the next refresh. Rows
 * the user sent also show sending, progress and failure state, and a tap on the failure label
 * hands the entry back to NewsDisclosedActivity for resending. Local pictures are shrunk by
 * getSmallBitmap and kept in a small least-recently-used cache keyed by path.
 */
package com.jh.news.disclose.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.news.R;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.PostDisclosedDTO;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 爆料列表：用户发出的内容在右边，编辑部的回复和提示在左边。
 * 每条按类型显示文字、图片、语音、视频或位置；用户发出的内容显示发送中、上传进度，
 * 发送失败时显示“重发”，点击后交给NewsDisclosedActivity重新发送。
 * 列表开头可以有若干条提示（CreateDate为null），getFirstPosition()是它们的条数。
 */
public class DisclosedNewsAdapter extends BaseAdapter {

	/** 本地图片缩略图的边长上限（像素） */
	private static final int THUMB_SIZE = 240;
	/** 本地缩略图最多缓存的张数 */
	private static final int THUMB_CACHE = 20;

	private Context context;
	private LayoutInflater inflater;
	/** 与NewsDisclosedActivity共用的同一个列表对象 */
	private List<DisclosedInfoDTO> infos;
	private ListView listView;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Access-ordered LinkedHashMap used as an LRU cache: each get moves a path to the newest end,
	 * and removeEldestEntry drops the least recently used thumbnail once a 21st one is put.
	 */
	private Map<String, Bitmap> thumbs = new LinkedHashMap<String, Bitmap>(
			THUMB_CACHE, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > THUMB_CACHE;
		}
	};

	public DisclosedNewsAdapter(Context context, List<DisclosedInfoDTO> infos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes a private empty list, so getCount and getView never see null, but
		// that list is then not shared with the caller.
		this.infos = infos == null ? new ArrayList<DisclosedInfoDTO>() : infos;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListView() {
		return listView;
	}

	/** 返回构造时传入的同一个列表 */
	public List<DisclosedInfoDTO> getInfos() {
		return infos;
	}

	/**
	 * 加入缓存读出的爆料（可在后台线程调用，刷新由调用者通知）。
	 * 已在列表中的（Id相同）不再加入。
	 */
	public void addInfos(List<DisclosedInfoDTO> list) {
		if (list == null) {
			return;
		}
		// Locks on the shared list so a background load cannot interleave with another
		// synchronized writer; the caller still has to call notifyDataSetChanged on the UI thread.
		synchronized (infos) {
			Set<String> ids = new HashSet<String>();
			for (DisclosedInfoDTO info : infos) {
				if (info.getDisclosedId() != null) {
					ids.add(info.getDisclosedId());
				}
			}
			// Entries without an id are always added. Ids are deduplicated against both the list
			// and the incoming batch: with existing {a, b} and incoming [b, c, c, null], only c
			// and the null-id entry are appended.
			for (DisclosedInfoDTO info : list) {
				if (info.getDisclosedId() == null
						|| ids.add(info.getDisclosedId())) {
					infos.add(info);
				}
			}
		}
	}

	/** 在列表开头加一条提示（编辑部一侧，不入库，没有时间） */
	public void addHint(String hint) {
		DisclosedInfoDTO info = new DisclosedInfoDTO();
		info.setCreateDate(null);
		info.setIsUserSend(false);
		info.setStatus(DisclosedInfoDTO.TEXT);
		info.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
		info.setContent(hint);
		// The null CreateDate makes the hint count toward getFirstPosition and keeps it on the
		// left side even though it is built locally.
		infos.add(0, info);
	}

	/** 列表开头提示的条数，也就是第一条真正爆料的位置 */
	public int getFirstPosition() {
		int count = 0;
		// Counts only the leading run of dated-less entries: [hint, hint, dated, hint] gives 2. If
		// every entry is a hint, the result equals the list size.
		for (DisclosedInfoDTO info : infos) {
			if (info.getCreateDate() != null) {
				break;
			}
			count++;
		}
		return count;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep a recycled row inside the same layout, so the ViewHolder fields
		// always match the views inflated for that side.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isRight(infos.get(position)) ? 1 : 0;
	}

	/** 用户发出的内容在右边；提示和编辑部回复在左边 */
	private static boolean isRight(DisclosedInfoDTO info) {
		// A missing CreateDate wins over isUserSend, so hints always use the left layout.
		return info.getCreateDate() != null && info.isUserSend();
	}

	private static class ViewHolder {
		TextView time;
		ImageView head;
		TextView text;
		ImageView image;
		ProgressBar sending;
		TextView progress;
		TextView failed;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DisclosedInfoDTO info = infos.get(position);
		boolean right = isRight(info);
		ViewHolder holder;
		// The layout is chosen only when inflating; reuse relies on getItemViewType handing back a
		// row of the same side.
		if (convertView == null) {
			convertView = inflater.inflate(
					right ? R.layout.item_disclose_right
							: R.layout.item_disclose_left, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.disclose_item_time);
			holder.head = (ImageView) convertView.findViewById(R.id.disclose_item_head);
			holder.text = (TextView) convertView.findViewById(R.id.disclose_item_text);
			holder.image = (ImageView) convertView.findViewById(R.id.disclose_item_image);
			holder.sending = (ProgressBar) convertView.findViewById(R.id.disclose_item_sending);
			holder.progress = (TextView) convertView.findViewById(R.id.disclose_item_progress);
			holder.failed = (TextView) convertView.findViewById(R.id.disclose_item_failed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hints have no time, so the time view is hidden rather than left with a recycled row's
		// text.
		if (info.getCreateDate() != null) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(format.format(info.getCreateDate()));
		} else {
			holder.time.setVisibility(View.GONE);
		}
		showHead(holder.head, info, right);
		showContent(holder, info);
		// Left rows skip send state entirely; only right rows can show sending, progress or
		// resend.
		if (right) {
			showSendState(holder, info);
		}
		return convertView;
	}

	/** 头像：用户用自己的头像，编辑部用回复带的头像，没有时用默认图 */
	private void showHead(ImageView head, DisclosedInfoDTO info, boolean right) {
		String url = info.getHeadIconUrl();
		int def = R.drawable.icon;
		if (right) {
			def = R.drawable.user_header_image;
			// A right row with no icon of its own falls back to the logged-in user's stored photo,
			// then to the default user image.
			if (TextUtils.isEmpty(url)) {
				User user = User.getUserPreferences(context);
				ReturnUserDTO userDTO = user == null ? null : user.getReturnUserDTO();
				url = userDTO == null ? null : userDTO.getPhoto();
			}
		}
		if (TextUtils.isEmpty(url)) {
			head.setImageResource(def);
		} else {
			ImageLoader.load(context, head, url, def);
		}
	}

	/** 按类型显示内容 */
	private void showContent(ViewHolder holder, final DisclosedInfoDTO info) {
		final String content = info.getContent() == null ? "" : info.getContent();
		// Recycled rows keep their old listeners, so both are cleared before each case sets its
		// own; location and text rows end with none.
		holder.image.setOnClickListener(null);
		holder.text.setOnClickListener(null);
		switch (info.getStatus()) {
		case DisclosedInfoDTO.PICTURE:
			holder.text.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			// Only http and https content goes through ImageLoader; anything else is treated as a
			// local path and read through the thumbnail cache.
			if (isUrl(content)) {
				ImageLoader.load(context, holder.image, content,
						R.drawable.default_news);
			} else {
				Bitmap thumb = getThumb(content);
				if (thumb != null) {
					holder.image.setImageBitmap(thumb);
				} else {
					holder.image.setImageResource(R.drawable.default_news);
				}
			}
			holder.image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showPicture(content);
				}
			});
			break;
		case DisclosedInfoDTO.VEDIO:
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.videoicon);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(fileName(content));
			OnClickListener playVideo = new OnClickListener() {

				@Override
				public void onClick(View v) {
					openMedia(content, "video/*");
				}
			};
			holder.image.setOnClickListener(playVideo);
			holder.text.setOnClickListener(playVideo);
			break;
		case DisclosedInfoDTO.AUDIO:
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(R.drawable.audioicon);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(R.string.disclose_audio);
			OnClickListener playAudio = new OnClickListener() {

				@Override
				public void onClick(View v) {
					openMedia(content, "audio/*");
				}
			};
			holder.image.setOnClickListener(playAudio);
			holder.text.setOnClickListener(playAudio);
			break;
		case DisclosedInfoDTO.LOCATION:
			holder.image.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(context.getString(R.string.disclose_location)
					+ " " + content);
			break;
		default:
			holder.image.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			// Unknown types are drawn as text, with smiley codes replaced by SmileyParser.
			holder.text.setText(SmileyParser.getInstance().replace(content));
			break;
		}
	}

	/** 用户发出的内容：发送中、上传进度、失败重发 */
	private void showSendState(ViewHolder holder, final DisclosedInfoDTO info) {
		int state = info.getSendSuccessful();
		// Only picture and video uploads report a percentage; text, audio and location show just
		// the spinner while uploading.
		boolean file = info.getStatus() == DisclosedInfoDTO.PICTURE
				|| info.getStatus() == DisclosedInfoDTO.VEDIO;
		holder.sending.setVisibility(state == DisclosedInfoDTO.UPLOADING ? View.VISIBLE
				: View.GONE);
		// A progress of 37 shows "37%"; any negative value shows the waiting text instead of a
		// number.
		if (state == DisclosedInfoDTO.UPLOADING && file) {
			holder.progress.setVisibility(View.VISIBLE);
			// -1 表示还没开始上传，例如非wifi网络下等待用户确认
			if (info.getProgress() < 0) {
				holder.progress.setText(R.string.disclose_wait_upload);
			} else {
				holder.progress.setText(info.getProgress() + "%");
			}
		} else {
			holder.progress.setVisibility(View.GONE);
		}
		if (state == DisclosedInfoDTO.FAILED) {
			holder.failed.setVisibility(View.VISIBLE);
			holder.failed.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					resend(info);
				}
			});
		} else {
			// The listener is cleared as well as hidden so a recycled row cannot resend a previous
			// entry.
			holder.failed.setVisibility(View.GONE);
			holder.failed.setOnClickListener(null);
		}
	}

	/**
	 * 重发失败的内容：由NewsDisclosedActivity把原条目移出列表和缓存，
	 * 作为发送中重新加入，图片和视频先重新上传本地文件
	 */
	private void resend(DisclosedInfoDTO info) {
		// Resending needs NewsDisclosedActivity's sendDisclosedContent; under any other context
		// the tap does nothing.
		if (!(context instanceof NewsDisclosedActivity)) {
			return;
		}
		PostDisclosedDTO postDTO = new PostDisclosedDTO();
		postDTO.setStatus(info.getStatus());
		if (info.getStatus() == DisclosedInfoDTO.PICTURE
				|| info.getStatus() == DisclosedInfoDTO.VEDIO) {
			// For picture and video the row's content is passed as the local file to upload again;
			// the original entry goes along so the activity can replace it.
			postDTO.setFileName(info.getContent());
		}
		((NewsDisclosedActivity) context).sendDisclosedContent(postDTO, info);
	}

	private static boolean isUrl(String content) {
		// Only these two prefixes count as network content; any other string, including other
		// schemes, is handled as a local file path.
		return content.startsWith("http://") || content.startsWith("https://");
	}

	/** 视频的显示名：网址取最后一个“_”之后的部分，本地文件取文件名 */
	private static String fileName(String content) {
		String name = null;
		if (isUrl(content)) {
			name = NewsDisclosedActivity.getFileNameByFileUrl(content);
		}
		// Used both for local content and when the URL helper finds no name, e.g.
		// "/sdcard/a/b.mp4" gives "b.mp4".
		if (name == null) {
			name = new File(content).getName();
		}
		return name;
	}

	/** 查看图片：网络图片用看图页面，本地图片交给系统 */
	private void showPicture(String content) {
		if (isUrl(content)) {
			List<String> paths = new ArrayList<String>();
			paths.add(content);
			ImageShowActivity.startViewPic(context, paths, 0);
		} else {
			openMedia(content, "image/*");
		}
	}

	private void openMedia(String content, String type) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		Uri uri = isUrl(content) ? Uri.parse(content) : Uri.fromFile(new File(
				content));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// 没有能打开的应用，或系统不允许传递file://地址
			e.printStackTrace();
		}
	}

	/** 本地图片的缩略图，按路径缓存 */
	private Bitmap getThumb(String path) {
		// Missing files return null without touching the cache, so the row shows the default
		// picture.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		Bitmap thumb = thumbs.get(path);
		// Only successful decodes are cached; a file that fails to decode is retried on every
		// bind.
		if (thumb == null) {
			// With a 240-pixel limit a 4000×3000 photo doubles the sample through 2, 4, 8 and 16
			// (250 is still over) to 32, where the checked size is 125×93.
			thumb = getSmallBitmap(path, new BitmapFactory.Options(),
					THUMB_SIZE, THUMB_SIZE, 0);
			if (thumb != null) {
				thumbs.put(path, thumb);
			}
		}
		return thumb;
	}

	/**
	 * 按宽高上限缩小读取本地图片，避免大图占满内存
	 * 
	 * @param path
	 *            本地路径
	 * @param opts
	 *            解码选项，取样率在这里填写
	 * @param maxWidth
	 *            宽度上限
	 * @param maxHeight
	 *            高度上限
	 * @param degree
	 *            读取后再顺时针旋转的角度，0不旋转
	 * @return 图片，读取失败时为null
	 */
	public static Bitmap getSmallBitmap(String path, BitmapFactory.Options opts,
			int maxWidth, int maxHeight, int degree) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (opts == null) {
			opts = new BitmapFactory.Options();
		}
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A bounds pass that yields no size means the file is not a decodable image; the flag is
		// reset so the caller's options are left usable.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			opts.inJustDecodeBounds = false;
			return null;
		}
		// 取样率取2的幂，直到宽高都不超过上限；例如4000×3000在3840×2160内取样为2
		int sample = 1;
		while (opts.outWidth / sample > maxWidth
				|| opts.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		// Must be cleared before the second decode, or decodeFile would again return only bounds
		// and no pixels.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		// Any multiple of 360, including 0 and -360, skips the rotation step.
		if (bitmap != null && degree % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// createBitmap may return the same instance when nothing changes, so the source is
			// recycled only when a new bitmap was made.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}
}

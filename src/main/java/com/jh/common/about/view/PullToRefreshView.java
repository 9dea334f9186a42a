/*
 * Implements pulling by scrolling the whole container. onInterceptTouchEvent decides when a drag
 * belongs to this view, and onTouchEvent adds a damped offset and calls headerPrepareToRefresh or
 * footerPrepareToRefresh. On release the pulled side either enters REFRESHING through
 * headerRefreshing or footerRefreshing, or resets. updateScroll turns the two states into a scroll
 * position. While either side is REFRESHING no new drag starts, until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.common.test.R;

/**
 * 下拉刷新、上拉加载更多的容器。
 * 布局中只放一个内容子视图（ListView、GridView等AdapterView，或ScrollView），
 * 本视图在其上方加入头部、下方加入尾部；两者平时在可见区域之外，
 * 拖动时整体滚动（scrollTo）把头部或尾部拉进来。
 */
public class PullToRefreshView extends LinearLayout {

	// 头部、尾部的状态
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	// 当前手势的拉动方向
	private static final int PULL_NONE = 0;
	/**
	 * PULL_UP_STATE shares the value 2 with PULL_TO_REFRESH; they live in separate fields and are
	 * never compared with each other.
	 */
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 2;

	// 拉动阻力：手指移动的距离除以此值
	private static final float RESISTANCE = 2f;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;

	/**
	 * Measured once in init and used for margins, thresholds and refreshing positions.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	// 内容子视图
	private View mContentView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	/**
	 * The two states change independently, but isRefreshViewScroll blocks any new drag while
	 * either is REFRESHING.
	 */
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;

	/**
	 * Y of the last handled event in this view's coordinates; each delta is taken against it.
	 */
	private float mLastMotionY;
	// 已拉出的距离：下拉为正，上拉为负
	private float mPullOffset;
	/**
	 * Minimum movement before a drag is claimed, so taps and small jitters still reach the child.
	 */
	private int mTouchSlop;

	// true时禁止下拉刷新（上拉加载仍可用）
	private boolean mNoRefresh;
	private String mFooterPullText;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Footer idle text. setFootviewText replaces it, and resetFooter restores whatever is
		// current.
		mFooterPullText = context.getString(R.string.pull_to_refresh_footer_pull_label);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 以本视图为父视图解析，保留布局文件中的固定高度
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_load_progress);

		// Measured before the header and footer are attached, so heightOf relies on the inflated
		// layout params.
		mHeaderViewHeight = heightOf(mHeaderView);
		mFooterViewHeight = heightOf(mFooterView);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupViews();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 在代码中创建（没有经过onFinishInflate）时在此补上头部和尾部
		setupViews();
	}

	/**
	 * 找到内容子视图，在其上方加头部、下方加尾部；只做一次
	 */
	private void setupViews() {
		// Both onFinishInflate and onAttachedToWindow call this, and a parent on the header shows
		// setup already ran.
		if (mHeaderView.getParent() != null) {
			return;
		}
		// With no content child yet, setup waits for a later call; until then mContentView is null
		// and no pull is claimed.
		if (getChildCount() == 0) {
			return;
		}
		mContentView = getChildAt(0);
		// Other view types fall back to canScrollVertically in the edge checks.
		if (mContentView instanceof AdapterView<?>) {
			mAdapterView = (AdapterView<?>) mContentView;
		} else if (mContentView instanceof ScrollView) {
			mScrollView = (ScrollView) mContentView;
		}

		// 内容占满本视图，尾部才会正好在可见区域之下
		ViewGroup.LayoutParams contentParams = mContentView.getLayoutParams();
		if (contentParams instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentParams;
			// Clearing the weight gives the content the full container height instead of sharing
			// it.
			lp.height = LayoutParams.MATCH_PARENT;
			lp.weight = 0;
			mContentView.setLayoutParams(lp);
		}

		// 头部：负的上边距，藏在顶部之上
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A top margin of minus the height places the header just above the visible area;
		// scrollTo(0, -height) reveals it.
		headerParams.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, headerParams);

		// 尾部：负的下边距，不占本视图的高度，藏在底部之下
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mFooterViewHeight);
		// A bottom margin of minus the height means the footer adds no height and sits just below
		// the bottom; scrollTo(0, height) reveals it.
		footerParams.bottomMargin = -mFooterViewHeight;
		addView(mFooterView, footerParams);
	}

	/**
	 * 布局文件中给定的高度；不是固定值时测量一次
	 */
	private int heightOf(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A fixed layout height wins. Zero and the negative match_parent or wrap_content values
		// fall through to measuring.
		if (lp != null && lp.height > 0) {
			return lp.height;
		}
		// Unspecified specs give the size the layout wants with no limits.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		float y = e.getY();
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Each gesture starts with no pull direction.
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastMotionY;
			// For example, with a touch slop of 8 px and the list at its top, a 10 px downward
			// move claims the gesture with PULL_DOWN_STATE.
			if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
				// 从此处开始由本视图处理拖动，子视图收到CANCEL
				mLastMotionY = y;
				// The baseline moves here with zero offset, so the slop distance is not counted in
				// the pull.
				mPullOffset = 0;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子视图没有消费DOWN（如空白处），由本视图接手后续事件
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = y - mLastMotionY;
			// Reached when this view received the DOWN itself. The same slop test claims the drag,
			// and events are consumed either way.
			if (mPullState == PULL_NONE) {
				if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
					mLastMotionY = y;
					mPullOffset = 0;
				}
				return true;
			}
			mLastMotionY = y;
			// Dividing by RESISTANCE makes the header follow at half the finger's speed: a 120 px
			// move adds 60 px.
			mPullOffset += deltaY / RESISTANCE;
			if (mPullState == PULL_DOWN_STATE) {
				headerPrepareToRefresh();
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL never starts a refresh; it only resets the side being pulled.
			boolean released = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN_STATE) {
				if (released && mHeaderState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					resetHeader();
				}
			} else if (mPullState == PULL_UP_STATE) {
				if (released && mFooterState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					resetFooter();
				}
			}
			// Direction and offset clear after every release or cancel.
			mPullState = PULL_NONE;
			mPullOffset = 0;
			return true;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 是否应由本视图处理这次拖动：内容在顶部且向下拉，或在底部且向上拉；
	 * 是则记下拉动方向
	 */
	private boolean isRefreshViewScroll(float deltaY) {
		// No new pull while either side is refreshing, so a refresh or load cannot start twice.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return false;
		}
		if (mContentView == null) {
			return false;
		}
		// A zero delta never claims the gesture.
		if (deltaY > 0) {
			if (mNoRefresh) {
				return false;
			}
			if (isContentAtTop()) {
				mPullState = PULL_DOWN_STATE;
				return true;
			}
		} else if (deltaY < 0) {
			if (isContentAtBottom()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			View child = mAdapterView.getChildAt(0);
			// An empty or not yet laid-out list counts as at the top.
			if (child == null || mAdapterView.getCount() == 0) {
				// 空列表或没有adapter
				return true;
			}
			// The first row must also start at or below the top padding, so a partly scrolled
			// first row does not allow a pull.
			return mAdapterView.getFirstVisiblePosition() == 0
					&& child.getTop() >= mAdapterView.getPaddingTop();
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		// canScrollVertically(-1) is false when no scrolling toward the top is possible.
		return !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			int count = mAdapterView.getChildCount();
			// With no children the index is -1, and getChildAt returns null, which counts as at
			// the bottom.
			View lastChild = mAdapterView.getChildAt(count - 1);
			if (lastChild == null || mAdapterView.getCount() == 0) {
				return true;
			}
			// The last row must be the last item, with its bottom inside the bottom padding.
			return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// At the bottom when scrollY plus the visible height reaches the child's height: a
			// 1500 px child in an 800 px view at scrollY 700 gives 1500 <= 1500.
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getScrollY() + mScrollView.getHeight();
		}
		return !mContentView.canScrollVertically(1);
	}

	/**
	 * 下拉中：移动头部，按距离切换“下拉刷新”/“松开刷新”
	 */
	private void headerPrepareToRefresh() {
		// The offset goes negative when the finger moves back up; clamping keeps the header from
		// scrolling the other way.
		if (mPullOffset < 0) {
			mPullOffset = 0;
		}
		// The cap is the larger of the view height and twice the header height: a 60 px header in
		// a 40 px view caps the pull at 120.
		int max = Math.max(getHeight(), mHeaderViewHeight * 2);
		if (mPullOffset > max) {
			mPullOffset = max;
		}
		// A negative scrollY moves the content down and reveals the header above it.
		scrollTo(0, -(int) mPullOffset);
		// The threshold is the header height, so a 60 px pull on a 60 px header switches to the
		// release text.
		if (mPullOffset >= mHeaderViewHeight) {
			// Text changes only on transitions, not on every move.
			if (mHeaderState != RELEASE_TO_REFRESH) {
				mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
				mHeaderState = RELEASE_TO_REFRESH;
			}
		} else if (mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 上拉中：移动尾部，按距离切换“上拉加载更多”/“松开加载”
	 */
	private void footerPrepareToRefresh() {
		// Mirrors the header: the offset is kept at zero or below.
		if (mPullOffset > 0) {
			mPullOffset = 0;
		}
		int max = Math.max(getHeight(), mFooterViewHeight * 2);
		if (-mPullOffset > max) {
			mPullOffset = -max;
		}
		// The offset is negative, so scrollY becomes positive and the footer rises from below.
		scrollTo(0, -(int) mPullOffset);
		if (-mPullOffset >= mFooterViewHeight) {
			if (mFooterState != RELEASE_TO_REFRESH) {
				mFooterTextView.setText(R.string.pull_to_refresh_footer_release_label);
				mFooterState = RELEASE_TO_REFRESH;
			}
		} else if (mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(mFooterPullText);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 显示头部的刷新状态并回调下拉刷新监听（也可由代码直接调用）
	 */
	public void headerRefreshing() {
		// Repeat calls while refreshing are ignored, so the listener fires once per refresh.
		if (mHeaderState == REFRESHING) {
			return;
		}
		mHeaderState = REFRESHING;
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		// Snaps the scroll to show exactly the header's height, even if it was pulled further.
		updateScroll();
		if (mOnHeaderRefreshListener != null) {
			// Called synchronously, on the touch thread or the caller's thread. Drags stay blocked
			// until onHeaderRefreshComplete is called.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * 显示尾部的加载状态并回调上拉加载监听
	 */
	private void footerRefreshing() {
		if (mFooterState == REFRESHING) {
			return;
		}
		mFooterState = REFRESHING;
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		updateScroll();
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderState = PULL_TO_REFRESH;
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		// Setting the state before updateScroll hides the header, unless the footer is still
		// loading and stays shown.
		mHeaderProgressBar.setVisibility(View.GONE);
		updateScroll();
	}

	private void resetFooter() {
		mFooterState = PULL_TO_REFRESH;
		mFooterTextView.setText(mFooterPullText);
		mFooterProgressBar.setVisibility(View.GONE);
		updateScroll();
	}

	/**
	 * 按当前状态定位：正在刷新时露出头部，正在加载时露出尾部，否则都藏起来
	 */
	private void updateScroll() {
		// If both sides are refreshing, which calling headerRefreshing from code allows, the
		// header wins.
		if (mHeaderState == REFRESHING) {
			scrollTo(0, -mHeaderViewHeight);
		} else if (mFooterState == REFRESHING) {
			scrollTo(0, mFooterViewHeight);
		} else {
			scrollTo(0, 0);
		}
	}

	/**
	 * 下拉刷新完成，藏起头部
	 */
	public void onHeaderRefreshComplete() {
		resetHeader();
	}

	/**
	 * 下拉刷新完成，先设置“最后更新”的文字
	 */
	public void onHeaderRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}

	/**
	 * 上拉加载完成，藏起尾部
	 */
	public void onFooterRefreshComplete() {
		resetFooter();
	}

	/**
	 * 头部文字下方的“最后更新”；为null时隐藏
	 */
	public void setLastUpdated(String lastUpdated) {
		if (lastUpdated != null) {
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
			mHeaderUpdateTextView.setText(lastUpdated);
		} else {
			mHeaderUpdateTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * true时禁止下拉刷新，上拉加载不受影响
	 */
	public void setNoRefresh(boolean noRefresh) {
		// Checked only when a new downward drag begins, so it does not stop a refresh already
		// running.
		this.mNoRefresh = noRefresh;
	}

	/**
	 * 尾部平时显示的文字，如“没有更多了”
	 */
	public void setFootviewText(String text) {
		// Stored for resetFooter. The visible text changes now only when the footer is idle, so a
		// loading label is not overwritten.
		mFooterPullText = text;
		if (mFooterState == PULL_TO_REFRESH) {
			mFooterTextView.setText(text);
		}
	}

	public void setFootviewText(int resId) {
		setFootviewText(getContext().getString(resId));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * 下拉刷新的监听
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * 上拉加载的监听
	 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

// PullToRefresh (com.handmark.pulltorefresh.library): small working replacement, not the library.
// A vertical LinearLayout around its list T: pull down at the top -> onPullDownToRefresh,
// pull up at the bottom -> onPullUpToRefresh, onRefreshComplete hides the indicator again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	public interface OnRefreshListener2<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel (px) at the top/bottom edge that arms a pull. */
	static final int PULL_THRESHOLD = 40;

	private final T refreshableView;
	private final TextView headerText;
	private final TextView footerText;
	private OnRefreshListener2<T> listener;
	private float startY;
	private int pull; // 0 none, 1 down (header), -1 up (footer)
	private boolean refreshing;

	public PullToRefreshBase(Context context)
	{
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(0, 0, 0, 0); // the layout's android: attributes (padding too) go to the inner list
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID); // the id stays on this wrapper only
		headerText = new TextView(context);
		footerText = new TextView(context);
		addHeaderIndicator(wrap(headerText));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(wrap(footerText), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the pull-down indicator row; lists override this to make it their own header row. */
	protected void addHeaderIndicator(View row)
	{
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private View wrap(TextView text)
	{
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, pad, 0, pad);
		text.setVisibility(View.GONE);
		FrameLayout row = new FrameLayout(getContext());
		row.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	public final T getRefreshableView()
	{
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		this.listener = listener;
	}

	public void setAdapter(ListAdapter adapter)
	{
		((AbsListView) refreshableView).setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		((AbsListView) refreshableView).setOnItemClickListener(l);
	}

	public void onRefreshComplete()
	{
		refreshing = false;
		pull = 0;
		show(headerText, null);
		show(footerText, null);
	}

	private void show(TextView text, String state)
	{
		text.setText(state);
		text.setVisibility(state == null ? View.GONE : View.VISIBLE);
	}

	boolean isAtTop()
	{
		AbsListView v = (AbsListView) refreshableView;
		if (v.getCount() == 0 || v.getChildCount() == 0)
			return true;
		return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	boolean isAtBottom()
	{
		AbsListView v = (AbsListView) refreshableView;
		if (v.getCount() == 0 || v.getChildCount() == 0)
			return true;
		return v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight();
	}

	// The list asks this once it starts scrolling; pass it upward but keep watching for a pull here.
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallow)
	{
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		track(ev);
		return true;
	}

	/** DOWN notes y; MOVE beyond the threshold at an edge arms the pull; UP fires the listener. */
	private boolean track(MotionEvent ev)
	{
		if (!isEnabled() || refreshing || listener == null)
			return false;
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pull = 0;
				return false;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - startY;
				if (pull == 0 && dy > PULL_THRESHOLD && isAtTop())
				{
					pull = 1;
					show(headerText, "놓으면 새로고침");
				}
				else if (pull == 0 && dy < -PULL_THRESHOLD && isAtBottom())
				{
					pull = -1;
					show(footerText, "놓으면 다음 페이지");
				}
				return pull != 0;
			case MotionEvent.ACTION_UP:
				if (pull == 0)
					return false;
				refreshing = true;
				if (pull > 0)
				{
					show(headerText, "불러오는 중...");
					listener.onPullDownToRefresh(this);
				}
				else
				{
					show(footerText, "불러오는 중...");
					listener.onPullUpToRefresh(this);
				}
				pull = 0;
				return true;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				return false;
		}
		return false;
	}
}

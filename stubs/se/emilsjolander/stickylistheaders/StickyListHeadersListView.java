/*
 * Stand-in for the sticky-list-headers library's list (se.emilsjolander.stickylistheaders), in the
 * app's version whose inner list is an XListView (getMList()). A plain approach: a header row, the
 * adapter's getHeaderView, goes before each run of items with the same getHeaderId; a click on it
 * reaches the OnHeaderClickListener. Headers scroll with the list instead of sticking. Usable in layout
 * XML as <se.emilsjolander.stickylistheaders.StickyListHeadersListView>.
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class StickyListHeadersListView extends FrameLayout {

	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	/** The row of one item, in a box so that a hidden item takes no height in the list. */
	static class ItemBox extends FrameLayout {
		long headerId;

		ItemBox(Context context) {
			super(context);
		}
	}

	private final XListView list;
	private StickyListHeadersAdapter adapter;
	private OnHeaderClickListener headerClickListener;
	private final Rows rows = new Rows();

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new XListView(context);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public XListView getMList() {
		return list;
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(rows.observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(rows.observer);
		rows.rebuild();
		list.setAdapter(rows);
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		headerClickListener = listener;
	}

	/** Whether the items under this header are hidden; none are here. */
	boolean isHidden(long headerId) {
		return false;
	}

	/** The item views under this header that the list shows now. */
	List<View> shownItems(long headerId) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child instanceof ItemBox && ((ItemBox) child).headerId == headerId
					&& ((ItemBox) child).getChildCount() > 0) {
				views.add(((ItemBox) child).getChildAt(0));
			}
		}
		return views;
	}

	/** The adapter's items with a header row before each run of one header id. */
	private class Rows extends BaseAdapter {
		/** Per row: the adapter position, and whether the row is that position's header. */
		private final List<int[]> entries = new ArrayList<int[]>();

		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		void rebuild() {
			entries.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
					entries.add(new int[] { i, 1 });
				}
				entries.add(new int[] { i, 0 });
			}
		}

		private boolean isHeader(int row) {
			return entries.get(row)[1] == 1;
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int row) {
			return isHeader(row) ? null : adapter.getItem(entries.get(row)[0]);
		}

		@Override
		public long getItemId(int row) {
			int pos = entries.get(row)[0];
			return isHeader(row) ? adapter.getHeaderId(pos) : adapter.getItemId(pos);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int row) {
			return isHeader(row) ? adapter.getViewTypeCount() : adapter.getItemViewType(entries.get(row)[0]);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int row) {
			return !isHeader(row) && adapter.isEnabled(entries.get(row)[0]);
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			final int pos = entries.get(row)[0];
			final long headerId = adapter.getHeaderId(pos);
			if (isHeader(row)) {
				final View header = adapter.getHeaderView(pos, convertView, parent);
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (headerClickListener != null) {
							headerClickListener.onHeaderClick(StickyListHeadersListView.this, header, pos,
									headerId, false);
						}
					}
				});
				return header;
			}
			ItemBox box = convertView instanceof ItemBox ? (ItemBox) convertView : new ItemBox(getContext());
			View old = box.getChildCount() > 0 ? box.getChildAt(0) : null;
			View item = adapter.getView(pos, old, box);
			if (item != old) {
				box.removeAllViews();
				box.addView(item);
			}
			box.headerId = headerId;
			item.setVisibility(isHidden(headerId) ? View.GONE : View.VISIBLE);
			return box;
		}
	}
}

/*
 * Keeps the full list apart from the shown one: getCount and getItem read mObjects, which each
 * filter pass replaces with its match list, while mOriginalValues stays as built. An empty prefix
 * brings back every item.
 */
package cc.tallero.app.app4courier.util;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手机号码自动匹配
 * Suggests the numbers whose last matchNum digits begin with the typed digits, as well as those
 * that begin with them (so a number typed from its start is found too).
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	private final List<T> mOriginalValues;
	private List<T> mObjects;
	private final int matchNum;
	private Filter mFilter;

	public MyArrayAdapter(Context context, int resource, T[] objects, int matchNum) {
		super(context, resource, objects);
		// A copy of the array, so later changes to the caller's array do not alter the
		// suggestions.
		this.mOriginalValues = new ArrayList<T>(Arrays.asList(objects));
		this.mObjects = mOriginalValues;
		this.matchNum = matchNum;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new MatchFilter();
		}
		return mFilter;
	}

	private class MatchFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			List<T> values = new ArrayList<T>();
			if (prefix == null || prefix.length() == 0) {
				values.addAll(mOriginalValues);
			} else {
				String typed = prefix.toString();
				for (T item : mOriginalValues) {
					String text = item.toString();
					// Example with matchNum 4: for 13812345678 the tail is 5678, so typing 56 or
					// 138 matches but 12 does not; items no longer than matchNum are compared
					// whole.
					String tail = text.length() > matchNum ? text.substring(text.length() - matchNum) : text;
					if (tail.startsWith(typed) || text.startsWith(typed)) {
						values.add(item);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mObjects = (List<T>) results.values;
			// An empty result tells the view its data is gone rather than merely changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}

/*
 * Stand-in for the sticky-list-headers library's adapter type (se.emilsjolander.stickylistheaders),
 * written from the app's adapters: a ListAdapter that also gives each item's header id and header view.
 */
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}

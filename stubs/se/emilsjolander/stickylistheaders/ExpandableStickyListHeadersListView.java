/*
 * Stand-in for the sticky-list-headers library's expandable list (se.emilsjolander.stickylistheaders),
 * written from the app's calls: collapse(headerId) hides the items under that header and expand shows
 * them again, the items on screen through the IAnimationExecutor when one is set. Usable in layout XML
 * as <se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView>.
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class ExpandableStickyListHeadersListView extends StickyListHeadersListView {

	public static final int ANIMATION_EXPAND = 0;
	public static final int ANIMATION_COLLAPSE = 1;

	public interface IAnimationExecutor {
		void executeAnim(View target, int animType);
	}

	private final Set<Long> collapsed = new HashSet<Long>();
	private IAnimationExecutor animExecutor;

	public ExpandableStickyListHeadersListView(Context context) {
		super(context);
	}

	public ExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimExecutor(IAnimationExecutor animExecutor) {
		this.animExecutor = animExecutor;
	}

	public boolean isHeaderCollapsed(long headerId) {
		return collapsed.contains(headerId);
	}

	public void expand(long headerId) {
		if (collapsed.remove(headerId)) {
			animate(headerId, ANIMATION_EXPAND);
		}
	}

	public void collapse(long headerId) {
		if (collapsed.add(headerId)) {
			animate(headerId, ANIMATION_COLLAPSE);
		}
	}

	private void animate(long headerId, int animType) {
		for (View item : shownItems(headerId)) {
			if (animExecutor != null) {
				animExecutor.executeAnim(item, animType);
			} else {
				item.setVisibility(animType == ANIMATION_EXPAND ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	boolean isHidden(long headerId) {
		return collapsed.contains(headerId);
	}
}

/*
 * Opens the rankings from the me page, loads all three ranking tabs, changes the scope through the
 * top-right menu activity, and compares the user with the first row. header() joins the user's
 * rank and figure with the name on a page's first row. rows() unwraps the list adapter so that
 * counts include only data rows.
 */
package cc.tallero.app.app4courier;

import static cc.tallero.app.app4courier.HomeTest.home;
import static cc.tallero.app.app4courier.HomeTest.open;
import static cc.tallero.app.app4courier.HomeTest.tab;
import static cc.tallero.app.app4courier.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.tallero.app.app4courier.dialog.MainTopRightDialog;
import cc.tallero.app.app4courier.tabmain.TabMainActivity;
import cc.tallero.app.app4courier.view.CompareActivity;
import cc.tallero.app.app4courier.view.RankingActivity;

/** The rankings, their scope and the comparison with the leader. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest extends WithBackend {
	@Test
	public void rankingsFollowTheScopeAndCompareWithTheLeader() {
		TabMainActivity main = home().get();
		tab(main, 2);
		RankingActivity ranking = open(main, R.id.my_ranking_container, RankingActivity.class);
		ViewGroup pages = ranking.findViewById(R.id.exp_viewPager);
		ViewGroup tabs = ranking.findViewById(R.id.exp_indicator);
		// Tabs 1 and 2 are tapped and settled one after the other so that both pages load; page 0
		// is loaded when the screen opens.
		tabs.getChildAt(1).performClick();
		Backend.settle();
		tabs.getChildAt(2).performClick();
		Backend.settle();
		assertEquals("NO.4 业务量:120 钱七", header(pages.getChildAt(0)));
		assertEquals("NO.3 业务量:45 钱七", header(pages.getChildAt(1)));
		assertEquals("NO.3 录入平均时长:3.5 李四", header(pages.getChildAt(2)));
		// Returns to the first tab before the scope is changed.
		tabs.getChildAt(0).performClick();

		ranking.findViewById(R.id.title_btn_right).performClick();
		Intent menu = shadowOf(ranking).getNextStartedActivity();
		// The menu's intent is built as an activity, and its result is handed back with
		// receiveResult, as a returned startActivityForResult would be.
		Activity dialog = Robolectric.buildActivity(MainTopRightDialog.class, menu).setup().get();
		dialog.findViewById(R.id.top_right_dialog_menu2_layout).performClick();
		shadowOf(ranking).receiveResult(menu, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		Backend.settle();
		assertEquals("我的快递公司排名", text(ranking, R.id.exp_title));
		// After the scope change the first page reloads with a new rank, figure and leader, and
		// holds 4 rows.
		assertEquals("NO.3 业务量:120 李四", header(pages.getChildAt(0)));
		assertEquals(4, rows(pages.getChildAt(0)).getCount());

		// Position 0 is the leader's row, and its compare button starts CompareActivity.
		View leader = rows(pages.getChildAt(0)).getView(0, null, pages);
		leader.findViewById(R.id.ranking_compare_btn).performClick();
		CompareActivity compare = Robolectric.buildActivity(CompareActivity.class,
				shadowOf(ranking).getNextStartedActivity()).setup().get();
		Backend.settle();
		ListView table = compare.findViewById(R.id.compare_list);
		// Rows 3 to 5 of the comparison hold the user's value, the label and the leader's value.
		assertEquals("圆通速递 快递公司 圆通速递", row(table, 3));
		assertEquals("3 排名 1", row(table, 4));
		assertEquals("120 业务量 200", row(table, 5));
	}

	/** My rank and figure on a ranking page, and the name on its first row. */
	private static String header(View page) {
		// Binds row 0 afresh with no view to recycle, passing the page itself as the parent.
		TextView first = rows(page).getView(0, null, (ViewGroup) page).findViewById(R.id.ranking_username);
		return ((TextView) page.findViewById(R.id.ranking_textRank)).getText() + " "
				+ ((TextView) page.findViewById(R.id.ranking_score)).getText() + " " + first.getText();
	}

	private static ListAdapter rows(View page) {
		ListView list = page.findViewById(R.id.list_view);
		// The list wraps its adapter in a HeaderViewListAdapter; the wrapped adapter counts only
		// the data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String row(ListView table, int position) {
		// Joins the left, middle and right columns of one comparison row with spaces.
		View row = table.getAdapter().getView(position, null, table);
		return ((TextView) row.findViewById(R.id.text_left)).getText() + " "
				+ ((TextView) row.findViewById(R.id.text_info)).getText() + " "
				+ ((TextView) row.findViewById(R.id.text_right)).getText();
	}
}

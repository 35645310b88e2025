/*
 * Exercises the bank-card screens against the in-process server: the card list, deleting the bound
 * card, binding one through the add screen and its bank picker, editing it, and the add screen's
 * input checks. Robolectric starts no activities by itself, so opened() builds the next screen
 * from the intent its opener recorded, and back() hands a finished child's result code and intent
 * to its opener as the system would. The server's state is read through card(), which yields null
 * once card 10001 is gone from the "money" data, so a null proves nothing was bound.
 */
package cc.tallero.app.app4courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.tallero.app.app4courier.view.AddCardActivity;
import cc.tallero.app.app4courier.view.CardListActivity;
import cc.tallero.app.app4courier.view.SelectListActivity;

/** The bound bank card: the card list, binding, editing and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class CardTest extends WithBackend {
	@Before
	public void setUp() throws Exception {
		Backend.signIn();
	}

	/** Starts the screen that the given one opened last, as the system would, and waits for its calls. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Asserting the class first makes a wrong screen fail here with its name rather than later
		// through a cast.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Backend.settle();
		return screen;
	}

	/** Hands the result of a finished screen back to the one that opened it. */
	static void back(Activity from, Activity child) {
		// Only a finished child has a result to deliver; the result code and intent are taken from
		// its shadow.
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		Backend.settle();
	}

	/** Taps row i of a SelectListActivity. */
	static void pick(SelectListActivity picker, int i) {
		ListView rows = (ListView) picker.findViewById(R.id.lv_select);
		// The tap goes to the cell_text view of a freshly bound row, not to the ListView item
		// itself.
		rows.getAdapter().getView(i, null, rows).findViewById(R.id.cell_text).performClick();
	}

	private JSONObject card() throws Exception {
		// optJSONObject gives null when the key is absent, which is how the tests see that no card
		// is bound.
		return server.data("money").getJSONObject("cards").optJSONObject("10001");
	}

	private static void enter(AddCardActivity add, String number) {
		((EditText) add.findViewById(R.id.add_card_no_et)).setText(number);
		add.findViewById(R.id.add_card_btn).performClick();
		// Settling lets the bind or update call finish before the toast and the server's card are
		// checked.
		Backend.settle();
	}

	@Test
	public void aCardIsDeletedBoundWithABankFromThePickerAndEdited() throws Exception {
		CardListActivity cards = Robolectric.buildActivity(CardListActivity.class).setup().get();
		Backend.settle();
		ListView list = (ListView) cards.findViewById(R.id.lv_address);
		// The seeded data starts with exactly one bound card.
		assertEquals(1, list.getAdapter().getCount());

		cards.findViewById(R.id.my_card_del_btn).performClick();
		// The delete button asks for confirmation; the dialog's right button confirms and starts
		// the delete call.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		Backend.settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(null, card());

		cards.findViewById(R.id.title_btn_right).performClick();
		AddCardActivity add = opened(cards, AddCardActivity.class);
		add.findViewById(R.id.radd_card_bank).performClick();
		SelectListActivity banks = opened(add, SelectListActivity.class);
		// Row 4 of the bank picker is the bank the next assertion expects on the add screen.
		pick(banks, 4);
		back(add, banks);
		assertEquals("中国银行", ((TextView) add.findViewById(R.id.radd_card_bank)).getText().toString());
		enter(add, "6217001234567890123");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("中国银行", card().getString("bank_name"));
		assertEquals("张三", card().getString("bank_account_name"));
		// Returning the add screen's result makes the list reload; the new row shows the last four
		// digits, 0123, of 6217001234567890123.
		back(cards, add);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("尾号0123", Backend.text(list.getAdapter().getView(0, null, list),
				R.id.card_list_cell_last4num));

		// Tapping a card row opens the same add screen in its update mode, as its title shows.
		shadowOf(list).performItemClick(0);
		AddCardActivity edit = opened(cards, AddCardActivity.class);
		assertEquals("更新银行卡信息", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());
		enter(edit, "6217009999888877776");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("6217009999888877776", card().getString("bank_card_no"));
		// The update replaces the number and keeps the bank chosen earlier.
		assertEquals("中国银行", card().getString("bank_name"));
	}

	@Test
	public void aCardWithoutABankOrWithABadNumberIsNotBound() throws Exception {
		// The card is removed first so the null at the end proves that none of these attempts
		// bound one.
		server.data("money").getJSONObject("cards").remove("10001");
		AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class).setup().get();
		enter(add, "6217001234567890123");
		assertEquals("请选择开户银行", ShadowToast.getTextOfLatestToast());
		((TextView) add.findViewById(R.id.radd_card_bank)).setText("招商银行");
		// A 9-digit number is refused by the format check with a toast.
		enter(add, "621700123");
		assertEquals("银行卡号格式不对", ShadowToast.getTextOfLatestToast());
		// A number with a letter shows the inline tip instead, and the screen stays open.
		enter(add, "62170012345x");
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_card_no_tip).getVisibility());
		assertFalse(add.isFinishing());
		assertEquals(null, card());
	}
}

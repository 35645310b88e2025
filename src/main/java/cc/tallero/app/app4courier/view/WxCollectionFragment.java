/*
 * Shows a paged list of pickup requests in the "dwa_processing" state, grouped under collapsible
 * sticky headers by sender name, and lets the courier report each one as picked up (with an
 * express code typed or scanned) or not picked up (with a reason). getData and queryData send the
 * request through CommonTask, and callback parses the records into row maps, files them in tempMap
 * by header id and numeric order number, flattens that map and hands it to MyAdapter.restore.
 * pageNum and pages track paging, and tempMap accumulates rows until MyAdapter.clear empties it. A
 * tap stores the row position in currentIndex, the submit reads that row and queues it in
 * sentRows, and isGetCallBack takes the replies from that queue in order.
 */
package cc.tallero.app.app4courier.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.lidynast.customdialog.dialog.MyCustomDialogBuilder;
import com.widget.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 微信预约取件
 */
@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class WxCollectionFragment extends BaseFragment implements
		XListView.IXListViewListener {

	// Collapsible sticky-header list. getMList() returns the inner XListView, which owns
	// pull-to-refresh, load-more and their spinners.
	private ExpandableStickyListHeadersListView mListView;
	// Full height of each animated view, recorded the first time AnimationExecutor touches it and
	// used as the expanded size afterwards. Weak keys let recycled views drop out once nothing
	// else references them.
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	private MyAdapter myAdapter;

	// Rows requested per page.
	private final int pageSize = 30;
	// Next page to request, 1-based. callback increments it after every successful reply, so after
	// the first page it is 2.
	private int pageNum = 1;
	// Total page count from the last successful reply, compared with pageNum to tell whether the
	// last page has been loaded.
	private int pages = 0;

	// 公司地址
	private String queryComAddress;
	// 贵阳地址
	private String queryGyAddress;
	// 联系方式
	private String queryTelephone;
	// 取件人姓名
	private String queryUsername;
	// 公司id
	private String queryCompId;

	// Sender name to header id. The "max" entry holds the last id handed out and must be seeded
	// before the first callback, because getTitleId unboxes it.
	private Map<String, Integer> addr2Int = new HashMap<String, Integer>();

	/**
	 * 当前行索引（点击时记录）
	 */
	private int currentIndex = 0;

	// The rows whose result was sent, in order: isGetCallBack takes the replies in the same order.
	private List<Map<String, String>> sentRows = new ArrayList<Map<String, String>>();

	// Read from the fragment arguments and sent with every request.
	private String domainId = null;

	// Sort column sent to the server. Its value also switches callback and isGet to the
	// receiver-info display for one domain.
	private String orderCol = "ic_id";

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle holding "domainId", since
		// getArguments() is dereferenced directly.
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_wx_collection);
		domainId = getArguments().getString("domainId");

		// 该域按公司地址(ic_sub_address)排序，取件号后附收件人信息
		if (domainId != null && domainId.equals("3edd1bc3ea774b95be40d331f45d5d16")) {
			orderCol = "ic_sub_address";
		}

		// Order matters: the adapter has to exist before onRefresh calls myAdapter.clear().
		initComponet();
		// Seeds the header id counter, so the first sender gets id 2.
		addr2Int.put("max", 1);
		onRefresh();
		// 失败取件原因
		getDict();
	}

	// Reasons for a failed pickup, as maps with "id" and "text". Null until getDictCallback
	// succeeds or isNotGet fills in the defaults.
	private List<Map<String, String>> dictList;

	// Requests the failure reasons for this domain; the reply comes back in getDictCallback.
	private void getDict() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("domain_id", domainId);
		new CommonTask(getActivity(), this, "getDictCallback",
				"appCourierBizFacadeService.wechatApplyFailItems", paramsMap,
				false).execute();
	}

	// CommonTask receives this method's name as a string, so a rename must change that string too.
	// On success dictList is replaced, even with an empty list, and isNotGet then falls back to
	// its defaults. A record lacking "code" or "name" throws JSONException and is skipped alone.
	public void getDictCallback(Response response) {
		if (response != null && response.getResultCode().equals("0")) {
			dictList = new ArrayList<Map<String, String>>();
			JSONArray jsonArray = response.getJSONArray("records");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String id = jsonObj.getString("code");
						String text = jsonObj.getString("name");
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", id);
						map.put("text", text);
						dictList.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// Uses the stored filters, which onRefresh nulls, so a refresh asks for the unfiltered list
	// while load-more keeps the filters of the last queryData.
	private void getData() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_processing");
		paramsMap.put("ic_id", queryCompId);
		paramsMap.put("ic_sub_address", queryComAddress);
		paramsMap.put("receiver_address", queryGyAddress);
		paramsMap.put("receiver_phone", queryTelephone);
		paramsMap.put("receiver_name", queryUsername);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", orderCol);
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("domain_id", domainId);
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.wechatApplyQueryOrder", paramsMap)
				.execute();
	}

	// Stops both spinners. It runs at the start of every list reply, whatever the outcome, and
	// once at setup.
	protected void onLoad() {
		// 所有Item加载完毕刷新
		mListView.getMList().stopRefresh();
		mListView.getMList().stopLoadMore();
		mListView.getMList().setRefreshTime("刚刚");
	}

	// Binds the list to the adapter and the collapse animation, and makes a header tap toggle that
	// sender group between collapsed and expanded.
	private void initComponet() {
		mListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		mListView.setAnimExecutor(new AnimationExecutor());
		myAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(myAdapter);
		mListView.getMList().setXListViewListener(this);
		// 不启用上拉加载
		mListView.getMList().setPullLoadEnable(false, false);
		mListView.getMList().setPullRefreshEnable(true);
		mListView
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						if (mListView.isHeaderCollapsed(headerId)) {
							mListView.expand(headerId);
						} else {
							mListView.collapse(headerId);
						}
					}
				});
		onLoad();
	}

	/**
	 * 搜索
	 */
	public void queryData(String compId, String comAdress, String gyAddress,
			String telephone, String username) {
		// Resetting the page and clearing the adapter, which also empties tempMap, makes the
		// search results replace the list rather than join it.
		pageNum = 1;
		myAdapter.clear();
		// Kept so that getData, called by load-more, repeats the same filters for the following
		// pages.
		queryComAddress = comAdress;
		queryGyAddress = gyAddress;
		queryTelephone = telephone;
		queryUsername = username;
		queryCompId = compId;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("sub_status", "dwa_processing");
		paramsMap.put("ic_id", queryCompId);
		paramsMap.put("ic_sub_address", comAdress);
		paramsMap.put("receiver_address", gyAddress);
		paramsMap.put("receiver_phone", telephone);
		paramsMap.put("receiver_name", username);
		paramsMap.put("page_size", String.valueOf(pageSize));
		paramsMap.put("page_num", String.valueOf(pageNum));
		paramsMap.put("orderCol", orderCol);
		paramsMap.put("user_id", Session.getSession().getCurrUserVO()
				.getUserId());
		paramsMap.put("domain_id", domainId);
		new CommonTask(getActivity(), this, "callback",
				"appCourierBizFacadeService.wechatApplyQueryOrder", paramsMap)
				.execute();
	}

	// Returns "" when the key is absent or getString throws, so the row maps never hold null for
	// these fields.
	private String replaceNULL(JSONObject jsonObj, String key) {
		String result = "";
		try {
			if (jsonObj.has(key) && jsonObj.getString(key) != null) {
				result = jsonObj.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 表头id -> (取件号数字 -> 数据列表)
	 */
	private Map<Integer, TreeMap<Integer, List<Map<String, String>>>> tempMap = new HashMap<Integer, TreeMap<Integer, List<Map<String, String>>>>();

	// Runs for each page reply. It parses every record into a row map, groups the rows by sender
	// and order number in tempMap, then replaces the adapter contents with the whole flattened
	// map.
	public void callback(Response response) {
		onLoad();
		if (response != null && response.getResultCode().equals("0")) {
			// Incremented before the comparison below, so pageNum is now the page after the one
			// just received.
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			// Example: pages=3 and page 3 just arrived gives pageNum=4, and 3<4 turns load-more
			// off. The second argument is true only when this reply held no records.
			if (pages < pageNum) {
				// 最后一页不展示加载
				mListView.getMList().setPullLoadEnable(false,
						jsonArray == null || jsonArray.length() == 0 ? true : false);
			} else {
				// 下一页开启加载
				mListView.getMList().setPullLoadEnable(true, false);
			}

			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			// Converts "yyyy-MM-dd HH:mm:ss" to the shorter "MM-dd HH:mm". A value that fails to
			// parse, "" included, is kept unchanged.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			DateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject jsonObj = jsonArray.getJSONObject(i);
						String id = replaceNULL(jsonObj, "fastgood_id");
						String express_code = replaceNULL(jsonObj,
								"express_code");
						String ic_order_no = replaceNULL(jsonObj, "ic_order_no");
						// Raw order number, kept before the display suffix is added, so the
						// numeric sort key never picks up digits from the receiver's phone or
						// address.
						final String ic_order_noForInt = ic_order_no;
						String ic_name = replaceNULL(jsonObj, "ic_name");
						String ic_sub_address = replaceNULL(jsonObj,
								"ic_sub_address");
						String receiver_name = replaceNULL(jsonObj,
								"receiver_name");
						String receiver_phone = replaceNULL(jsonObj,
								"receiver_phone");
						String receiver_address = replaceNULL(jsonObj,
								"receiver_address");
						String create_time = replaceNULL(jsonObj, "create_time");
						try {
							Date date = sdf.parse(create_time);
							create_time = sdf2.format(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// 搜索结果解析
						Map<String, String> map = new HashMap<String, String>();
						map.put("fastgood_id", id);
						map.put("express_code", express_code);

						map.put("ic_name", ic_name);// 发件人
						map.put("ic_sub_address", ic_sub_address);// 发件地址
						map.put("receiver_name", receiver_name);// 收件人
						map.put("receiver_phone", receiver_phone);// 联系方式
						map.put("receiver_address", receiver_address);
						map.put("create_time", create_time);

						// "ic_order_no_1" keeps the raw number for the detail line, while
						// "ic_order_no" may carry the appended receiver name, phone and address
						// for the row title.
						map.put("ic_order_no_1", ic_order_no);
						if (orderCol.equals("ic_sub_address")) {
							ic_order_no = ic_order_no + "  " + receiver_name
									+ " " + receiver_phone + " "
									+ receiver_address;
						}

						map.put("ic_order_no", ic_order_no);

						// Rows from the same sender share one titleId and therefore one sticky
						// header.
						int titleId = getTitleId(ic_name);
						map.put("titleId", String.valueOf(titleId));
						// 结果集组装
						TreeMap<Integer, List<Map<String, String>>> tempMapChild;
						if (tempMap.containsKey(titleId)) {
							tempMapChild = tempMap.get(titleId);
						} else {
							tempMapChild = new TreeMap<Integer, List<Map<String, String>>>();
						}
						// Keeps only the digits as the sort key, for example "A12-3" becomes 123.
						// A number with no digits sorts as 0, and one too large for int fails to
						// parse and also stays 0.
						String orderNoStr = ic_order_noForInt.replaceAll(
								"[^0-9]", "");
						if (orderNoStr.equals("")) {
							orderNoStr = "0";
						}
						int orderNo = 0;
						try {
							orderNo = Integer.parseInt(orderNoStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						List<Map<String, String>> tempListChild;
						// Rows with the same numeric key keep their arrival order within the list.
						if (tempMapChild.containsKey(orderNo)) {
							tempListChild = tempMapChild.get(orderNo);
						} else {
							tempListChild = new ArrayList<Map<String, String>>();
						}
						tempListChild.add(map);
						tempMapChild.put(orderNo, tempListChild);
						tempMap.put(titleId, tempMapChild);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 排序后结果集转换
				for (int keyOut : tempMap.keySet()) {
					TreeMap<Integer, List<Map<String, String>>> tmpMap = tempMap
							.get(keyOut);
					for (int key : tmpMap.keySet()) {
						List<Map<String, String>> tmpList = tmpMap.get(key);
						list.addAll(tmpList);
					}
				}

			} // jsonArray != null

			// 解析结果
			myAdapter.restore(list);
		}
	}

	/**
	 * 获取表头id(按发件公司分组)
	 */
	private int getTitleId(String ic_name) {
		// Example: with max=1, a new sender "X" gets 2 and max becomes 2; "X" again returns 2, and
		// the next new sender gets 3. clear() leaves addr2Int alone, so ids stay stable across
		// refreshes.
		int max = addr2Int.get("max");
		if (addr2Int.containsKey(ic_name)) {
			max = addr2Int.get(ic_name);
		} else {
			max = max + 1;
			addr2Int.put("max", max);
			addr2Int.put(ic_name, max);
		}
		return max;
	}

	/**
	 * 不能取件
	 */
	private void isNotGet(final int position) {
		// The reason dialog's submit, dealWith1(MyCustomDialogBuilder), reads the row from this
		// index.
		currentIndex = position;
		// Falls back to four built-in reasons when the server list is missing or empty. The first
		// two share one code and differ only in text.
		if (dictList == null || dictList.size() == 0) {
			if (dictList == null) {
				dictList = new ArrayList<Map<String, String>>();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", "dsj-wfds");
			map.put("text", "到付件");
			dictList.add(map);
			map = new HashMap<String, String>();
			map.put("id", "dsj-wfds");
			map.put("text", "超大件");
			dictList.add(map);
			map = new HashMap<String, String>();
			map.put("id", "dsj-xxyw");
			map.put("text", "与快递公司信息不符");
			dictList.add(map);
			map = new HashMap<String, String>();
			map.put("id", "dsj-qtyy");
			map.put("text", "其他原因");
			dictList.add(map);
		}

		MyCustomDialogBuilder dialogBuilder = showMyCustomDialog(
				"请选择不能取件原因", "确定", "取消", R.layout.dialog_filter_view);
		RadioGroup rg = (RadioGroup) dialogBuilder
				.findViewById(R.id.boxsize_filter_rg);
		// Fills the dialog's RadioGroup from dictList; the checked button's tag and text become
		// the failure code and message on submit.
		ToolUtil.createRadioButton(getActivity(), rg, dictList, "dsj-xxyw");
		dialogBuilder.show();
	}

	// Enter-key state for the express code dialog: the code captured at the first Enter, and
	// whether a later multi-character insertion matched it.
	private String expCodeTemp = null;
	private boolean startCall = false;

	// Kept in a field so onActivityResult can write a scanned code into this dialog's EditText.
	private CustomDialogBuilder dialog;

	/**
	 * 取件
	 */
	private void isGet(final int position) {
		// Reset for every dialog, so no state from an earlier row carries over.
		expCodeTemp = null;
		startCall = false;
		// currentIndex is the dataList position that the submit reads its row from. The row sent is
		// queued for the reply.
		currentIndex = position;
		String ic_order_no = myAdapter.dataList.get(position).get(
				"ic_order_no");
		String title = "输入快递单号";
		// In the receiver-info domain the title shows the order number with its appended receiver
		// details.
		if (orderCol.equals("ic_sub_address")) {
			title = "取货号【" + ic_order_no + "】";
		}
		dialog = showCustomDialog(
				title, "请输入快递单号", "确认", "取消",
				R.layout.dialog_doublebtn_edit_view2);

		// The scan result comes back in onActivityResult, matched by SCAN_CODE.
		Button scanBt = (Button) dialog.findViewById(R.id.scan$bt);
		scanBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("title", "请扫描快递单号");
				startActivityForResult(intent, SCAN_CODE);
			}
		});
		final EditText et = (EditText) dialog.findViewById(R.id.dialog_msg_et);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Example: the first Enter stores the field text "123456" in expCodeTemp. When a
				// later insertion of more than one character equals "123456" once blanks are
				// removed, startCall turns on, and the next Enter submits and closes the dialog.
				// An Enter without a match replaces the field with the last multi-character
				// insertion and makes that the new expected code.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (expCodeTemp == null) {
						expCodeTemp = et.getText().toString();
					} else {
						if (startCall && expCodeTemp != null) {
							expCodeTemp = ToolUtil.replaceBlank(expCodeTemp);
							isGetCall(expCodeTemp);
							dialog.dismiss();
						} else {
							if (newStr != null) {
								et.setText(newStr);
								expCodeTemp = newStr;
								startCall = false;
							}
						}
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only inserts longer than one character count, such as a paste, a scan or
				// setText. Single typed keys never set startCall or newStr.
				String newStrTemp = s.toString().substring(start, start + count);
				if (newStrTemp.length() > 1) {
					newStrTemp = ToolUtil.replaceBlank(newStrTemp);
					if (expCodeTemp != null && expCodeTemp.equals(newStrTemp)) {
						startCall = true;
					}
					// Stored before blank removal. The Enter handler writes this text back into
					// the field.
					newStr = s.toString().substring(start, start + count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		dialog.show();
	}

	// Request code for the scanner activity, checked in onActivityResult.
	private final int SCAN_CODE = 777;
	// Last inserted multi-character text in the express code field.
	private String newStr = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan is ignored. On RESULT_OK the returned Intent must carry extras, and
		// dialog must already be set by isGet.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SCAN_CODE) {
				String value = data.getExtras().getString("result");
				if (TextUtils.isEmpty(value)) {
					showShortToast(R.string.scan_retry);
				} else {
					final EditText et = (EditText) dialog
							.findViewById(R.id.dialog_msg_et);
					// setText fires onTextChanged with the whole value, so a scan counts as a
					// multi-character insertion for the Enter logic.
					et.setText(value);
				}
			}
		}
	}

	// Submits a successful pickup for the row at currentIndex. The row is queued before the
	// request goes out, so isGetCallBack can pair the reply with it.
	private void isGetCall(String expCode) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String expCodeNew = ToolUtil.replaceBlank(expCode);
		sentRows.add(myAdapter.dataList.get(currentIndex));
		String fastgood_id = myAdapter.dataList.get(currentIndex).get(
				"fastgood_id");
		paramsMap.put("fastgood_id", fastgood_id);
		paramsMap.put("take_success", "Y");
		paramsMap.put("express_code", expCodeNew);
		new CommonTask(getActivity(), this, "isGetCallBack",
				"appCourierBizFacadeService.wechatApplyTakeExpressResultResponse",
				paramsMap).execute();
	}

	// Shared by the success and failure submits. The oldest queued row is removed even when the
	// call fails, keeping the queue aligned with later replies, so each reply needs exactly one
	// earlier send.
	public void isGetCallBack(Response response) {
		Map<String, String> row = sentRows.remove(0);
		if (response != null && response.getResultCode().equals("0")) {
			showShortToast("操作成功");
			// 刷新当前. The row also leaves tempMap, so the next page does not bring it back.
			myAdapter.dataList.remove(row);
			for (TreeMap<Integer, List<Map<String, String>>> tempMapChild : tempMap.values()) {
				for (List<Map<String, String>> tempListChild : tempMapChild.values()) {
					tempListChild.remove(row);
				}
			}
			// Recomputes the sections before notifying, since the row positions have shifted.
			myAdapter.resfresh();
		}
	}

	/**
	 * 提交不能取件原因.
	 */
	@Override
	protected void dealWith1(MyCustomDialogBuilder dialogBuilder) {
		RadioGroup rg = (RadioGroup) dialogBuilder
				.findViewById(R.id.boxsize_filter_rg);
		RadioButton rb = (RadioButton) rg.findViewById(rg
				.getCheckedRadioButtonId());
		String id = rb.getTag().toString();
		String text = rb.getText().toString();
		Map<String, String> paramsMap = new HashMap<String, String>();
		sentRows.add(myAdapter.dataList.get(currentIndex));
		String fastgood_id = myAdapter.dataList.get(currentIndex).get(
				"fastgood_id");
		paramsMap.put("fastgood_id", fastgood_id);
		paramsMap.put("take_success", "N");
		paramsMap.put("take_fail_code", id);
		paramsMap.put("take_fail_msg", text);
		new CommonTask(getActivity(), this, "isGetCallBack",
				"appCourierBizFacadeService.wechatApplyTakeExpressResultResponse",
				paramsMap).execute();
		super.dealWith1(dialogBuilder);
	}

	@Override
	protected void dealWith1(CustomDialogBuilder dialogBuilder) {
		EditText et = (EditText) dialogBuilder.findViewById(R.id.dialog_msg_et);
		String expCode = et.getText().toString();
		if (TextUtils.isEmpty(expCode)) {
			showShortToast("请输入快递单号");
		} else {
			isGetCall(expCode);
			super.dealWith1(dialogBuilder);
		}
	}

	// Backs the list with dataList, whose rows must be contiguous per titleId. mSectionIndices and
	// mSectionLetters are rebuilt whenever dataList is replaced or shrinks.
	class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter,
			SectionIndexer {
		private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

		private LayoutInflater mInflater;
		private int[] mSectionIndices;
		private String[] mSectionLetters;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Built while dataList is still empty, so both arrays start with length 0.
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		public void refreshData(List<Map<String, String>> dataList) {
			List<Map<String, String>> newDataList = new ArrayList<Map<String, String>>();
			newDataList.addAll(newDataList);
			notifyDataSetChanged();
		}

		private int[] getSectionIndices() {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			if (dataList.size() > 0) {
				String lastFirstChar = String.valueOf(dataList.get(0).get(
						"titleId"));
				Map<String, String> check = new HashMap<String, String>();
				sectionIndices.add(0);
				check.put(lastFirstChar, lastFirstChar);
				for (int i = 1; i < dataList.size(); i++) {
					String character = String.valueOf(dataList.get(i).get(
							"titleId"));
					if (!check.containsKey(character)) {
						check.put(character, character);
					}
				}
				int[] sections = new int[sectionIndices.size()];
				for (int i = 0; i < sectionIndices.size(); i++) {
					sections[i] = sectionIndices.get(i);
				}
				return sections;
			} else {
				int[] sections = new int[sectionIndices.size()];
				return sections;
			}
		}

		/**
		 * Each section is labelled with the sender name of the row where it starts, so it must run
		 * after mSectionIndices is rebuilt.
		 */
		private String[] getSectionLetters() {
			String[] letters = new String[mSectionIndices.length];
			for (int i = 0; i < mSectionIndices.length; i++) {
				letters[i] = String.valueOf(dataList.get(mSectionIndices[i])
						.get("ic_name"));
			}
			return letters;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable once rows are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wx_collection_item,
						parent, false);
				holder.text = (TextView) convertView
						.findViewById(R.id.get_no_tv);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.wx_col_arrow_iv);
				holder.topRl = (LinearLayout) convertView
						.findViewById(R.id.wx_collection_top_rl);
				holder.detailLl = (LinearLayout) convertView
						.findViewById(R.id.wx_collection_detail_ll);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.wx_collection_name_tv);
				holder.phoneTv = (TextView) convertView
						.findViewById(R.id.wx_collection_phone_tv);
				holder.addressTv = (TextView) convertView
						.findViewById(R.id.wx_collection_address_tv);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.wx_collection_time_tv);
				holder.btn1Tv = (TextView) convertView
						.findViewById(R.id.wx_collection_btn1_tv);
				holder.btn2Tv = (TextView) convertView
						.findViewById(R.id.wx_collection_btn2_tv);
				holder.orderNoTv = (TextView) convertView
						.findViewById(R.id.wx_collection_orderno_tv);

				holder.compAddressTv = (TextView) convertView
						.findViewById(R.id.wx_collection_comp_address_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows or hides the detail area on the view itself and flips the arrow icon; the row
			// data is left untouched.
			holder.topRl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.detailLl.getVisibility() == View.GONE) {
						holder.detailLl.setVisibility(View.VISIBLE);
						holder.imageView
								.setImageResource(R.drawable.icon_arrow_up);
					} else {
						holder.detailLl.setVisibility(View.GONE);
						holder.imageView
								.setImageResource(R.drawable.icon_arrow_down);
					}
				}
			});

			holder.btn1Tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one this view was bound for and indexes dataList when
					// the tap arrives.
					isGet(position);
				}
			});

			holder.btn2Tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isNotGet(position);
				}
			});

			Map<String, String> data = dataList.get(position);
			// Missing fields show as empty text. "ic_order_no" is always present, because callback
			// sets it for every row.
			String address = data.get("receiver_address") == null ? ""
					: data.get("receiver_address");
			String name = data.get("receiver_name") == null ? "" : data
					.get("receiver_name");
			String phone = data.get("receiver_phone") == null ? "" : data
					.get("receiver_phone");
			String time = data.get("create_time") == null ? "" : data
					.get("create_time");
			String text = data.get("ic_order_no");

			holder.text.setText(text);

			// 收方名称、手机、地址
			holder.phoneTv.setText(phone);
			holder.nameTv.setText(name);
			holder.addressTv.setText(address);

			// 创建时间
			holder.timeTv.setText(time);

			// 订单编号
			holder.orderNoTv.setText(data.get("ic_order_no_1"));

			// 公司地址
			holder.compAddressTv.setText(data.get("ic_sub_address"));

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				holder.addrText = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// The header shows the sender name of the row at this position.
			CharSequence headerChar = String.valueOf(dataList.get(position)
					.get("ic_name"));
			String headerCharSub = "";
			if (headerCharSub == null) {
				headerCharSub = "";
			}
			holder.text.setText(headerChar);
			holder.addrText.setText(headerCharSub);

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			long result = 0;
			try {
				String headerId = String.valueOf(dataList.get(position).get(
						"titleId"));
				result = Long.parseLong(headerId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public int getPositionForSection(int section) {
			int returnValue = 0;
			if (mSectionIndices.length == 0) {
				returnValue = 0;
			} else {
				if (section >= mSectionIndices.length) {
					section = mSectionIndices.length - 1;
				} else if (section < 0) {
					section = 0;
				}
				returnValue = mSectionIndices[section];
			}
			return returnValue;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the section before the first start that lies beyond the position. Example:
			// starts [0,5,9] and position 6 give 1.
			for (int i = 0; i < mSectionIndices.length; i++) {
				if (position < mSectionIndices[i]) {
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		/**
		 * Also empties the fragment's tempMap, so the next callback rebuilds the list from that
		 * reply alone.
		 */
		public void clear() {
			tempMap.clear();
			dataList.clear();
			mSectionIndices = new int[0];
			mSectionLetters = new String[0];
			notifyDataSetChanged();
		}

		/**
		 * Used after a row has been removed from dataList directly.
		 */
		public void resfresh() {
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * Swaps in a new list object rather than changing the old one, then rebuilds the sections
		 * for it.
		 */
		public void restore(List<Map<String, String>> data) {
			dataList = new ArrayList<Map<String, String>>();
			dataList.addAll(data);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		/**
		 * Appends rows and rebuilds the sections in the same way as restore.
		 */
		public void addList(List<Map<String, String>> list) {
			dataList.addAll(list);
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
			notifyDataSetChanged();
		}

		class HeaderViewHolder {
			TextView text;
			TextView addrText;
		}

		class ViewHolder {
			TextView text;
			ImageView imageView;
			LinearLayout topRl;
			LinearLayout detailLl;
			TextView nameTv;
			TextView phoneTv;
			TextView addressTv;
			TextView timeTv;
			TextView orderNoTv;
			TextView btn1Tv;
			TextView btn2Tv;

			TextView compAddressTv;
		}
	}

	@Override
	public void onRefresh() {
		queryComAddress = null;
		queryGyAddress = null;
		queryTelephone = null;
		queryUsername = null;
		queryCompId = null;
		pageNum = 1;
		myAdapter.clear();
		getData();
	}

	@Override
	public void onLoadMore() {
		// pages<pageNum means the last page is already shown, so this only stops the spinner.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}

	class AnimationExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {

		@Override
		public void executeAnim(final View target, final int animType) {
			// animType 0: 展开, 1: 收起
			if ((animType == 0 && target.getVisibility() == View.VISIBLE)
					|| (animType == 1 && target.getVisibility() != View.VISIBLE)) {
				return;
			}

			// Recorded once per view, while it still has its natural height, and reused for all
			// later animations.
			if (mOriginalViewHeightPool.get(target) == null) {
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = mOriginalViewHeightPool.get(target);

			float animStartY = animType == 0 ? 0f : viewHeight;
			float animEndY = animType == 0 ? viewHeight : 0f;

			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator
					.ofFloat(animStartY, animEndY);
			animator.setDuration(200);

			// Made visible before the animator starts so that a collapse shows the view shrinking.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Settles the final visibility and returns the height to WRAP_CONTENT, so the
					// view can resize freely once the animation ends.
					if (animType == 0) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					target.setLayoutParams(lp);
					target.requestLayout();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					// Applies each animated value as the current layout height, truncated to whole
					// pixels.
					lp.height = ((Float) (valueAnimator.getAnimatedValue()))
							.intValue();
					target.setLayoutParams(lp);
					target.requestLayout();
				}
			});

			animator.start();
		}
	}

}

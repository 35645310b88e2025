/*
 * Shows a courier the delivered parcels that are still not picked up, in three collapsible paged
 * lists: today, filtered by a seek-bar hour threshold, yesterday, and two days ago. Each list has
 * its own page counter, adapter and load method. A load sends a CommonTask to
 * queryDeliverFastgoodByDuration with a duration value and names the public method that receives
 * the Response; that method parses the records into TimeOutVO rows, appends them, sets the header
 * count and resizes the list. Only the today list loads on creation; the other two load the first
 * time their header is expanded. Row buttons store the chosen row in currentType, currentVO and
 * currentIdex, which the later dialog or server callback reads.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.TimeOutVO;
import cc.tallero.app.client.Response;

import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning for the SimpleDateFormat fields below, which are built without an
 * explicit Locale.
 */
@SuppressLint("SimpleDateFormat")
public class QueryExceptionFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Today's list, driven by this fragment's own onRefresh and onLoadMore.
	 */
	private XListView listview;

	/**
	 * Yesterday's list, driven by a MyXListViewListener of type 2.
	 */
	private XListView listview2;

	/**
	 * List for two days ago and earlier, driven by a MyXListViewListener of type 3.
	 */
	private XListView listview3;

	private MyAdapter mAdapter;

	private MyAdapter mAdapter2;

	private MyAdapter mAdapter3;

	private SeekBar bar;

	/**
	 * Next page to request for today's list; it starts at 1, goes up by one after each successful
	 * response and goes back to 1 on refresh.
	 */
	private int pageNum = 1;
	/**
	 * Total page count from the last successful response; once it is below pageNum, load-more only
	 * stops the animation.
	 */
	private int pages;

	private int pageNum2 = 1;
	private int pages2;

	private int pageNum3 = 1;
	private int pages3 = 0;

	private TextView textView;

	/**
	 * Hour threshold sent in today's duration string; the default 6 matches the initial tip text,
	 * and only a non-zero seek-bar release replaces it.
	 */
	private int duration = 6;

	private TextView itemTitleDateTv;

	private TextView itemTitleWeekTv;

	private TextView itemTitleInfoTv;

	/**
	 * Adapter position of the row whose phone is being edited or whose lock is toggled;
	 * updateTelBack indexes the adapter with it.
	 */
	private int currentIdex = -1;

	private RelativeLayout relativeLayout;

	private ImageView itemTitleIv;

	// 昨日未取

	private TextView itemTitleDateTv2;

	private TextView itemTitleWeekTv2;

	private TextView itemTitleInfoTv2;

	private RelativeLayout relativeLayout2;

	private ImageView itemTitleIv2;

	/**
	 * Full timestamp format that checkTime uses to parse store times.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Date-only format, used to get midnight in initDay and to print the header dates.
	 */
	private DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Local midnight of the current day, set by initDay; it stays null if parsing fails.
	 */
	private Date today;

	/**
	 * Local midnight one day before today.
	 */
	private Date yesterday = null;

	// 前天未取

	private TextView itemTitleDateTv3;

	private TextView itemTitleWeekTv3;

	private TextView itemTitleInfoTv3;

	private RelativeLayout relativeLayout3;

	private ImageView itemTitleIv3;

	// 当前要修改手机号码的快递属于那条数据
	private int currentType = 1;

	/**
	 * Set on the first expansion of the yesterday header so that later expansions do not send the
	 * request again.
	 */
	private boolean yHasLoad;

	/**
	 * The same first-expansion flag for the list of older parcels.
	 */
	private boolean oHasLoad = false;

	/**
	 * The row object chosen for a phone edit or a lock change; it is the same object held in the
	 * adapter's list, so the callbacks change the shown row by changing it.
	 */
	private TimeOutVO currentVO;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.queryexception_list);
		// initComponent formats yesterday into the yesterday header, so the dates must be set
		// first.
		initDay();
		initComponent();
		// Only today's list is requested here; the other two wait until their headers are opened.
		getData();
	}

	private void initDay() {
		try {
			// Calendar months are zero-based, hence the +1; the string has no leading zeros, which
			// the date parse still accepts because it ignores the pattern's digit count.
			String currentDate = Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			today = dateFormat2.parse(currentDate);
			// Subtracts 86,400,000 ms from today's midnight.
			yesterday = new Date(today.getTime() - 24 * 3600 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 返回1为今日，2为昨日,3为更早
	private int checkTime(String timeStr) {
		// The default of 1 means a timestamp that fails to parse counts as today. For example, a
		// time of 23:00 yesterday is before today's midnight but not before yesterday's, so it
		// gives 2; anything earlier gives 3.
		int day = 1;
		try {
			Date date = dateFormat.parse(timeStr);
			if (date.after(today) || date.equals(today)) {
				day = 1;
			} else if (date.before(today) && !date.before(yesterday)) {
				day = 2;
			} else {
				day = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * Handles the response for the list of older parcels; the spinner is stopped first so it ends
	 * on success and on failure alike.
	 */
	public void otherCallback(Response o) throws JSONException {
		onLoad3();
		if (o != null && o.getResultCode().equals("0")) {
			pages3 = o.getInt("pages");
			// The page counter advances only on success, so a failed request retries the same page
			// on the next load.
			pageNum3++;
			JSONArray array = o.getJSONArray("records");
			// Once every page is fetched, pull-load is turned off; the second argument is true
			// only when this page came back empty. For example, with pages3 at 2, loading page 2
			// makes pageNum3 3, and 2 < 3 turns it off.
			if (pages3 < pageNum3) {
				listview3.setPullLoadEnable(false, array.length() == 0);
			} else {
				listview3.setPullLoadEnable(true, false);
			}
			if (array.length() > 0) {
				List<TimeOutVO> list = new ArrayList<TimeOutVO>();
				TimeOutVO ufvo = null;
				JSONObject obj = null;
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					ufvo = new TimeOutVO();
					ufvo.setId(obj.getString("express_code"));
					ufvo.setLinkMan(obj.getString("take_user_name"));
					ufvo.setTelephone(obj.getString("take_user_phone"));
					ufvo.setTime(obj.getString("store_time"));
					ufvo.setAddress(obj.getString("container_id"));
					ufvo.setStatusName(obj.getString("status_name"));
					ufvo.setStandTime(obj.getString("stand_time"));
					ufvo.setStatus(obj.getString("status"));
					// failure_reason is optional; without it the remark stays unset and getView
					// shows an empty remark.
					if (obj.has("failure_reason") && obj.getString("failure_reason") != null) {
						ufvo.setRemark(obj.getString("failure_reason"));
					}
					list.add(ufvo);
				}
				// The header shows the server's total count, not the number of rows loaded so far.
				int num = o.getInt("totals");
				itemTitleInfoTv3.setText(num + "个快件投递未取");
				// Rows are appended rather than replaced; a refresh clears the list before it asks
				// for page 1.
				mAdapter3.addDataList(list);
				setHeight(mAdapter3, listview3);
			} else {
				itemTitleInfoTv3.setText("0个快件投递未取");
				mAdapter3.dataList.clear();
				mAdapter3.notifyDataSetChanged();
			}
		} else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Same flow as otherCallback, applied to yesterday's list with pageNum2, pages2, listview2 and
	 * mAdapter2.
	 */
	public void yesterdayCallback(Response o) throws JSONException {
		onLoad2();
		if (o != null && o.getResultCode().equals("0")) {
			pages2 = o.getInt("pages");
			pageNum2++;
			JSONArray array = o.getJSONArray("records");
			// Turns off pull-load for yesterday's list once pages2 falls below the advanced
			// pageNum2.
			if (pages2 < pageNum2) {
				listview2.setPullLoadEnable(false, array.length() == 0);
			} else {
				listview2.setPullLoadEnable(true, false);
			}
			if (array.length() > 0) {
				List<TimeOutVO> list = new ArrayList<TimeOutVO>();
				TimeOutVO ufvo = null;
				JSONObject obj = null;
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					ufvo = new TimeOutVO();
					ufvo.setId(obj.getString("express_code"));
					ufvo.setLinkMan(obj.getString("take_user_name"));
					ufvo.setTelephone(obj.getString("take_user_phone"));
					ufvo.setTime(obj.getString("store_time"));
					ufvo.setAddress(obj.getString("container_id"));
					ufvo.setStatusName(obj.getString("status_name"));
					ufvo.setStandTime(obj.getString("stand_time"));
					ufvo.setStatus(obj.getString("status"));
					if (obj.has("failure_reason") && obj.getString("failure_reason") != null) {
						ufvo.setRemark(obj.getString("failure_reason"));
					}
					list.add(ufvo);
				}
				int num = o.getInt("totals");
				itemTitleInfoTv2.setText(num + "个快件投递未取");
				mAdapter2.addDataList(list);
				setHeight(mAdapter2, listview2);
			} else {
				itemTitleInfoTv2.setText("0个快件投递未取");
				mAdapter2.dataList.clear();
				mAdapter2.notifyDataSetChanged();
			}
		} else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Same flow as otherCallback, applied to today's list with pageNum, pages, listview and
	 * mAdapter.
	 */
	public void callback(Response o) throws JSONException {
		onLoad();
		if (o != null && o.getResultCode().equals("0")) {
			pages = o.getInt("pages");
			pageNum++;
			JSONArray array = o.getJSONArray("records");
			// Turns off pull-load for today's list once pages falls below the advanced pageNum.
			if (pages < pageNum) {
				listview.setPullLoadEnable(false, array.length() == 0);
			} else {
				listview.setPullLoadEnable(true, false);
			}
			if (array.length() > 0) {
				List<TimeOutVO> list = new ArrayList<TimeOutVO>();
				TimeOutVO ufvo = null;
				JSONObject obj = null;
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					ufvo = new TimeOutVO();
					ufvo.setId(obj.getString("express_code"));
					ufvo.setLinkMan(obj.getString("take_user_name"));
					ufvo.setTelephone(obj.getString("take_user_phone"));
					ufvo.setTime(obj.getString("store_time"));
					ufvo.setAddress(obj.getString("container_id"));
					ufvo.setStatusName(obj.getString("status_name"));
					ufvo.setStandTime(obj.getString("stand_time"));
					ufvo.setStatus(obj.getString("status"));
					if (obj.has("failure_reason") && obj.getString("failure_reason") != null) {
						ufvo.setRemark(obj.getString("failure_reason"));
					}
					list.add(ufvo);
				}
				int num = o.getInt("totals");
				itemTitleInfoTv.setText(num + "个快件投递未取");
				mAdapter.addDataList(list);
				setHeight(mAdapter, listview);
			} else {
				itemTitleInfoTv.setText("0个快件投递未取");
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * The duration string is (hour + 1) + "-" + the seek bar's hours. For example, at 14:xx with
	 * the bar at 6 it sends "15-6".
	 */
	private void getData() {
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int endHour = currentHour + 25;
		String duration = (currentHour + 1) + "-" + this.duration;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		// The user id comes from the logged-in session; the page number is the counter that
		// callback advances.
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());

		paramsMap.put("duration", duration);
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		// "callback" names the public method of this fragment that receives the Response.
		new CommonTask(QueryExceptionFragment.this.getActivity(), this, "callback", "appCourierBizFacadeService.queryDeliverFastgoodByDuration", paramsMap, null).execute();
	}

	/**
	 * Sends a single number instead of a range; at 14:xx it is 39, the same value that
	 * getYesterdayData uses as its first number.
	 */
	private void getOtherDayData() {
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int duration = currentHour + 25;
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());

		paramsMap.put("duration", duration);
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum3));
		new CommonTask(QueryExceptionFragment.this.getActivity(), this, "otherCallback", "appCourierBizFacadeService.queryDeliverFastgoodByDuration", paramsMap, null).execute();
	}

	/**
	 * 获取昨日未取件快件
	 */
	private void getYesterdayData() {
		// At 14:xx this sends "39-15". Its second number equals the first number of today's string
		// and its first equals the value used by getOtherDayData, so the three requests share
		// those boundaries.
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int endHour = currentHour + 1;
		String duration = (currentHour + 25) + "-" + (currentHour + 1);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());

		paramsMap.put("duration", duration);
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum2));
		new CommonTask(QueryExceptionFragment.this.getActivity(), this, "yesterdayCallback", "appCourierBizFacadeService.queryDeliverFastgoodByDuration", paramsMap, null).execute();
	}

	/**
	 * Finds the views and wires them. Pull-load starts off on all three lists and is turned on
	 * only when a response reports more pages; pull-refresh is always on.
	 */
	private void initComponent() {
		listview = (XListView) findViewById(R.id.list_view);
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);
		mAdapter = new MyAdapter(1);
		listview.setAdapter(mAdapter);
		// Today's list uses this fragment as its listener, while the other two get a
		// MyXListViewListener carrying their type.
		listview.setXListViewListener(this);

		listview2 = (XListView) findViewById(R.id.yesterday_list_view);
		listview2.setPullLoadEnable(false, false);
		listview2.setPullRefreshEnable(true);
		mAdapter2 = new MyAdapter(2);
		listview2.setAdapter(mAdapter2);
		listview2.setXListViewListener(new MyXListViewListener(2));

		listview3 = (XListView) findViewById(R.id.otherday_list_view);
		listview3.setPullLoadEnable(false, false);
		listview3.setPullRefreshEnable(true);
		mAdapter3 = new MyAdapter(3);
		listview3.setAdapter(mAdapter3);
		listview3.setXListViewListener(new MyXListViewListener(3));

		bar = (SeekBar) findViewById(R.id.queryexception_seek);
		bar.setOnSeekBarChangeListener(this);

		textView = (TextView) findViewById(R.id.queryexception_seek_tip_tv);
		// The initial tip shows 6, matching the default of duration.
		textView.setText(Html.fromHtml("快件历时：大于<font color='red'>6</font>小时"));

		itemTitleDateTv = (TextView) findViewById(R.id.itemtitle_date_tv);
		itemTitleWeekTv = (TextView) findViewById(R.id.itemtitle_week_tv);
		itemTitleInfoTv = (TextView) findViewById(R.id.itemtitle_num_tv);
		String currentDate = dateFormat2.format(new Date());
		itemTitleDateTv.setText(currentDate);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is what getWeek expects.
		int currentWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		String weekStr = getWeek(currentWeek);
		itemTitleWeekTv.setText(weekStr);
		relativeLayout = (RelativeLayout) findViewById(R.id.today_nottake_tip_rl);
		relativeLayout.setOnClickListener(this);
		itemTitleIv = (ImageView) findViewById(R.id.itemtitle_iv);

		itemTitleDateTv2 = (TextView) findViewById(R.id.yesterday_itemtitle_date_tv);
		itemTitleWeekTv2 = (TextView) findViewById(R.id.yesterday_itemtitle_week_tv);
		itemTitleInfoTv2 = (TextView) findViewById(R.id.yesterday_itemtitle_num_tv);
		// Needs yesterday to be set by initDay first.
		String yesterdayStr = dateFormat2.format(yesterday);
		itemTitleDateTv2.setText(yesterdayStr);
		// 周日的前一天是周六
		itemTitleWeekTv2.setText(getWeek(currentWeek == Calendar.SUNDAY ? Calendar.SATURDAY : currentWeek - 1));
		relativeLayout2 = (RelativeLayout) findViewById(R.id.yesterday_nottake_tip_rl);
		relativeLayout2.setOnClickListener(this);
		itemTitleIv2 = (ImageView) findViewById(R.id.yesterday_itemtitle_iv);

		itemTitleDateTv3 = (TextView) findViewById(R.id.otherday_itemtitle_date_tv);
		itemTitleWeekTv3 = (TextView) findViewById(R.id.otherday_itemtitle_week_tv);
		itemTitleInfoTv3 = (TextView) findViewById(R.id.otherday_itemtitle_num_tv);

		// The older section gets a fixed label and no weekday.
		itemTitleDateTv3.setText("两天前");
		relativeLayout3 = (RelativeLayout) findViewById(R.id.otherday_nottake_tip_rl);
		relativeLayout3.setOnClickListener(this);
		itemTitleIv3 = (ImageView) findViewById(R.id.otherday_itemtitle_iv);

		// The yesterday and older lists start collapsed with a down arrow; today's list keeps the
		// visibility from the layout.
		itemTitleIv2.setBackgroundResource(R.drawable.icon_arrow_down);
		listview2.setVisibility(View.GONE);

		itemTitleIv3.setBackgroundResource(R.drawable.icon_arrow_down);
		listview3.setVisibility(View.GONE);

	}

	/**
	 * Maps Calendar DAY_OF_WEEK values 2 to 7 to Monday to Saturday; 1 and any other value fall to
	 * the Sunday label.
	 */
	private String getWeek(int week) {
		String weekStr = "";
		switch (week) {
		case 2:
			weekStr = "星期一";
			break;
		case 3:
			weekStr = "星期二";
			break;
		case 4:
			weekStr = "星期三";
			break;
		case 5:
			weekStr = "星期四";
			break;
		case 6:
			weekStr = "星期五";
			break;
		case 7:
			weekStr = "星期六";
			break;
		default:
			weekStr = "星期天";
			break;
		}
		return weekStr;
	}

	/**
	 * Ends both the refresh and the load-more animation and sets the refresh-time label; each
	 * callback calls it first, and onLoadMore calls it when no pages remain.
	 */
	protected void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	protected void onLoad2() {
		listview2.stopRefresh();
		listview2.stopLoadMore();
		listview2.setRefreshTime("刚刚");
	}

	protected void onLoad3() {
		listview3.stopRefresh();
		listview3.stopLoadMore();
		listview3.setRefreshTime("刚刚");
	}

	/**
	 * Asks the server to send the pickup SMS again for the row's express code.
	 */
	private void reSendSms(TimeOutVO vo, int index) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_code", vo.getId());
		new CommonTask(getActivity(), this, "reSendSmsBack", "appCourierBizFacadeService.reSendTakeSMS", paramsMap).execute();
	}

	/**
	 * Only a success produces feedback.
	 */
	public void reSendSmsBack(Response o) {
		if (o != null && o.getResultCode().equals("0")) {
			showShortToast("取件短信已重新发送");
		}
	}

	/**
	 * 修改手机号码
	 * 
	 * @param type
	 * @param vo
	 * @param index
	 */
	public void updateTelephone(int type, TimeOutVO vo, int index) {
		// Stored because the confirm handler dealWith1 runs later, and updateTelBack uses the type
		// and index to find the adapter row.
		currentType = type;
		currentVO = vo;
		currentIdex = index;
		// The dialog comes from BaseFragment; its edit field is prefilled with the row's current
		// number.
		CustomDialogBuilder dialog = showCustomDialog("修改手机号", "确定", "取消");
		EditText msg_et = (EditText) dialog.findViewById(R.id.dialog_msg_et);
		msg_et.setText(vo.getTelephone());
	}

	/**
	 * A row whose status is "deliver_lock" is unlocked. Any other status sends a lock request. The
	 * row is kept for the callback.
	 */
	public void lockExp(TimeOutVO vo, int index) {
		currentVO = vo;
		currentIdex = index;

		Map<String, String> paramsMap = new HashMap<String, String>();
		String iface = "appCourierBizFacadeService.lockFastMain";
		String callback = "lockCallback";
		String status = vo.getStatus();
		if (status.equals("deliver_lock")) {
			iface = "appCourierBizFacadeService.unlockFastMain";
			callback = "unlockCallback";
		}
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_code", vo.getId());
		// The callback name picked above decides whether lockCallback or unlockCallback receives
		// the response.
		new CommonTask(getActivity(), this, callback, iface, paramsMap).execute();
	}

	/**
	 * Updates currentVO, the row recorded by lockExp, and refreshes the lists.
	 */
	public void lockCallback(Response o) {
		if (o != null && o.getResultCode().equals("0")) {
			// Changing the status locally lets getView relabel the button to "解锁" on redraw
			// without a new request.
			currentVO.setStatus("deliver_lock");
			currentVO.setStatusName("投递未取已锁定");
			// lockExp does not record which list the row came from, so all three adapters are
			// redrawn.
			refreshLists();
			showShortToast("已锁定");
		}
	}

	public void unlockCallback(Response o) {
		if (o != null && o.getResultCode().equals("0")) {
			// Setting "deliver_to_be_take" makes getView show the "锁定" button again.
			currentVO.setStatus("deliver_to_be_take");
			currentVO.setStatusName("投递待取");
			refreshLists();
			showShortToast("已解锁");
		}
	}

	private void refreshLists() {
		mAdapter.notifyDataSetChanged();
		mAdapter2.notifyDataSetChanged();
		mAdapter3.notifyDataSetChanged();
	}

	@Override
	protected void dealWith1(CustomDialogBuilder dialogBuilder) {
		// Confirm handler of the phone dialog. Empty input or a number rejected by
		// ToolUtil.isMobileNO shows a toast and leaves the dialog open.
		EditText edit = (EditText) dialogBuilder.findViewById(R.id.dialog_msg_et);
		if (TextUtils.isEmpty(edit.getText())) {
			Toast.makeText(QueryExceptionFragment.this.getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else {
			if (!ToolUtil.isMobileNO(edit.getText().toString())) {
				Toast.makeText(QueryExceptionFragment.this.getActivity(), "无效的手机号码", Toast.LENGTH_SHORT).show();
			} else {
				dialogBuilder.dismiss();
				// currentVO is the adapter's row object, so the new number is written into the row
				// here, before the server answers.
				currentVO.setTelephone(edit.getText().toString());
				updateTel();
			}
		}
	}

	/**
	 * Sends the express code and the new number from currentVO.
	 */
	private void updateTel() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("express_code", currentVO.getId());
		paramsMap.put("mobile", currentVO.getTelephone());
		new CommonTask(getActivity(), this, "updateTelBack", "appCourierBizFacadeService.updateFastgoodReceiverPhone", paramsMap).execute();
	}

	/**
	 * The busy message is the default, and the toast is shown in every case. On success the number
	 * is copied into the row at currentIdex of the adapter picked by currentType: 1 is today, 2 is
	 * yesterday, any other value is the older list.
	 */
	public void updateTelBack(Response o) {
		String msg = "系统繁忙,请稍候再试。";
		if (o != null && o.getResultCode().equals("0")) {
			msg = "修改成功";
			if (currentType == 1) {
				mAdapter.dataList.get(currentIdex).setTelephone(currentVO.getTelephone());
				mAdapter.notifyDataSetChanged();
			} else if (currentType == 2) {
				mAdapter2.dataList.get(currentIdex).setTelephone(currentVO.getTelephone());
				mAdapter2.notifyDataSetChanged();
			} else {
				mAdapter3.dataList.get(currentIdex).setTelephone(currentVO.getTelephone());
				mAdapter3.notifyDataSetChanged();
			}
		}
		Toast.makeText(QueryExceptionFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Row clicks do nothing; the row actions are wired to the buttons in getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Adapter for one of the three lists; its type, 1, 2 or 3, is passed to updateTelephone so
	 * that updateTelBack can find the right adapter again.
	 */
	class MyAdapter extends BaseAdapter {
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;

		private LayoutInflater layoutinflater;

		/**
		 * Rows in display order; callbacks append to it and refreshes clear it.
		 */
		private List<TimeOutVO> dataList = new ArrayList<TimeOutVO>();

		Typeface typeface = null;

		private int type = 1;

		private MyAdapter(int type) {
			this.type = type;// 1,今日。2,昨日,3,待定
			// The inflater is taken from the application context through the service name held in
			// inflater.
			layoutinflater = (LayoutInflater) QueryExceptionFragment.this.getApplicationContext().getSystemService(inflater);
		}

		public void setDataList(List<TimeOutVO> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		/**
		 * Appends the rows and redraws.
		 */
		public void addDataList(List<TimeOutVO> dataList) {
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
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
			// The position doubles as the item id.
			return position;
		}

		/**
		 * Uses a ViewHolder so that findViewById runs only when a row is first inflated; recycled
		 * views reuse the cached references.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.query_exception_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.exception_no_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.exception_exp_time);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.exception_exp_telephone);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.exception_exp_address);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.exp_linkman);
				viewHolder.remarkTv = (TextView) convertView.findViewById(R.id.exception_remark);
				viewHolder.updateBtn = (Button) convertView.findViewById(R.id.query_exception_update_telephone_btn);
				viewHolder.reSendSmsBtn = (Button) convertView.findViewById(R.id.query_exception_resendsms_btn);
				// The resend and call buttons are always made visible, whatever the layout sets.
				viewHolder.reSendSmsBtn.setVisibility(View.VISIBLE);
				viewHolder.callPhoneBtn = (Button) convertView.findViewById(R.id.exception_call_phone_btn);
				viewHolder.callPhoneBtn.setVisibility(View.VISIBLE);
				viewHolder.statusTv = (TextView) convertView.findViewById(R.id.exception_exp_status);
				viewHolder.standTimeTv = (TextView) convertView.findViewById(R.id.exception_stand_time);
				viewHolder.scanImg = (ImageView) convertView.findViewById(R.id.exception_exp_scan);
				viewHolder.lockBtn = (Button) convertView.findViewById(R.id.query_exception_lock_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is rebound on each call because a recycled view may have shown a
			// different row.
			final TimeOutVO tfvo = dataList.get(position);
			viewHolder.textview1.setText(tfvo.getId());
			viewHolder.textview2.setText(tfvo.getTime());
			viewHolder.textview3.setText(tfvo.getTelephone());
			viewHolder.textview4.setText(tfvo.getAddress());
			viewHolder.textview5.setText(tfvo.getLinkMan());
			viewHolder.statusTv.setText(tfvo.getStatusName());
			viewHolder.standTimeTv.setText(tfvo.getStandTime());
			// A null remark is shown as empty so that a recycled view does not keep an earlier
			// row's remark.
			if (tfvo.getRemark() != null) {
				viewHolder.remarkTv.setText(tfvo.getRemark());
			} else {
				viewHolder.remarkTv.setText("");
			}
			// The lock button reads "锁定" for deliver_to_be_take and "解锁" for deliver_lock and is
			// hidden for other statuses, matching the request lockExp picks.
			if (tfvo.getStatus() != null && tfvo.getStatus().equals("deliver_to_be_take")) {
				viewHolder.lockBtn.setText("锁定");
				viewHolder.lockBtn.setVisibility(View.VISIBLE);
			} else if (tfvo.getStatus() != null && tfvo.getStatus().equals("deliver_lock")) {
				viewHolder.lockBtn.setText("解锁");
				viewHolder.lockBtn.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lockBtn.setVisibility(View.GONE);
			}
			// The listeners are rebound for each position and read dataList at click time, so they
			// act on the row shown now.
			viewHolder.updateBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					updateTelephone(type, dataList.get(position), position);
				}
			});
			viewHolder.reSendSmsBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					reSendSms(dataList.get(position), position);
				}
			});
			viewHolder.lockBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lockExp(dataList.get(position), position);
				}
			});
			viewHolder.textview3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			// The call button does the same as tapping the phone text.
			viewHolder.callPhoneBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			// Draws a one-dimensional barcode of the express code, sized to the image view's
			// layout params; when null is returned, the image is hidden.
			Bitmap bt = ToolUtil.CreateOneDCode(viewHolder.scanImg.getLayoutParams().width, viewHolder.scanImg.getLayoutParams().height, tfvo.getId(), QueryExceptionFragment.this.getApplicationContext());
			if (bt != null) {
				viewHolder.scanImg.setImageBitmap(bt);
				viewHolder.scanImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.scanImg.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Resets today's list to page 1, clears it and requests again; pull-refresh and a seek-bar
	 * release both call it.
	 */
	@Override
	public void onRefresh() {
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onLoadMore() {
		// All pages are fetched once pages is below pageNum, for example pages 3 and pageNum 4;
		// then only the animation is stopped.
		if (pages < pageNum) {
			onLoad();
		} else {
			getData();
		}
	}

	/**
	 * Caches the views of one row layout; getView stores it as the view's tag.
	 */
	private class ViewHolder {
		TextView textview1;

		TextView textview2;

		TextView textview3;

		TextView textview4;

		TextView textview5;

		TextView remarkTv;

		TextView statusTv;

		Button reSendSmsBtn;

		Button updateBtn;

		Button callPhoneBtn;

		ImageView scanImg;

		Button lockBtn;

		TextView standTimeTv;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates the tip while the bar is dragged; the query waits until the bar is released.
		switch (seekBar.getId()) {
		case R.id.queryexception_seek:
			String value = String.valueOf(seekBar.getProgress());
			textView.setText(Html.fromHtml("快件历时：大于<font color='red'>" + value + "</font>小时"));
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A release at 0 is ignored, so duration and today's list stay as they were.
		int value = seekBar.getProgress();
		if (value != 0) {
			duration = value;
			// A non-zero value becomes the new threshold, and today's list is fetched again from
			// page 1; the other lists are not touched.
			onRefresh();
		}
	}

	/**
	 * Listener for the yesterday list when type is 2 and for the older list for any other type; it
	 * resets and pages that list's own counters.
	 */
	private class MyXListViewListener implements XListView.IXListViewListener {

		private int type = 2;

		public MyXListViewListener(int type) {
			this.type = type;
		}

		@Override
		public void onRefresh() {
			// Resets yesterday's list to page 1, clears it and fetches again.
			if (type == 2) {
				pageNum2 = 1;
				mAdapter2.dataList.clear();
				mAdapter2.notifyDataSetChanged();
				getYesterdayData();
			} else {
				// Resets the older list to page 1, clears it and fetches again.
				pageNum3 = 1;
				mAdapter3.dataList.clear();
				mAdapter3.notifyDataSetChanged();
				getOtherDayData();
			}
		}

		@Override
		public void onLoadMore() {
			if (type == 2) {
				// The same end-of-pages test as onLoadMore, on the yesterday counters.
				if (pages2 < pageNum2) {
					onLoad2();
				} else {
					getYesterdayData();
				}
			} else {
				// The same end-of-pages test, on the older-list counters.
				if (pages3 < pageNum3) {
					onLoad3();
				} else {
					getOtherDayData();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each header toggles its list and arrow; today's list only toggles because it was loaded
		// in onCreateView.
		switch (v.getId()) {
		case R.id.today_nottake_tip_rl:
			if (listview.getVisibility() == View.VISIBLE) {
				itemTitleIv.setBackgroundResource(R.drawable.icon_arrow_down);
				listview.setVisibility(View.GONE);
			} else {
				itemTitleIv.setBackgroundResource(R.drawable.icon_arrow_up);
				listview.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.yesterday_nottake_tip_rl:
			if (listview2.getVisibility() == View.VISIBLE) {
				itemTitleIv2.setBackgroundResource(R.drawable.icon_arrow_down);
				listview2.setVisibility(View.GONE);
			} else {
				// The first opening sends the first request; the flag is set at once, so opening
				// again before the reply does not send a second one.
				if (!yHasLoad) {
					getYesterdayData();
					yHasLoad = true;
				}
				itemTitleIv2.setBackgroundResource(R.drawable.icon_arrow_up);
				listview2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.otherday_nottake_tip_rl:

			if (listview3.getVisibility() == View.VISIBLE) {
				itemTitleIv3.setBackgroundResource(R.drawable.icon_arrow_down);
				listview3.setVisibility(View.GONE);
			} else {
				// The same first-opening load for the older list.
				if (!oHasLoad) {
					getOtherDayData();
					oHasLoad = true;
				}
				itemTitleIv3.setBackgroundResource(R.drawable.icon_arrow_up);
				listview3.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * 解决ListView嵌套ScrollView的问题
	 */
	public void setHeight(MyAdapter mAdapter, XListView listview) {
		// Each row is built through getView with no convertView and measured with 0, which is
		// MeasureSpec.UNSPECIFIED with size 0; the heights are summed. For example, three rows of
		// 120 px with fewer rows than PAGE_SIZE give a list height of 360 px.
		int totalHeight = 0;
		int addHeight = ToolUtil.dip2px(getActivity(), 80);
		int adaptCount = mAdapter.getCount();
		for (int i = 0; i < adaptCount; i++) {
			View temp = mAdapter.getView(i, null, listview);
			temp.measure(0, 0);
			totalHeight += temp.getMeasuredHeight();
		}

		// The extra 80 dp is added only when the list holds at least a full page of rows.
		if (adaptCount < ConfingInfo.PAGE_SIZE) {
			addHeight = 0;
		}

		ViewGroup.LayoutParams params = listview.getLayoutParams();
		// The width is forced to MATCH_PARENT, and the height becomes the summed row heights plus
		// any extra.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = totalHeight + addHeight;
		listview.setLayoutParams(params);
	}
}

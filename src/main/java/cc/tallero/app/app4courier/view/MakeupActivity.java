/*
 * Shows a paged list of courier pickups that still need their details entered, and submits those
 * details for the row the courier picks. onCreate sets up the list and asks for page 1. Each
 * CommonTask request names its result handler by a string, such as callback or
 * feedbackExpCodeCallBack. A row's button stores currentIndex and opens the entry dialog, whose
 * confirm button checks the fields and then sends them. A successful submit reloads from page 1.
 * Scanner results come back through onActivityResult: GET_CODE2 fills the dialog's code field, and
 * GET_CODE trims the code and sends an open-box request whose success opens the dialog.
 */
package cc.tallero.app.app4courier.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.ConfingInfo;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.client.Response;

import com.google.zxing.CaptureActivity;
import com.lidynast.customdialog.dialog.CustomDialogBuilder;
import com.widget.XListView;
import com.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the XListView's refresh and load-more listener, and its public callback methods receive
 * the CommonTask results.
 */
public class MakeupActivity extends BaseActivity implements OnItemClickListener,IXListViewListener
{
	private TextView titleTv;
	private EditText scanCodeEt, valueEt, remarkEt, zlEt, supportEt;
	private XListView listview;
	private MyAdapter mAdapter;
	private CustomDialogBuilder customDialogBuilder;

	/**
	 * pageNum is the next page to request and only moves forward in callback. pages is the
	 * server's total page count, 0 until the first reply. currentIndex is the adapter row that the
	 * dialog, the submit and the open-box request act on, -1 until a row is chosen.
	 */
	private int pageNum = 1, pages = 0, currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tbar_refreshlist);
		initComponent();
		getData();
	}

	/**
	 * Stops both list indicators first, so they clear on a failed reply too. On result code "0" it
	 * advances pageNum before comparing it with pages. Example: with pages=3, a reply for page 3
	 * makes pageNum 4, and 3<4 turns load-more off.
	 */
	public void callback(Response response) throws JSONException
	{
		this.onLoad();
		if (response != null && response.getResultCode().equals("0"))
		{
			pageNum++;
			pages = response.getInt("pages");
			JSONArray jsonArray = response.getJSONArray("records");
			if (pages < pageNum)
			{
				// The second argument is true only when this last page brought no records.
				listview.setPullLoadEnable(false, jsonArray.length() != 0 ? false : true);
			} else
			{
				listview.setPullLoadEnable(true, false);
			}

			if (jsonArray.length() > 0)
			{
				List<ToBeGetVO> list = new ArrayList<ToBeGetVO>();
				// Maps each record to a ToBeGetVO, and any missing key becomes an empty string.
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject obj = jsonArray.getJSONObject(i);
					ToBeGetVO beGetVO = new ToBeGetVO();
					beGetVO.setExpCode(checkHasAndReturn(obj, "express_code"));
					beGetVO.setId(checkHasAndReturn(obj, "express_id"));
					beGetVO.setAddress(checkHasAndReturn(obj, "send_addr_detail"));
					beGetVO.setLinkMan(checkHasAndReturn(obj, "sender_user_name"));
					beGetVO.setTelephone(checkHasAndReturn(obj, "sender_user_phone"));
					beGetVO.setTime(checkHasAndReturn(obj, "sender_op_time"));
					beGetVO.setPoint(checkHasAndReturn(obj, "sent_domain_name"));
					beGetVO.setSendAddress(checkHasAndReturn(obj, "sender_user_full_addr"));
					beGetVO.setReceiverAddress(checkHasAndReturn(obj, "receiver_user_full_addr"));
					beGetVO.setRemark(checkHasAndReturn(obj, "sent_remark"));
					beGetVO.setBoxInfo(checkHasAndReturn(obj, "express_location"));
					beGetVO.setIsArrayPay(checkHasAndReturn(obj, "is_arrive_pay"));
					beGetVO.setSupportValue(checkHasAndReturn(obj, "support_value"));
					beGetVO.setGoodValue(checkHasAndReturn(obj, "goods_value"));
					beGetVO.setIcName(checkHasAndReturn(obj, "client_ic_name"));
					list.add(beGetVO);
				}
				// Appends rather than replaces, so load-more pages pile up after earlier ones;
				// only onRefresh or an empty first page clears them.
				mAdapter.addDataList(list);
			} else if (pageNum == 2)
			{
				// An empty first page (pageNum has moved on to 2) clears the rows; an empty later page
				// keeps the rows of the pages before it.
				mAdapter.dataList.clear();
				mAdapter.notifyDataSetChanged();
			}
		} else
		{
			// A null reply or a non-"0" code leaves pageNum unchanged, so the next load asks for
			// the same page again.
			showShortToast("系统繁忙,请稍候再试。");
		}
	}

	/**
	 * Returns the field as a string, or "" when the key is absent or getString throws, so a bad
	 * field never aborts the whole page.
	 */
	private String checkHasAndReturn(JSONObject obj, String name)
	{
		try
		{
			if (obj.has(name))
			{
				return obj.getString(name);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Requests page pageNum of the take_to_finish query for the current session user,
	 * ConfingInfo.PAGE_SIZE rows per page; the reply goes to callback.
	 */
	private void getData()
	{
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("query_type", "take_to_finish");
		paramsMap.put("page_size", String.valueOf(ConfingInfo.PAGE_SIZE));
		paramsMap.put("page_num", String.valueOf(pageNum));
		new CommonTask(this, this, "callback", "appCourierSendBizFacadeService.queryCourierSendFastgood", paramsMap).execute();
	}

	private void initComponent()
	{
		titleTv = (TextView) this.findViewById(R.id.tbar_title_tv);
		titleTv.setText("揽件补录");
		listview = (XListView) this.findViewById(R.id.list_view);

		// Load-more stays off until the first reply tells how many pages exist; pull-to-refresh is
		// on from the start.
		listview.setPullLoadEnable(false, false);
		listview.setPullRefreshEnable(true);

		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		listview.setXListViewListener(this);

	}

	/**
	 * stop refresh or load
	 */
	protected void onLoad()
	{
		// Called at the start of every callback and from onLoadMore when no pages remain.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	private void goScan(int index)
	{
		// Stored before the scanner opens, so the GET_CODE result in onActivityResult applies to
		// this row.
		currentIndex = index;
		startActivityForResult(new Intent(this, CaptureActivity.class), GET_CODE);
	}

	public void openBoxCallBack(Response response)
	{
		// Only a successful open-box reply opens the entry dialog for currentIndex; a failure
		// shows nothing.
		if (response != null && response.getResultCode().equals("0"))
		{
			showNextDialog();
		}
	}

	private void feedbackExpCode(String scanCode, String value, String zlText, String supportText)
	{
		// Sends the dialog's raw strings: freight as totals, the weight and the insurance fee,
		// with accepted true and an empty remark.
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("accepted", true);
		paramsMap.put("express_code", scanCode);
		paramsMap.put("totals", value);
		paramsMap.put("zlText", zlText);
		paramsMap.put("supportText", supportText);
		paramsMap.put("remark", "");

		new CommonTask(this, this, "feedbackExpCodeCallBack", "appCourierSendBizFacadeService.collectFetchFinish", paramsMap, null).execute();
	}

	public void feedbackExpCodeCallBack(Response response)
	{
		// Closes the dialog whatever the result; on success the list reloads from page 1.
		customDialogBuilder.dismiss();
		if (response != null && response.getResultCode().equals("0"))
		{
			showLongToast("快件信息已录入。");
			onRefresh();
		}
	}

	/**
	 * Request codes that tell the row-level scan (GET_CODE) apart from the scan button inside the
	 * dialog (GET_CODE2) in onActivityResult.
	 */
	private final int GET_CODE = 11;
	private final int GET_CODE2 = 22;

	private void showNextDialog()
	{
		// Builds a new dialog for the row at currentIndex each time. The confirm listener reads
		// scanCodeEt and the other fields at click time, so it sees the views assigned after
		// show() below.
		final ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		customDialogBuilder = new CustomDialogBuilder(this, R.style.dialog_untran, R.layout.dialog_double_edit_view);
		customDialogBuilder.withButton1Text("取消").withButton2Text("确定收件").setButton1Click(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialogBuilder.dismiss();
			}

		}).setButton2Click(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in this order. A code is required. A freight value, if given, must
				// parse as a number. An empty freight passes only when is_arrive_pay is "是" or
				// "Y". A weight is required, with no number check. Last comes the insurance fee
				// rule.
				if (TextUtils.isEmpty(scanCodeEt.getText()))
				{
					showShortToast("请输入或扫描快递单号");
				} else
				{
					String value = valueEt.getText().toString();
					if (!TextUtils.isEmpty(value))
					{
						try
						{
							// The parse only checks the text; the original string is what gets
							// sent.
							Double.parseDouble(value);
						} catch (Exception e)
						{
							showShortToast("运费只能是数字类型");
							return;
						}
					} else
					{
						// Empty branch: for arrive-pay rows an empty freight goes on to the weight
						// check.
						if (beGetVO.getIsArrayPay() != null && (beGetVO.getIsArrayPay().equals("是") || beGetVO.getIsArrayPay().equals("Y")))
						{

						} else
						{
							showShortToast("请填写运费");
							return;
						}
					}

					String zlText = zlEt.getText().toString();
					if (TextUtils.isEmpty(zlText))
					{
						showShortToast("请填写重量");
					} else
					{
						String supportText = supportEt.getText().toString();
						// A fee is demanded only for a row that is not arrive-pay, has a non-empty
						// goods_value and shows the fee field. Example: goods_value "500",
						// is_arrive_pay "否" and an empty visible field give the fee toast.
						if ((beGetVO.getIsArrayPay() != null && (beGetVO.getIsArrayPay().equals("是") || beGetVO.getIsArrayPay().equals("Y"))) || (beGetVO.getGoodValue() == null || beGetVO.getGoodValue().equals("")) || supportEt.getVisibility() != View.VISIBLE || (supportEt.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(supportText)))
						{
							feedbackExpCode(scanCodeEt.getText().toString(), value, zlText, supportText);
						} else
						{
							showShortToast("客户要求保价,请填写保价费用");
						}
					}
				}
			}
		});

		customDialogBuilder.show();
		// This scan only writes the result into the code field through GET_CODE2; nothing is
		// submitted until confirm.
		Button bt = (Button)customDialogBuilder.findViewById(R.id.scan$bt);
		bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(MakeupActivity.this,CaptureActivity.class);
					intent.putExtra("title", "请扫描快递单号");
					startActivityForResult(intent,GET_CODE2);
				
				
			}});
		TextView titleTv = ((TextView) customDialogBuilder.findViewById(R.id.dialog_title_tv));
		titleTv.setText("请填写快件信息");
		((TextView) customDialogBuilder.findViewById(R.id.dialog_msg_tv)).setVisibility(View.GONE);
		scanCodeEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_et);
		// Prefilled from the record's express_code, which may be "".
		scanCodeEt.setText(beGetVO.getExpCode());
		remarkEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_remark_et);
		remarkEt.setVisibility(View.GONE);
		valueEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_msg_value_et);
		zlEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_zl_value_et);
		supportEt = (EditText) customDialogBuilder.findViewById(R.id.dialog_support_value_et);
		try
		{
			// The fee field stays visible only for a goods_value that parses to a positive number.
			// Example: "200" gives a hint quoting 200.0, while "0" or "" hides and clears it, so
			// confirm skips the fee check. A non-numeric value throws, is caught, and leaves the
			// field visible with its layout hint.
			if (beGetVO.getGoodValue() != null && !beGetVO.getGoodValue().equals(""))
			{
				double support = Double.parseDouble(beGetVO.getGoodValue());
				if (support > 0)
				{
					supportEt.setHint("客户保价" + support + "元,请填写保价费用");
				} else
				{
					supportEt.setText("");
					supportEt.setVisibility(View.GONE);
				}

			} else
			{
				supportEt.setText("");
				supportEt.setVisibility(View.GONE);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	private void openBox(String scanCode)
	{
		// Sends the scanned code and the row's express_id; the reply goes to openBoxCallBack.
		ToBeGetVO beGetVO = mAdapter.dataList.get(currentIndex);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		paramsMap.put("express_id", beGetVO.getId());
		paramsMap.put("scan_code", scanCode);
		new CommonTask(this, this, "openBoxCallBack", "appCourierSendBizFacadeService.collectOpenBox", paramsMap).execute();
	}

	/**
	 * 扫码结果回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are read, from the "result" extra; an empty result asks the user
		// to scan again.
		if (resultCode == RESULT_OK)
		{
			String result = data.getExtras().getString("result");
			if (TextUtils.isEmpty(result))
			{
				showShortToast(R.string.scan_retry);
				return;

			} else
			{
				if (requestCode == GET_CODE)
				{
					// Keeps the last 32 characters of a longer code; for example, a 40-character
					// scan keeps characters 8 to 39. This applies only to GET_CODE.
					if (result.length() > 32)
					{
						result = result.substring(result.length() - 32, result.length());
					}
					openBox(result);
				} else if(requestCode == GET_CODE2)
				{
					scanCodeEt.setText(result);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   
	}

	public void getExpCallBack(Response response)
	{
		if (response != null && response.getResultCode().equals("0"))
		{
			showLongToast("抢件成功,请及时到相应网点取件");
			this.onRefresh();
		}
	}

	/**
	 * Holds one row's views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		TextView timeTv, expCodeLabel, expCodeValue, textview1, textview2, textview3, textview4, textview5, textview6, textview7, textview8, textview9;
		Button openBtn, callBtn;
	}

	/**
	 * The activity reads and clears dataList directly, and every change must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter
	{
		private String inflater = Context.LAYOUT_INFLATER_SERVICE;
		private List<ToBeGetVO> dataList = new ArrayList<ToBeGetVO>();
		Typeface typeface = null;
		private LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext().getSystemService(inflater);

		private MyAdapter()
		{
		}

		/**
		 * Replaces the list reference, so later addDataList and clear calls act on the list passed
		 * in.
		 */
		public void setDataList(List<ToBeGetVO> dataList)
		{
			this.dataList = dataList;
			notifyDataSetChanged();
		}
		
		
		public void addDataList(List<ToBeGetVO> dataList)
		{
			this.dataList.addAll(dataList);
			notifyDataSetChanged();
		}

		public int getCount()
		{
			return dataList.size();
		}

		public Object getItem(int position)
		{
			return dataList.get(position);
		}

		public long getItemId(int position)
		{

			return position;
		}

		/**
		 * Inflates and binds views once per new row. Every field is reset on each bind, because a
		 * recycled row still holds the texts of its last item.
		 */
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder;
			if (convertView == null)
			{
				convertView = layoutinflater.inflate(R.layout.activity_open4get_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textview1 = (TextView) convertView.findViewById(R.id.open4get_point_value);
				viewHolder.textview2 = (TextView) convertView.findViewById(R.id.open4get_user_name);
				viewHolder.textview3 = (TextView) convertView.findViewById(R.id.open4get_user_phone);
				viewHolder.textview4 = (TextView) convertView.findViewById(R.id.open4get_user_full_addr);
				viewHolder.textview5 = (TextView) convertView.findViewById(R.id.open4get_receiver_user_full_addr);
				viewHolder.textview6 = (TextView) convertView.findViewById(R.id.open4get_remark);
				viewHolder.textview7 = (TextView) convertView.findViewById(R.id.open4get_is_array_pay);
				viewHolder.textview8 = (TextView) convertView.findViewById(R.id.open4get_support_value);
				viewHolder.textview9 = (TextView) convertView.findViewById(R.id.open4get_ic_name);
				viewHolder.expCodeLabel = (TextView) convertView.findViewById(R.id.open4get_expcode_label);
				viewHolder.expCodeValue = (TextView) convertView.findViewById(R.id.open4get_expcode_value);
				viewHolder.timeTv = (TextView) convertView.findViewById(R.id.open4get_sender_op_time);
				viewHolder.openBtn = (Button) convertView.findViewById(R.id.open4get_open_btn);
				viewHolder.callBtn = (Button) convertView.findViewById(R.id.open4get_call_phone_btn);
				viewHolder.expCodeLabel.setVisibility(View.VISIBLE);
				viewHolder.expCodeValue.setVisibility(View.VISIBLE);
				convertView.setTag(viewHolder);

			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ToBeGetVO toBeGetVO = dataList.get(position);
			viewHolder.textview1.setText(toBeGetVO.getBoxInfo());
			viewHolder.textview2.setText(toBeGetVO.getLinkMan());
			viewHolder.textview3.setText(toBeGetVO.getTelephone());
			viewHolder.textview4.setText(toBeGetVO.getSendAddress());
			viewHolder.textview5.setText(toBeGetVO.getReceiverAddress());
			viewHolder.textview6.setText(toBeGetVO.getRemark());
			viewHolder.expCodeValue.setText(toBeGetVO.getExpCode());
			// Shows an empty arrive-pay flag as "否" and an empty goods value as "0"; the dialog
			// checks the raw values instead.
			if (toBeGetVO.getIsArrayPay() != null && !toBeGetVO.getIsArrayPay().equals(""))
			{
				viewHolder.textview7.setText(toBeGetVO.getIsArrayPay());
			} else
			{
				viewHolder.textview7.setText("否");
			}

			if (toBeGetVO.getGoodValue() != null && !toBeGetVO.getGoodValue().equals(""))
			{
				viewHolder.textview8.setText(toBeGetVO.getGoodValue());
			} else
			{
				viewHolder.textview8.setText("0");
			}
			viewHolder.textview9.setText(toBeGetVO.getIcName());
			viewHolder.timeTv.setText(toBeGetVO.getTime());
			viewHolder.openBtn.setText("补录");
			// Listeners are attached again on each bind, so they capture the row's current
			// position and not the one it was first inflated for.
			viewHolder.openBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					currentIndex = position;
					showNextDialog();
				}
			});
			viewHolder.callBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Reads dataList at click time and opens the dialer with the row's phone
					// number.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataList.get(position).getTelephone()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}


	@Override
	public void onRefresh()
	{
		// Resets to page 1 and empties the rows before fetching, so replies that follow start a
		// fresh list.
		pageNum = 1;
		mAdapter.dataList.clear();
		mAdapter.notifyDataSetChanged();
		this.getData();
	}


	@Override
	public void onLoadMore() {
		// Once pageNum has passed pages, only the indicator stops and no request is sent;
		// otherwise pageNum, already advanced by callback, is fetched.
		if (pages < pageNum)
		{
			this.onLoad();
		} else
		{
			this.getData();
		}
		
	}
}

/*
 * Shows a chat-style feedback screen in which an opening prompt is followed by feedback sent
 * earlier, read from a local FeedBackDB, and a text box posts new feedback to a remote service.
 * onCreate builds the views and the in-memory dataList before opening the database, so initData
 * can append saved entries to the list the adapter already reads. A send hands CommonTask the name
 * of addMsg2Db as its callback. On a successful response the sent text is shown, stored with a
 * timestamp and followed by a second prompt, and the box is cleared. msgType true marks a
 * left-side prompt and false a right-side user message.
 */
package cc.tallero.app.app4courier.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.db.biz.FeedBackDB;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.FeedBackVO;
import cc.tallero.app.client.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName  FeedBackActivity
 * @Description 意见反馈
 */
@SuppressLint("SimpleDateFormat")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	ListView listView;
	EditText editText;
	private Button button;
	MyAdapter myAdapter;
	private List<FeedBackVO> dataList = null;
	private FeedBackDB feedBackDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Keeps the soft keyboard hidden when the screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initComponent must run before initData, because it creates dataList and myAdapter, which
		// initData appends to and notifies.
		initComponent();
		this.feedBackDB = new FeedBackDB(this);
		initData();
	}

	private void initData() {
		// A null or empty result leaves only the opening prompt in the list.
		List<FeedBackVO> list = feedBackDB.getList();
		if(list != null && list.size()>0){
			dataList.addAll(list);
			myAdapter.notifyDataSetChanged();
			// Scrolls to the last row so the newest entry is visible.
			listView.setSelection(listView.getCount() - 1);
		}
	}

	private void initComponent() {
		listView = (ListView) findViewById(R.id.listview);
		dataList = new ArrayList<FeedBackVO>();
		String tip1 = GlobalInfo.getString("feedback_tip1");
		// The first row is a prompt from GlobalInfo with no time, drawn with the left layout.
		dataList.add(createFeedBack(true, null, tip1));
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		button = (Button) findViewById(R.id.post);
		button.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.content);
		editText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enables the post button only while the box holds at least one character.
				if(s.toString().length()>0) {
					button.setEnabled(true);
				}else{
					button.setEnabled(false);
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
	}

	/**
	 * @Title createFeedBack
	 * @Description 构建对象
	 */
	private FeedBackVO createFeedBack(boolean msgType, String timeInfo, String msg) {
		FeedBackVO feedBackVO = new FeedBackVO();
		feedBackVO.setMsg(msg);
		feedBackVO.setMsgType(msgType);
		feedBackVO.setTimeInfo(timeInfo);
		return feedBackVO;
	}

	/**
	 * @Title feedBack
	 * @Description 提交反馈
	 */
	private void feedBack(){

		// Entering exactly "8001" opens SysConfigActivity and sends nothing; any other text,
		// including that value with spaces, is posted as feedback.
		if(editText.getText().toString().equals("8001")){
			startActivity(new Intent(this, SysConfigActivity.class));
		}else{

			// The request carries the session user's id, a fixed app code, the installed version
			// name and the raw text.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
			paramsMap.put("app_code", "App4Courier.android");
			paramsMap.put("app_version", ToolUtil.getVersionName(this));
			paramsMap.put("feedback_content", editText.getText().toString());

			new CommonTask(this, this, "addMsg2Db",
					"appBaseFacaeService.feedback",
					paramsMap).execute();
		}
	}

	/**
	 * @Title addMsg2Db
	 * @Description 插入数据库
	 * @param response
	 */
	public void addMsg2Db(Response response){
		// Only result code "0" counts as success; a null response or any other code shows a toast
		// and leaves the typed text in place for another try.
		if (response != null && response.getResultCode().equals("0")) {
			// The time is kept to the minute, as year-month-day hour:minute.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String timeInfo = df.format(new Date());
			// The box is read again when the response arrives, so the shown and stored text is
			// whatever it holds now.
			FeedBackVO backVO = createFeedBack(false, timeInfo,editText.getText().toString());
			dataList.add(backVO);//加入缓存数组
			feedBackDB.insertSQL(timeInfo, editText.getText().toString());
			String tip2 = GlobalInfo.getString("feedback_tip2");
			dataList.add(createFeedBack(true, null, tip2));
			// Clearing must follow the reads above; through the watcher it also disables the post
			// button.
			editText.setText("");
			myAdapter.notifyDataSetChanged();
			listView.setSelection(listView.getCount() - 1);
		}else {
			showLongToast("系统繁忙请稍候再试。");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.post:
			feedBack();
			break;
		}
	}

	/**
	 * Reads the activity's dataList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context ctx;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.ctx = context;
			this.mInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			FeedBackVO entity = dataList.get(position);
			// Prompts get type 0 and user messages type 1; with getViewTypeCount returning 2,
			// ListView only passes back a recycled row of the same type, which lets getView reuse
			// convertView without checking its layout.
			return (entity.isMsgType())? IMsgViewType.IMVT_COM_MSG: IMsgViewType.IMVT_TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			FeedBackVO entity = dataList.get(position);
			boolean isComMsg = entity.isMsgType();
			ViewHolder viewHolder;
			if (convertView == null) {
				if(isComMsg){
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
				}else{
					convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.isComMsg = isComMsg;

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only user messages get a time line, prefixed with "我 "; prompt rows keep their
			// layout's own text.
			if(!isComMsg){
				viewHolder.tvSendTime.setText("我 "+ entity.getTimeInfo());
			}
			viewHolder.tvContent.setText(entity.getMsg());
			return convertView;
		}

		private class ViewHolder {
			public TextView tvSendTime;
			public TextView tvContent;
			public boolean isComMsg = true;
		}
	}
	/**
	 * These values are view-type indices and must stay within 0 to getViewTypeCount() minus 1.
	 */
	private interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
}

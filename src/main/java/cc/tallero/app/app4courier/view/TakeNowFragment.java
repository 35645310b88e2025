/*
 * Lets the courier withdraw from the coupon balance held in the session user to a bound bank card.
 * On creation it asks the server for the bound card through CommonTask, naming getCardInfoBack as
 * the handler; only a returned card number longer than four characters marks the card as bound and
 * shows it. Submitting is allowed only once bound: submit checks the amount against the session
 * balance and sends it to the withdraw service, and callback then subtracts it locally, rounded to
 * one decimal. A card picked in CardListActivity comes back through onActivityResult.
 */
package cc.tallero.app.app4courier.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.tallero.app.app4courier.BaseFragment;
import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.demo.DemoData;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.CardVO;
import cc.tallero.app.client.Response;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class TakeNowFragment extends BaseFragment  implements
		View.OnClickListener {

	private Button submitBtn;
	private EditText et;
	private RelativeLayout myCardLayout;
	private ImageView cardImg;
	private TextView cardName;
	private TextView last4Num;
	private TextView myCoupon;
	/**
	 * Request code that pairs the card list launch in onClick with its result in onActivityResult.
	 */
	private final int REQUEST_CODE_CARD = 11;
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_takenow);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initComponent();
		getData();// 获取绑定的银行卡信息
	}
	
	/**
	 * Set only in getCardInfoBack when a card number is returned; onClick refuses withdrawal while
	 * it is false.
	 */
	private boolean bandCarded = false;
	
	public void getCardInfoBack(Response response) {
		// A reply without result code "0" changes nothing, leaving the card row hidden as
		// initComponent set it. The last four characters become the tail, e.g. "6222001234" shows
		// "尾号1234"; a number of four characters or fewer counts as no card.
		if(response != null && response.getResultCode().equals("0")){
			String bankName = response.getString("bank_name");
			String bankCardNo = response.getString("bank_card_no");
			if(bankCardNo != null && bankCardNo.length() > 4){
				cardName.setText(bankName);
				last4Num.setText("尾号" + bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length()));
				// The bank name selects an icon name from DemoData, which GlobalInfo resolves to a
				// drawable resource id.
				cardImg.setImageResource(GlobalInfo.getResourceId(DemoData.getInstance().getIcon(bankName),"drawable"));
				bandCarded = true;
				myCardLayout.setVisibility(View.VISIBLE);
			}else{
				myCardLayout.setVisibility(View.GONE);
				showShortToast("您还未绑定银行卡");
			}
		}
	}
	
	private void getData(){
		Map<String, String > paramsMap=new HashMap<String, String>();
		paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
		new CommonTask(getActivity(),this,"getCardInfoBack","appCusFacadeService.getBankCardInfo",
				paramsMap).execute();
	}

	private void initComponent() {
		myCardLayout = (RelativeLayout) findViewById(R.id.my_card_layout);
		myCardLayout.setVisibility(View.GONE);
		myCardLayout.setOnClickListener(this);
		cardImg = (ImageView) findViewById(R.id.takenow_card_type_img);
		cardName = (TextView) findViewById(R.id.takenow_card_type_name);
		last4Num = (TextView) findViewById(R.id.takenow_card_type_last4num);
		
		submitBtn = (Button) findViewById(R.id.takenow_submit);
		submitBtn.setOnClickListener(this);
		et = (EditText) findViewById(R.id.recharge_total);
		myCoupon = (TextView) findViewById(R.id.my_card_coupon);
		myCoupon.setText("￥" + Session.getSession().getCurrUserVO().getCoupon());
	}

	public void callback(Response response){
		if(response != null && response.getResultCode().equals("0")){
			// Re-reads the amount still in the field, which submit already checked, and subtracts
			// it from the session balance; e.g. balance 12.5 and amount 3.25 give 9.25, stored as
			// 9.3 after numFormat. The field is cleared only on success, so a failed request keeps
			// the amount for a retry.
			String str = et.getText().toString();
			double d = Double.parseDouble(str);
			
			double old = Double.parseDouble(Session.getSession().getCurrUserVO().getCoupon());
			double leftD = numFormat(old - d);
			
			Session.getSession().getCurrUserVO().setCoupon(String.valueOf(leftD));
			myCoupon.setText("￥" + Session.getSession().getCurrUserVO().getCoupon());
			et.setText("");
			showShortToast("取现申请已提交,我们将及时为您处理。");
		}else{
			showShortToast("取现失败,请稍候重试");
		}
		
	}
	
	/**
	 * 保留小数点后1位
	 * @param num
	 * @return
	 */
	private double numFormat(double num){
		// new BigDecimal(double) takes the exact binary value, so HALF_UP rounds that value rather
		// than the decimal text.
		BigDecimal decimal = new BigDecimal(num);
		// 保留1位小数,四舍五入
		BigDecimal result = decimal.setScale(1,
				BigDecimal.ROUND_HALF_UP);
		return result.doubleValue();
	}
	
	private void submit(){
		// Checks run in order: empty, not numeric, not above zero, then above the session balance;
		// e.g. balance 20 with amount 25 is rejected as insufficient. Any exception in the block,
		// including one from parsing the stored balance, is reported as a non-numeric amount.
		if (TextUtils.isEmpty(et.getText())) {
			showShortToast("请填写取现金额");
		} else{
			String str = et.getText().toString();
			
			try {
				double d = Double.parseDouble(str);
				if(d <= 0){
					showShortToast("金额必须大于0");
					return;
				}
				double coupon = Double.parseDouble(Session.getSession().getCurrUserVO().getCoupon());
				if(d > coupon){
					//不足
					showShortToast("余额不足");
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				showShortToast("金额只能是数字");
				return;
			}
			
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
			// The amount is parsed again and sent as a Double, not as the typed string.
			paramsMap.put("cash_amount", Double.parseDouble(str));
			
			new CommonTask(getActivity(), this,"callback","appCusFacadeService.accountWithdraw",
					paramsMap,(String) null).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.my_card_layout:
			startActivityForResult(new Intent(getApplicationContext(),
					CardListActivity.class), REQUEST_CODE_CARD);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.takenow_submit:
			if(bandCarded){
				submit();
			}else{
				showShortToast("您还未绑定银行卡");
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择银行卡
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_CODE_CARD) {
			CardVO cardVO = (CardVO) data.getSerializableExtra("card");
			cardName.setText(cardVO.getName());
			last4Num.setText("尾号" + cardVO.getLast4Num());
		}
	}
}

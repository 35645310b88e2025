/*
 * Form for binding or updating the courier's bank card. It shows the current user's name and ID
 * number partly masked, lets the user pick a bank from a list and type a card number, then sends
 * both to the card binding service. An optional "card" extra switches the screen to edit mode and
 * prefills it. The bank list is built once into the session's data map and handed to
 * SelectListActivity by key, and the chosen label comes back through onActivityResult. On a
 * successful reply the activity returns RESULT_OK with success set to Y and finishes.
 */
package cc.tallero.app.app4courier.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.vo.CardVO;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that ties the bank picker's result to onActivityResult.
     */
    private static final int GET_CODE = 66;
    private TextView bankTv;
    private TextView titleTv;
    private EditText noEt;
    private TextView tip1;
    private TextView tip2;
    private Button addCardBtn;
    /**
     * Non-null only when the caller passed an existing card, which puts the form into edit mode.
     */
    private CardVO cardVo;
    private TextView belongTv;
    private TextView idcardTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card);
        cardVo = (CardVO) getIntent().getSerializableExtra("card");
        initComponent();
    }

    /**
     * 组件初始化
     */
    private void initComponent() {
        bankTv = (TextView) findViewById(R.id.radd_card_bank);
        bankTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_tv);
        belongTv = (TextView) findViewById(R.id.add_card_belong_value);
        idcardTv = (TextView) findViewById(R.id.add_card_idcard_no_et);
        String name = Session.getSession().getCurrUserVO().getUsername();
        // Only the last character is replaced, so a three-character name "abc" shows as "ab*";
        // one-character and null names are shown unmasked.
        if (name != null && name.length() > 1) {
            belongTv.setText(name.substring(0, name.length() - 1) + "*");
        } else {
            belongTv.setText(name);
        }
        String idCard = Session.getSession().getCurrUserVO().getIdcardNo();
        // Only 18-character ID numbers are masked: the first four and last four characters are
        // kept with ten stars between, so the length stays 18; any other length is shown as is.
        if (idCard != null && idCard.length() == 18) {
            idCard = idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4, idCard.length());
        }

        idcardTv.setText(idCard);
        noEt = (EditText) findViewById(R.id.add_card_no_et);
        tip1 = (TextView) findViewById(R.id.add_card_chose_bank_tip);
        tip2 = (TextView) findViewById(R.id.add_card_no_tip);
        addCardBtn = (Button) findViewById(R.id.add_card_btn);
        if (cardVo != null) {
            bankTv.setText(cardVo.getBank());
            // The card's id holds the full card number, so the edit form shows it unmasked for
            // changing.
            noEt.setText(cardVo.getId());
            titleTv.setText("更新银行卡信息");
            addCardBtn.setText("确定");
        } else {
            titleTv.setText(GlobalInfo.getString("add_card"));
        }

    }

    public void addCardNext(View v) {
        // The checks run in order and the first failure stops the request: bank chosen, number not
        // empty, at least ten characters, digits only. For example "12345678" fails the length
        // check with a toast before the digit check is reached.
        if (TextUtils.isEmpty(bankTv.getText())) {
            showLongToast(tip1.getText().toString());
        } else {
            tip2.setText("银行卡号不能为空");
            if (TextUtils.isEmpty(noEt.getText())) {
                showLongToast("银行卡号不能为空");
            } else if (noEt.getText().toString().length() < 10) {
                showLongToast("银行卡号格式不对");
            } else  if(!ToolUtil.isNumber(noEt.getText().toString())) {
                // Only the digits-only failure uses the inline tip instead of a toast.
                tip2.setText("银行卡号只能是数字！");
                tip2.setVisibility(View.VISIBLE);
            }  else {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
                paramsMap.put("bank_name", bankTv.getText().toString());
                // The account name sent is the full session username, not the masked one shown on
                // screen.
                paramsMap.put("bank_account_name", Session.getSession().getCurrUserVO().getUsername());
                paramsMap.put("bank_card_no", noEt.getText().toString());
                // No mobile number is collected on this form, so an empty value is sent.
                paramsMap.put("bank_account_mobile", "");
                new CommonTask(this, this, "callback", "appCusFacadeService.bindingBankCard", paramsMap).execute();

            }
        }

    }

    public void callback(Response res) {
        if (res != null && res.getResultCode().equals("0")) {
            if(cardVo!=null)
                showLongToast("修改成功");
            else
                showLongToast("添加成功");
            Intent i = new Intent();
            // CardListActivity reloads its card only when it sees success equal to Y.
            i.putExtra("success", "Y");
            setResult(RESULT_OK, i);
            finish();
        } else {
            // A null reply gets this default message; otherwise the server's own result message is
            // shown.
            String msg = "系统繁忙,请稍候再试。";
            if (res != null)
                msg = res.getResultMsg();
            showLongToast(msg);
        }
    }

    private void selectCom() {
        // The list is built only when the session has no "banks" entry yet, so later visits reuse
        // the same list.
        if (!Session. getSession().getDataMap().containsKey("banks")) {
            List<JSONObject> banks = new ArrayList<>();
            banks.add(createBank("gs", "中国工商银行", "com_tenpay_android_b20002_s"));
            banks.add(createBank("ny", "中国农业银行", "com_tenpay_android_b20007_s"));
            banks.add(createBank("js", "中国建设银行", "com_tenpay_android_b20001_s"));
            banks.add(createBank("yzcx", "中国邮政储蓄银行", "com_tenpay_android_b20003_s"));
            banks.add(createBank("zgyh", "中国银行", "com_tenpay_android_b20009_s"));
            banks.add(createBank("zs", "招商银行", "com_tenpay_android_b20004_s"));
            banks.add(createBank("jt", "交通银行", "com_tenpay_android_b20025_s"));
            banks.add(createBank("gd", "中国光大银行", "com_tenpay_android_b20005_s"));
            banks.add(createBank("ms", "中国民生银行", "com_tenpay_android_b20030_s"));
            banks.add(createBank("xy", "兴业银行", "com_tenpay_android_b20028_s"));
            banks.add(createBank("zx", "中信银行", "com_tenpay_android_b20021_s"));
            banks.add(createBank("pf", "浦发银行", "com_tenpay_android_b20031_s"));
            banks.add(createBank("gf", "广发银行", "com_tenpay_android_b20020_s"));
            banks.add(createBank("pa", "平安银行", "pablank"));
            Session.getSession().getDataMap().put("banks", banks);
        }
        Intent i = new Intent(this, SelectListActivity.class);
        // These extras name the JSON fields used as each row's id and label, and the session
        // data-map key under which the rows are stored.
        i.putExtra("id", "id");
        i.putExtra("text", "name");
        i.putExtra("ifaceCode", "appExpressCompanyFacadeService.downloadAllRecords");
        i.putExtra("dataMap", "banks");
        startActivityForResult(i, GET_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private JSONObject createBank(String id, String name, String icon) {
        JSONObject obj = new JSONObject();
        // If a put fails, the error is printed and the partly filled object is still returned and
        // added to the list.
        try {
            obj.put("id", id);
            obj.put("icon", icon);
            obj.put("name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radd_card_bank:
                selectCom();
                break;
            default:
                break;
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK && requestCode == GET_CODE) {
            // The picker returns the chosen label under text, and the bank tip is hidden once a
            // bank is chosen.
            bankTv.setText(intent.getExtras().getString("text"));
            if (tip1.getVisibility() == View.VISIBLE)
                tip1.setVisibility(View.GONE);
        }
    }
}

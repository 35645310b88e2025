/*
 * Lists the courier's bound bank card and lets the user add, edit or delete it. getData asks the
 * server for the card info, and callback turns the reply into at most one CardVO for the adapter
 * while showing either the add button or the delete button. Tapping a row opens AddCardActivity in
 * edit mode with that card, and a RESULT_OK from it carrying success Y triggers a fresh getData.
 * Deleting goes through a confirm dialog: dealWith1 sends the request and delBack empties the list
 * on success.
 */
package cc.tallero.app.app4courier.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseActivity;
import cc.tallero.app.app4courier.demo.DemoData;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.vo.CardVO;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡列表
 */

public class CardListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Request code shared by the add and edit launches of AddCardActivity, so both results reload
     * the list.
     */
    private final int ADD_BACK_CODE = 101;
    MyAdapter myAdapter;
    ListView listView;
    private Button rBtn;
    private Button delBtn;
    private int deleteInde = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_card_list);
        listView = (ListView) findViewById(R.id.lv_address);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(this);
        rBtn = (Button) findViewById(R.id.title_btn_right);
        rBtn.setOnClickListener(this);
        delBtn = (Button) findViewById(R.id.my_card_del_btn);
        delBtn.setOnClickListener(this);

        getData();
    }

    /**
     * 获取银行卡信息
     */
    public void callback(Response res) {
        // A bound card is recognised only by a card number longer than four characters, whatever
        // the result code.
        if (res != null) {
            String bankName = res.getString("bank_name");
            String bankUserName = res.getString("bank_account_name");
            String bankNo = res.getString("bank_card_no");
            if (bankNo != null && bankNo.length() > 4) {
                List<CardVO> cardVOs = new ArrayList<CardVO>();
                CardVO cardVO = new CardVO();
                cardVO.setId(bankNo);
                cardVO.setBank(bankName);
                cardVO.setName(bankUserName);
                cardVO.setIcon(DemoData.getInstance().getIcon(bankName));
                // Example: the card number "1234567890123456" gives the last four "3456", shown in
                // the row as 尾号3456.
                cardVO.setLast4Num(bankNo.substring(bankNo.length() - 4, bankNo.length()));
                cardVOs.add(cardVO);
                myAdapter.initData(cardVOs);
                // 有数据显示删除；没有显示添加
                rBtn.setVisibility(View.GONE);
                delBtn.setVisibility(View.VISIBLE);
            } else {
                // With no card number, or one of four characters or fewer, the list is left as it
                // was and only the buttons switch to add mode.
                rBtn.setVisibility(View.VISIBLE);
                delBtn.setVisibility(View.GONE);
            }

        }
    }

    private void getData() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only the user id is sent; the reply carries a single card's fields.
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
        new CommonTask(this, this, "callback", "appCusFacadeService.getBankCardInfo", paramsMap).execute();
    }


    private void choseAndBack(CardVO cardVO) {
        Intent i = new Intent(getApplicationContext(), AddCardActivity.class);
        // Passing the card makes AddCardActivity prefill the form and switch to update mode.
        i.putExtra("card", cardVO);
        startActivityForResult(i, ADD_BACK_CODE);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardVO cardVO = (CardVO) myAdapter.getItem(position);
        choseAndBack(cardVO);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_right:
                Intent i = new Intent(getApplicationContext(), AddCardActivity.class);
                startActivityForResult(i, ADD_BACK_CODE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.my_card_del_btn:
                showMyDialog("系统提示", "确认删除该银行卡?", "确认", "取消");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK
                && requestCode == ADD_BACK_CODE) {
            // getExtras relies on the returned intent carrying extras; AddCardActivity sets
            // success to Y before returning RESULT_OK.
            String success = intent.getExtras().getString("success");
            if (success != null && success.equals("Y")) {
                getData();
            }
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void delBack(Response res) {
        if (res != null && res.getResultCode().equals("0")) {
            // On success the adapter's list is cleared in place rather than fetched again, and the
            // screen switches back to the add button.
            myAdapter.list.clear();
            myAdapter.notifyDataSetChanged();
            showLongToast("删除成功");
            rBtn.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        } else {
            String msg = "系统繁忙,请稍候再试。";
            if (res != null)
                msg = res.getResultMsg();
            showLongToast(msg);
        }
    }


    @Override
    protected void dealWith1(AlertDialog dialogBuilder) {
        // The delete request starts before the base dialog handling runs. Only the user id is
        // sent, matching the single-card model.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", Session.getSession().getCurrUserVO().getUserId());
        new CommonTask(this, this, "delBack", "appCusFacadeService.delBankCard", paramsMap).execute();
        super.dealWith1(dialogBuilder);
    }

    /**
     * Adapter over an in-memory list of CardVO; initData replaces the whole list and notifies the
     * ListView.
     */
    private class MyAdapter extends BaseAdapter {
        List<CardVO> list = new ArrayList<>();
        private LayoutInflater layoutinflater;
        private String inflater = Context.LAYOUT_INFLATER_SERVICE;

        public MyAdapter() {
            layoutinflater = (LayoutInflater) getSystemService(inflater);
        }

        public void initData(List<CardVO> temp) {
            list.clear();
            list.addAll(temp);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled. A view is inflated and its child views are cached in a ViewHolder
            // tag only when view is null; reused views get the holder back from the tag.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = layoutinflater.inflate(R.layout.card_list_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.cardImg = (ImageView) view.findViewById(R.id.card_list_cell_img);
                viewHolder.cardName = (TextView) view.findViewById(R.id.card_list_cell_name);
                viewHolder.last4Num = (TextView) view.findViewById(R.id.card_list_cell_last4num);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // A card with a null icon leaves the image view unchanged; otherwise the icon string
            // is resolved as a drawable resource name.
            if (list.get(i).getIcon() != null)
                viewHolder.cardImg.setImageResource(GlobalInfo.getResourceId(list.get(i).getIcon(), "drawable"));
            viewHolder.cardName.setText(list.get(i).getName());
            viewHolder.last4Num.setText("尾号" + list.get(i).getLast4Num());
            return view;
        }
    }

    /**
     * Holds the three child views of a card row, so getView finds them without another lookup.
     */
    class ViewHolder {
        ImageView cardImg;
        TextView cardName;
        TextView last4Num;
    }
}

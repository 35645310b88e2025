/*
 * Holds a local list of long-distance delivery records in the longdelivery table. insertByVo adds
 * one LongDeliveryVO as a row, getList reads every row back into VOs, and removeAll empties the
 * table. Each VO property maps one to one to a column, and the insert and the read must list the
 * same columns for a record to round-trip.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;

import java.util.ArrayList;
import java.util.List;

public class LongDeliveryDB {
	private DBHelper dbHelper;

	public LongDeliveryDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}
	
	/**
	 * 插入数据
	 * 
	 * @param vo
	 */
	public boolean insertByVo(LongDeliveryVO vo) {
		boolean flag = false;

		try {

			ContentValues values = new ContentValues();
			
			// Each VO property goes to the snake_case column of the same name. getList reads back
			// the same eleven columns, so adding a field means changing both methods.
			values.put("cost", vo.getCost());
			values.put("cus_name", vo.getCusName());
			values.put("domain_id", vo.getDomainId());
			values.put("domain_name", vo.getDomainName());
			values.put("elapsed_time", vo.getElapsedTime());
			values.put("freight_collect", vo.getFreightCollect());
			values.put("size", vo.getSize());
			values.put("telephone", vo.getTelephone());
			values.put("scan_code", vo.getScanCode());
			values.put("comp_id", vo.getCompId());
			values.put("comp_name", vo.getCompName());

			// Rows are only appended; nothing here checks for an existing record, so inserting the
			// same VO twice gives two rows.
			dbHelper.insert("longdelivery", values);

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 查询异地快递列表
	 * @return
	 */
	public List<LongDeliveryVO> getList() {

		List<LongDeliveryVO> list = null;
		
		try {
			
			String selectSQL = "select * from longdelivery";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			
			// An empty table gives an empty list; null is returned only when the query or a column
			// read throws.
			list = new ArrayList<LongDeliveryVO>();
			
			while (c.moveToNext()) {
				
				LongDeliveryVO vo = new LongDeliveryVO();
				
				vo.setCost(c.getString(c.getColumnIndex("cost")));
				vo.setCusName(c.getString(c.getColumnIndex("cus_name")));
				vo.setDomainId(c.getString(c.getColumnIndex("domain_id")));
				vo.setDomainName(c.getString(c.getColumnIndex("domain_name")));
				// elapsed_time is read with getLong and is the only numeric column; the rest are
				// read as strings.
				vo.setElapsedTime(c.getLong(c.getColumnIndex("elapsed_time")));
				vo.setFreightCollect(c.getString(c.getColumnIndex("freight_collect")));
				vo.setSize(c.getString(c.getColumnIndex("size")));
				vo.setTelephone(c.getString(c.getColumnIndex("telephone")));
				vo.setScanCode(c.getString(c.getColumnIndex("scan_code")));
				vo.setCompId(c.getString(c.getColumnIndex("comp_id")));
				vo.setCompName(c.getString(c.getColumnIndex("comp_name")));

				list.add(vo);
			}

			c.moveToFirst();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
	
	/**
	 * 清空表数据
	 * @return
	 */
	public boolean removeAll(){
		
		boolean flag =false;
		
		try{
			
			//执行删除语句
			String deleteSQL ="delete from longdelivery";

			// Removes every row. True means the statement ran without throwing.
			dbHelper.ExecSQL(deleteSQL);

			flag = true;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return flag;
		
	}
	
}

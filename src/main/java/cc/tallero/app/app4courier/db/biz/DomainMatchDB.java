/*
 * Stores, for each domain id, a match count in t_domain_match, with at most one row per domain.
 * insertSQL replaces a domain's row by deleting it and then inserting. getMatchNumByDomainId reads
 * the value back and falls back to fixed numbers when there is no row or the query fails.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;

public class DomainMatchDB {

	private DBHelper dbHelper;
	
	public DomainMatchDB(Context ctx){
		this.dbHelper =DBHelper.getInstance(ctx);
	}
	
	/**
	 * 插入域id和匹配位数
	 * @param domainId
	 * @param matchNum
	 * @return
	 */
	public boolean insertSQL(String domainId, int matchNum) {
		
		boolean flag = false;
		
		try {
			
			//先删除该域的已存在记录
			deleteByDomainId(domainId);
			
			//执行插入该域的记录
			ContentValues values = new ContentValues();
			values.put("_id", domainId);
			values.put("match_num", matchNum);
			
			// Deleting first keeps at most one row per domain id. deleteByDomainId catches its own
			// exceptions, so this insert still runs when that delete failed.
			dbHelper.insert("t_domain_match", values);
			
			flag = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 清空整个表数据
	 */
	public void deleteAll() {
		try {
			String deleteSql = "delete from t_domain_match";
			dbHelper.ExecSQL(deleteSql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除指定域的数据
	 * 
	 * @param domainId
	 */
	public void deleteByDomainId(String domainId) {
		try {
			// Single quotes in the id are doubled to keep the SQL literal intact, so a'b becomes
			// 'a''b'. A null id becomes the text null through String.valueOf.
			String deleteSql = "delete from t_domain_match where _id='" + String.valueOf(domainId).replace("'", "''") + "' ";
			dbHelper.ExecSQL(deleteSql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 查询指定域的匹配位数
	 * 
	 * @param domainId
	 * @return
	 */
	public int getMatchNumByDomainId(String domainId) {

		// There are three outcomes: 5 if the query throws, 11 if it runs but finds no row for the
		// domain, and the stored match_num otherwise. For example, a domain with no row gives 11.
		int num = 5;
		try {
			String selectSQL = "select match_num from t_domain_match where _id='"+ String.valueOf(domainId).replace("'", "''") + "' ";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			
			// 无记录时的默认匹配位数
			num = 11;
			
			if (c.moveToNext()) {
				num = c.getInt(0);
			}

			c.moveToFirst();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			num = 5;
		}
		return num;
	}
	
}

/*
 * Caches a phone contact list in the telUser table, storing each telephone as _id and tagging each
 * entry with a domain id. insertSQL adds a batch inside one transaction. The delete methods remove
 * entries by name, by domain or all at once, and countByDomainId counts one domain's entries.
 * getList returns entries in the same {name, telephone, domainId} order that insertSQL accepts.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TelUserDB {
	private DBHelper dbHelper;

	public TelUserDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}
	
	/**
	 * 插入集合
	 * 
	 * @param insertList 每项为 {用户名, 电话, 域id}
	 */
	public boolean insertSQL(List<String[]> insertList) {

		boolean isSuccess = false;

		try {

			// The whole batch runs inside one transaction. endTransaction in the finally block
			// commits only if setTransactionSuccessful was reached, so an exception on any item
			// rolls the batch back.
			dbHelper.getWritableDatabase().beginTransaction(); // 开始事务

			ContentValues values = null;

			// An empty list commits nothing and still returns true. A null list throws inside the
			// try, which is caught, and the method returns false.
			for (String[] ary : insertList) {

				values = new ContentValues();
				// The array order is name, telephone, domain id, and the telephone is stored in
				// the _id column.
				values.put("username", ary[0]);
				values.put("_id", ary[1]);
				values.put("domain_id", ary[2]);

				dbHelper.insert("telUser", values);

			}
			
			dbHelper.getWritableDatabase().setTransactionSuccessful(); // 设置事务成功

			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.getWritableDatabase().endTransaction(); // 结束事务
		}

		return isSuccess;
	}
	
	/**
	 * 根据用户名删除
	 * 
	 * @param username
	 */
	public boolean delete(String username) {

		boolean flag = false;
		
		try {
			// Removes every row with that name, whatever its domain.
			String deleteSql = "delete from telUser where username='" + String.valueOf(username).replace("'", "''") + "' ";
			dbHelper.ExecSQL(deleteSql);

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
			String deleteSql = "delete from telUser";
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
			String deleteSql = "delete from telUser where domain_id='" + String.valueOf(domainId).replace("'", "''") + "' ";
			dbHelper.ExecSQL(deleteSql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据域id查询用户数量
	 * 
	 * @param domainId
	 * @return
	 */
	public int countByDomainId(String domainId) {

		int count = 0;
		try {

			// Single quotes in the domain id are doubled. count(1) returns one row, and any
			// failure gives 0.
			String selectSQL = "select count(1) from telUser where domain_id='"
					+String.valueOf(domainId).replace("'", "''")+"' ";

			Cursor c = dbHelper.rawQuery(selectSQL, null);

			while (c.moveToNext()) {
				count = c.getInt(0);
			}

			c.moveToFirst();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}
	
	
	
	/**
	 * 查询列表
	 * 
	 * @return
	 */
	public List<String[]> getList(String whereSql) {
		List<String[]> list = null;

		try {

			String selectSQL = "select _id,username,domain_id from telUser";

			if (whereSql != null) {
				// whereSql is appended straight after the table name with no space added, so it
				// must begin with one, for example " where domain_id='3'".
				selectSQL += whereSql;
			}

			Cursor c = dbHelper.rawQuery(selectSQL, null);
			// No rows gives an empty list; null is returned only on an exception.
			list = new ArrayList<String[]>();

			while (c.moveToNext()) {
				
				String telephone = c.getString(c.getColumnIndex("_id"));
				String name = c.getString(c.getColumnIndex("username"));
				String domainId = c.getString(c.getColumnIndex("domain_id"));
				
				// The array is built in {name, telephone, domainId} order to match insertSQL's
				// input, even though the query selects _id first.
				String[] tel = new String[] { name, telephone, domainId };
				
				list.add(tel);
			}

			c.moveToFirst();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
}

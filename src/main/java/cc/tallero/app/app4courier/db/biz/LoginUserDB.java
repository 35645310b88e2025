/*
 * Remembers login names with their passwords in the loginUser table. insertSQL uses check and
 * delete to keep a single row per name before inserting. getMap returns all stored pairs keyed by
 * name.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;

import java.util.HashMap;
import java.util.Map;

public class LoginUserDB {

	private DBHelper dbHelper;

	public LoginUserDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}

	/**
	 * 插入数据
	 * 
	 * @param userId
	 * @param password
	 */
	public boolean insertSQL(String userId, String password) {

		boolean flag = false;

		try {
			
			//如果存在此用户的记录则先删除
			if(check(userId)){
				// Removing any existing row first means that saving a name again replaces its
				// password instead of adding a second row.
				delete(userId);
			}
			
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append("loginUser").append("(");
			insertSql.append("name").append(",").append("password");
			// Doubling single quotes keeps each value a single SQL literal. A null name or
			// password is stored as the text null.
			insertSql.append(")values('").append(String.valueOf(userId).replace("'", "''")).append("','");
			insertSql.append(String.valueOf(password).replace("'", "''")).append("')");

			dbHelper.ExecSQL(insertSql.toString());

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 检查是否存在此用户的记录
	 * @param userId
	 * @return
	 */
	public boolean check(String userId){
		boolean flag =false;
		try{
			String checksql ="select 1 from loginUser where name='"+ String.valueOf(userId).replace("'", "''")+"' ";
			Cursor c = dbHelper.rawQuery(checksql, null);
			
			// Any returned row sets the flag. An exception also leaves it false, so a failed query
			// reads as "no record" and insertSQL then skips the delete.
			while(c.moveToNext()){
				flag = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return flag;
	}
 
	/**
	 * 查询本地用户名密码
	 * 
	 * @return
	 */
	public Map<String, String> getMap() {

		Map<String, String> map = null;
		try {
			String selectSQL = "select name,password from loginUser";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			
			// An empty table gives an empty map; null is returned only on an exception.
			map = new HashMap<String, String>();
			
			// Names are the map keys, so if rows with the same name exist, the last row read wins.
			while (c.moveToNext()) {
				map.put(c.getString(c.getColumnIndex("name")), c
						.getString(c.getColumnIndex("password")));
			}

			c.moveToFirst();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}

		return map;
	}
	
	/**
	 * 删除指定用户
	 * @param userId
	 * @return
	 */
	public boolean delete(String userId) {
		
		boolean flag = false;
		try {
			String deleteSql = "delete from loginUser where name='" + String.valueOf(userId).replace("'", "''") + "' ";
			dbHelper.ExecSQL(deleteSql);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}

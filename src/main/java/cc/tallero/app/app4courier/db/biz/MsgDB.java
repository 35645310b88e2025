/*
 * Stores messages in the t_msg table and serves the message list and the unread count. insertSQL
 * builds a literal insert with an optional remark, and updateTypeById sets any one column of a
 * message by id. getCount counts rows whose type is noread, so changing a row's type away from
 * noread lowers that count. getList returns messages with the highest _id first, optionally
 * filtered by a caller-supplied condition.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.vo.MsgVO;

import java.util.ArrayList;
import java.util.List;

public class MsgDB {

	private DBHelper dbHelper;
	
	public MsgDB(Context ctx){
		this.dbHelper =DBHelper.getInstance(ctx);
	}
	
	
	/**
	 * 插入消息
	 * @param createTime
	 * @param content
	 * @param title
	 * @param type
	 * @param remark 为null时不写入
	 * @return
	 */
	public boolean insertSQL(String createTime,String content,String title,String type,String remark) {
		
		boolean flag = false;
		
		try {
			
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append("t_msg").append("(");
			insertSql.append("create_time").append(",").append("content").append(",");
			insertSql.append("title").append(",").append("type");
			
			// When remark is null, the column is left out of both the column list and the values,
			// so the table's default applies instead of the text null. The other four values are
			// always written, and a null among them becomes the text null.
			if (remark!=null) {
				insertSql.append(",").append("remark");
			}
			
			// Single quotes are doubled so text stays inside one literal; for example, don't
			// becomes 'don''t'.
			insertSql.append(")values('").append(String.valueOf(createTime).replace("'", "''")).append("','").append(String.valueOf(content).replace("'", "''")).append("','");
			insertSql.append(String.valueOf(title).replace("'", "''")).append("','").append(String.valueOf(type).replace("'", "''")).append("'");
			
			if (remark != null) {
				insertSql.append(",'").append(remark.replace("'", "''")).append("'");
			}
			insertSql.append(")");

			dbHelper.ExecSQL(insertSql.toString());

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 根据id更新消息的指定列
	 * @param columnName
	 * @param columnValue
	 * @param id
	 */
	public  void updateTypeById(String columnName, String columnValue,int id) {

		try {

			ContentValues values = new ContentValues();
			values.put(columnName, columnValue);

			// The id is passed as a bound argument. columnName is used exactly as given, so it
			// must name an existing t_msg column. Any failure is printed and swallowed.
			dbHelper.update("t_msg", values, "_id=?",
					new String[] { String.valueOf(id) });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 删除所有消息
	 * @return
	 */
	public boolean clear(){
		boolean flag = false;
		try {
			
			String deleteSql = "delete from t_msg";
			dbHelper.ExecSQL(deleteSql);
			
			flag = true;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 根据id删除消息
	 * @param id
	 * @return
	 */
	public boolean deleteById(int id){
		
		boolean flag = false;
		try {
			// The id is an int, so it is concatenated directly without quoting.
			String deleteSql = "delete from t_msg where _id="+id;
			dbHelper.ExecSQL(deleteSql);

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 查询未读条数
	 * @return
	 */
	public int getCount() {

		int count = 0;

		try {

			// Only rows whose type is exactly noread are counted; any other type value counts as
			// read.
			String selectSQL = "select count(1)  from t_msg "
					+ "where type='noread' ";

			Cursor c = dbHelper.rawQuery(selectSQL, null);

			// count(1) yields a single row, so the loop reads it once. On failure the count falls
			// back to 0.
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
	 * 查询消息集合
	 * @return
	 */
	public List<MsgVO> getList(String where) {
		List<MsgVO> list = null;

		try {
			
			String selectSQL ="select create_time,content,type,title,remark,_id from t_msg";
			
			// where is appended verbatim after " where "; for example, "type='noread'" selects
			// unread messages. It must be valid SQL and must not carry its own ORDER BY, because
			// one is added next.
			if (where != null) {
				selectSQL +=" where "+ where;
			}
			
			selectSQL +=" order by " + "_id" + " desc ";

			Cursor c = dbHelper.rawQuery(selectSQL, null);
			// No matching rows gives an empty list; null is returned only on an exception.
			list = new ArrayList<MsgVO>();
			
			while (c.moveToNext()) {
				MsgVO vo =new MsgVO();
				
				vo.setMsg(c.getString(c.getColumnIndex("content")));
				vo.setType(c.getString(c.getColumnIndex("type")));
				vo.setTitle(c.getString(c.getColumnIndex("title")));
				vo.setRemark(c.getString(c.getColumnIndex("remark")));
				vo.setId(c.getInt(c.getColumnIndex("_id")));
				vo.setCreateTime(c.getString(c.getColumnIndex("create_time")));
				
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
	
	
}

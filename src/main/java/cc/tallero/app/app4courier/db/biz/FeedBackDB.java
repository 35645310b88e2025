/*
 * Saves feedback messages with their time text into the local feedback table and reads them all
 * back as FeedBackVO objects. Inserts are built as literal SQL with quote escaping, and getList
 * returns rows in whatever order the unsorted query yields.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.vo.FeedBackVO;

import java.util.ArrayList;
import java.util.List;

public class FeedBackDB {

	private DBHelper dbHelper;

	public FeedBackDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}

	/**
	 * 插入数据
	 * 
	 * @param timeInfo
	 * @param content
	 */
	public boolean insertSQL(String timeInfo, String content) {

		boolean flag = false;

		try {
		
			StringBuffer insertSql = new StringBuffer();
			insertSql.append("insert into ").append("feedback").append("(");
			insertSql.append("create_time").append(",").append("content");
			// Each value has its single quotes doubled, so text like it's stays one literal. A
			// null argument is stored as the text null, because String.valueOf turns it into that
			// string.
			insertSql.append(")values('").append(String.valueOf(timeInfo).replace("'", "''")).append("','");
			insertSql.append(String.valueOf(content).replace("'", "''")).append("')");

			dbHelper.ExecSQL(insertSql.toString());

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 查询反馈列表
	 * @return
	 */
	public List<FeedBackVO> getList() {

		List<FeedBackVO> list = null;
		try {
			String selectSQL = "select create_time,content from feedback";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			// The list is created only after the query succeeds, so an empty table gives an empty
			// list while a failure gives null.
			list = new ArrayList<FeedBackVO>();
			while (c.moveToNext()) {
				
				FeedBackVO vo = new FeedBackVO();
				
				vo.setMsg(c.getString(c.getColumnIndex("content")));
				// Every entry loaded here gets msgType false, since the type is not stored in the
				// table.
				vo.setMsgType(false);
				vo.setTimeInfo(c.getString(c.getColumnIndex("create_time")));
				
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

/*
 * Caches image records built from JSON objects together with a local file uri, lists them as
 * string maps, and deletes them by image id. insertByImgVo, getImgList and delete all work on the
 * same table, so rows written by the first are the ones the other two read and remove.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IndexImageDB {

	private DBHelper dbHelper;

	public IndexImageDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}

	/**
	 * 插入数据
	 * 
	 * @param jsonObject
	 * @param localUri
	 */
	public boolean insertByImgVo(JSONObject jsonObject, String localUri) {
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();

			// JSONObject.getString throws JSONException when a key is missing. Any absent field
			// therefore aborts the insert before anything is written, and the method returns
			// false.
			String recordId = jsonObject.getString("record_id");
			String title = jsonObject.getString("title");
			String digest = jsonObject.getString("digest");
			String imgId = jsonObject.getString("img_id");
			String url = jsonObject.getString("url");
			
			values.put("record_id", recordId);
			values.put("title", title);
			
			values.put("img_id", imgId);
			// img_info holds the caller's local uri, not a value taken from the JSON.
			values.put("img_info", localUri);
			values.put("digest", digest);
			values.put("url", url);
			

			dbHelper.insert("currentUser", values);

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
	
	/**
	 * 查询图片列表
	 * @return
	 */
	public List<Map<String, String>> getImgList() {

		List<Map<String, String>> list = null;
		
		try {
			
			String selectSQL = "select * from currentUser";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			
			// An empty table gives an empty list; null is returned only if the query or a column
			// lookup throws.
			list = new ArrayList<Map<String,String>>();
			
			while (c.moveToNext()) {
				
				// Builds one map per row with the camelCase keys imgId, imgInfo, title and url.
				// imgInfo carries the local uri stored at insert time.
				Map<String, String> map = new HashMap<String, String>();
				
				String imgId = c.getString(c.getColumnIndex("img_id"));
				map.put("imgId", imgId);
				
				String imgInfo = c.getString(c.getColumnIndex("img_info"));
				map.put("imgInfo", imgInfo);
				
				String title = c.getString(c.getColumnIndex("title"));
				map.put("title", title);
				
				String url = c.getString(c.getColumnIndex("url"));
				map.put("url", url);
				
				
				list.add(map);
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
	 * 根据id删除
	 * @param id
	 * @return
	 */
	public boolean delete(String id) {

		boolean flag = false;
		try {
			// Matches on img_id, not record_id, and removes every row with that image id. Single
			// quotes in the id are doubled.
			String delSQL = "delete from currentUser where img_id='"+String.valueOf(id).replace("'", "''")+"' ";
			dbHelper.ExecSQL(delSQL);
			// True means the statement ran without throwing, even if no row matched.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}

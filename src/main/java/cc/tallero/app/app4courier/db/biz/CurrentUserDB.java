/*
 * Keeps the signed-in user's profile in the local currentUser table. insertByVo copies a UserVO
 * into columns, update changes one column for a given _id, getCurrent rebuilds a UserVO from the
 * first row, and delete empties the table. All access goes through the shared DBHelper instance.
 * Each method catches its own exceptions and reports failure only through a false or null return,
 * never by throwing.
 */
package cc.tallero.app.app4courier.db.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cc.tallero.app.app4courier.db.DBHelper;
import cc.tallero.app.app4courier.vo.UserVO;

public class CurrentUserDB {

	private DBHelper dbHelper;

	public CurrentUserDB(Context ctx) {
		this.dbHelper = DBHelper.getInstance(ctx);
	}

	/**
	 * 插入数据
	 * 
	 * @param vo
	 */
	public boolean insertByVo(UserVO vo) {
		// Stays false unless the insert call returns without throwing, so true means no exception
		// was raised, not that a row was confirmed written.
		boolean flag = false;

		try {

			ContentValues values = new ContentValues();

			// Several columns differ in name from the VO property they hold (coupon goes to
			// balance_available, telephone to mobile, areaCode to district, userId to _id).
			// getCurrent applies the same mapping in reverse, so the two methods must change
			// together.
			values.put("address", vo.getAddress());
			values.put("balance_available", vo.getCoupon());
			values.put("city", vo.getCityCode());
			values.put("city_name", vo.getCityName());
			values.put("district", vo.getAreaCode());
			values.put("district_name", vo.getAreaName());
			values.put("email", vo.getEmail());
			values.put("gender", vo.getGender());
			values.put("head_portrait", vo.getHeadPortrait());
			values.put("idcard_no", vo.getIdcardNo());

			values.put("loginname", vo.getLoginname());

			values.put("member_level", vo.getLevel());
			values.put("member_type", vo.getMemberType());
			values.put("mobile", vo.getTelephone());
			values.put("nick_name", vo.getNickName());
			values.put("point_available", vo.getCurrentPoint());

			values.put("province", vo.getProvince());
			values.put("province_name", vo.getProvinceName());
			values.put("ranking", vo.getCurrentRanking());
			values.put("session_id", vo.getSessionId());
			values.put("_id", vo.getUserId());
			values.put("username", vo.getUsername());

			dbHelper.insert("currentUser", values);

			flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 根据id更新
	 * 
	 * @param columnName
	 *            列名
	 * @param columnValue
	 *            列值
	 * @param id
	 */
	public void update(String columnName, String columnValue, String id) {

		try {

			ContentValues values = new ContentValues();
			// Only the one named column is changed. The id is passed as a bound argument to
			// "_id=?", so quotes in it need no escaping. Failures are printed and swallowed, and
			// the caller gets no signal.
			values.put(columnName, columnValue);

			dbHelper.update("currentUser", values, "_id=?",
					new String[] { id });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 查询当前用户对象
	 * 
	 * @return
	 */
	public UserVO getCurrent() {

		UserVO vo = null;
		try {
			String selectSQL = "select * from currentUser";
			Cursor c = dbHelper.rawQuery(selectSQL, null);
			// The VO is created before checking for a row, so an empty table yields a UserVO with
			// default fields rather than null. Null is returned only when an exception occurs.
			vo = new UserVO();
			// Only the first row is read; if the table holds more than one row, the others are
			// ignored.
			if (c.moveToNext()) {
				vo.setUserId(c.getString(c.getColumnIndex("_id")));
				vo.setUsername(c.getString(c.getColumnIndex("username")));
				vo.setTelephone(c.getString(c.getColumnIndex("mobile")));
				vo.setEmail(c.getString(c.getColumnIndex("email")));
				vo.setLoginname(c.getString(c.getColumnIndex("loginname")));
				vo.setIdcardNo(c.getString(c.getColumnIndex("idcard_no")));
				vo.setMemberType(c.getString(c.getColumnIndex("member_type")));
				vo.setLevel(c.getString(c.getColumnIndex("member_level")));

				// The current level is set to 1 on every read and is not taken from any column.
				vo.setCurrentLevel(1);
				vo.setNickName(c.getString(c.getColumnIndex("nick_name")));
				vo.setGender(c.getString(c.getColumnIndex("gender")));
				vo.setAddress(c.getString(c.getColumnIndex("address")));

				vo.setAreaCode(c.getString(c.getColumnIndex("district")));
				vo.setAreaName(c.getString(c.getColumnIndex("district_name")));

				vo.setCityCode(c.getString(c.getColumnIndex("city")));
				vo.setCityName(c.getString(c.getColumnIndex("city_name")));

				vo.setCoupon(c.getString(c.getColumnIndex("balance_available")));
				// Points and ranking are read as ints, while every other field here is read as a
				// string.
				vo.setCurrentPoint(c.getInt(c
						.getColumnIndex("point_available")));
				vo.setCurrentRanking(c.getInt(c.getColumnIndex("ranking")));

				vo.setProvinceName(c.getString(c.getColumnIndex("province_name")));
				vo.setProvince(c.getString(c.getColumnIndex("province")));
				
				vo.setSessionId(c.getString(c.getColumnIndex("session_id")));
				
				vo.setHeadPortrait(c.getString(c.getColumnIndex("head_portrait")));

			}

			c.moveToFirst();
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			vo = null;
		}

		return vo;
	}

	/**
	 * 清空表数据
	 * 
	 * @return
	 */
	public boolean delete() {

		// True only if the delete statement ran without throwing. It removes every row, not just
		// one user.
		boolean flag = false;
		try {
			String delSQL = "delete from currentUser";
			dbHelper.ExecSQL(delSQL);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}

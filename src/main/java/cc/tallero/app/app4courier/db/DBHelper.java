package cc.tallero.app.app4courier.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 * One helper for the whole app; the db/biz classes read and write its tables through it.
 * getWritableDatabase() hands out the same open database as the calls below, so a transaction
 * begun on it covers them, and after closeDb() the next call opens it again.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "app4courier.db";
	private static final int DB_VERSION = 1;

	private static DBHelper instance;
	private final Context context;

	private DBHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		this.context = ctx;
	}

	/**
	 * One helper per application: a new Application (as each test run starts) gets its own.
	 */
	public static synchronized DBHelper getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 当前用户
		db.execSQL("create table currentUser(_id text primary key, username text, loginname text,"
				+ " mobile text, email text, idcard_no text, member_type text, member_level text,"
				+ " nick_name text, gender text, address text, district text, district_name text,"
				+ " city text, city_name text, province text, province_name text,"
				+ " balance_available text, point_available integer, ranking integer,"
				+ " session_id text, head_portrait text)");
		// 登录过的用户
		db.execSQL("create table loginUser(name text, password text)");
		// 意见反馈
		db.execSQL("create table feedback(create_time text, content text)");
		// 待发送的跨域投递
		db.execSQL("create table longdelivery(cost text, cus_name text, domain_id text,"
				+ " domain_name text, elapsed_time integer, freight_collect text, size text,"
				+ " telephone text, scan_code text, comp_id text, comp_name text)");
		// 消息
		db.execSQL("create table t_msg(_id integer primary key autoincrement, create_time text,"
				+ " content text, title text, type text, remark text)");
		// 网点用户: _id is the phone, which may stand in several domains
		db.execSQL("create table telUser(_id text, username text, domain_id text)");
		// 网点号码匹配位数
		db.execSQL("create table t_domain_match(_id text primary key, match_num integer)");
		// 首页图片
		db.execSQL("create table indexImage(record_id text, title text, img_id text,"
				+ " img_info text, digest text, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	public void ExecSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void closeDb() {
		close();
	}
}

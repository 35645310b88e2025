/*
 * Sends one request to the app server and passes the Response to a named method on a caller
 * object. doInBackground builds a Request from the current session id, a client version header,
 * and either the typed object map or the string map, plus any JSON array lists. It runs the
 * Request through a Communicator and turns each kind of failure into a Response with a local code
 * from 000 to 006. Unless the interface is the location upload, onPostExecute closes the progress
 * dialog, sends code 205 to the login screen, and otherwise invokes the callback by reflection and
 * toasts a non-zero result message. callAndReturn builds the request the same way, synchronously,
 * and returns the Response directly.
 */
package cc.tallero.app.app4courier.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cc.tallero.app.app4courier.Session;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.util.ToolUtil;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.app4courier.vo.UserVO;
import cc.tallero.app.client.Communicator;
import cc.tallero.app.client.DataPackageException;
import cc.tallero.app.client.Request;
import cc.tallero.app.client.Response;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;

public class CommonTask extends AsyncTask<Void, Void, Response> {
	private static final String TAG = CommonTask.class.getSimpleName();
	/**
	 * Target of the reflective callback; its class must have a public method named by callback
	 * that takes exactly one Response.
	 */
	private Object obj;
	private String callback;
	private String ifaceCode;
	/**
	 * String parameters, read by doInBackground only when objectMap is null.
	 */
	private Map<String, String> paramsMap;
	private Map<String, JSONArray> paramsListMap;
	/**
	 * Used for the progress dialog, the toasts, the Communicator and the version lookup; the 205
	 * redirect also casts it to Activity to finish it.
	 */
	private Context activity;
	protected AlertDialog mAlertDialog;
	/**
	 * Constructors without the flag leave it true; false suppresses the progress dialog and the
	 * result and exception toasts, but not the login-redirect toast.
	 */
	private boolean showDialog = true;
	/**
	 * Typed parameters; when non-null, doInBackground sends these and ignores paramsMap.
	 */
	private Map<String, Object> objectMap;

	/**
	 * @param activity
	 *            上下文
	 * @param obj
	 *            回调类
	 * @param callback
	 *            　回调方法名：必须带一个Response参数：示例:callBack(Response response)
	 * @param ifaceCode
	 *            服务器接口名
	 * @param paramsMap
	 *            字符串参数
	 */
	public CommonTask(Context activity, Object obj, String callback,
			String ifaceCode, Map<String, String> paramsMap) {
		this.activity = activity;
		this.obj = obj;
		this.callback = callback;
		this.ifaceCode = ifaceCode;
		this.paramsMap = paramsMap;
	}

	/**
	 * @param activity
	 *            上下文
	 * @param obj
	 *            回调类
	 * @param callback
	 *            　回调方法名：必须带一个Response参数：示例:callBack(Response response)
	 * @param ifaceCode
	 *            服务器接口名：<br>
	 *            --------------------示例------------------------<br>
	 *            appCusFacadeService.goToModifyPassWordView<br>
	 *            --------------------------------------
	 * @param objectMap
	 */
	public CommonTask(Context activity, Object obj, String callback,
			String ifaceCode, Map<String, Object> objectMap,
			String objectType, boolean showDialog) {
		this.activity = activity;
		this.obj = obj;
		this.callback = callback;
		this.ifaceCode = ifaceCode;
		this.objectMap = objectMap;
		this.showDialog = showDialog;
	}

	/**
	 * @param activity
	 *            上下文
	 * @param obj
	 *            回调类
	 * @param callback
	 *            　回调方法名：必须带一个Response参数：示例:callBack(Response response)
	 * @param ifaceCode
	 *            服务器接口名：<br>
	 *            --------------------示例------------------------<br>
	 *            appCusFacadeService.goToModifyPassWordView<br>
	 *            --------------------------------------
	 * @param objectMap
	 */
	public CommonTask(Context activity, Object obj, String callback,
			String ifaceCode, Map<String, Object> objectMap,
			String objectType) {
		// Leaves showDialog at its default true and paramsMap null, so only objectMap is sent.
		this.activity = activity;
		this.obj = obj;
		this.callback = callback;
		this.ifaceCode = ifaceCode;
		this.objectMap = objectMap;
	}

	public CommonTask(Context activity, Object obj, String callback,
			String ifaceCode, Map<String, String> paramsMap,
			Map<String, JSONArray> paramsListMap) {
		this.activity = activity;
		this.obj = obj;
		this.callback = callback;
		this.ifaceCode = ifaceCode;
		this.paramsMap = paramsMap;
		this.paramsListMap = paramsListMap;
	}

	// showDialog为true时显示加载对话框和错误提示，false时不显示
	public CommonTask(Context activity, Object obj, String callback,
			String ifaceCode, Map<String, String> paramsMap, boolean showDialog) {
		this.activity = activity;
		this.obj = obj;
		this.callback = callback;
		this.ifaceCode = ifaceCode;
		this.paramsMap = paramsMap;
		this.showDialog = showDialog;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is cancelable but has no cancel listener, so dismissing it with back does not
		// stop the request, and onPostExecute still runs.
		if (showDialog) {
			mAlertDialog = ProgressDialog.show(this.activity, null,
					"加载中......", true, true);
		}
	}

	@Override
	protected void onPostExecute(Response result) {
		super.onPostExecute(result);
		// mAlertDialog stays null when showDialog was false, hence the null check.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		// Location uploads skip every step below: no login redirect, no callback and no toasts,
		// only the dialog dismissal above.
		if (!ifaceCode.equals("appCusFacadeService.uploadLocation")) {
			// Fetched up front so the catch block can put it before an exception message.
			String err_info = GlobalInfo.getString("err_info");
			try {
				if (result != null && result.getResultCode() != null) {
					// Code 205 returns here, so the callback is never invoked for it, whether or
					// not the redirect happens.
					if (result.getResultCode().equals("205")) { // 存在session错误后跳转到登陆界面
						if (activity != null) {
							if (Session.isRunning) {
								// The flag stops several tasks that all receive 205 from each
								// opening a login screen; it is set right after the first one
								// starts.
								if (!Session.isLoginActivity) {
									Toast.makeText(activity,
											GlobalInfo.getString("nologin_info"),
											Toast.LENGTH_LONG).show();
									Intent intent = new Intent(activity,
											cc.tallero.app.app4courier.view.LoginActivity.class);
									activity.startActivity(intent);
									Session.isLoginActivity = true;

									((Activity) activity).finish(); // 跳到登录界面后，关闭当前界面。
								}
							}
						}

						return;
					}
				}

				if (callback != null) { // 回调
					// getMethod finds only public methods, inherited ones included, whose single
					// parameter is Response; if none exists, NoSuchMethodException lands in the
					// catch below.
					Method method = obj.getClass().getMethod(callback,
							new Class[] { Response.class });

					// The callback runs first and receives every non-205 result, local failure
					// codes included, so it must check the result code itself; the toast below is
					// extra.
					method.invoke(obj, result);
					if (result != null) {
						// Any code but "0" counts as failure, e.g. a local "005" built by
						// doInBackground shows its own message text.
						if (!result.getResultCode().equals("0")) {
							err_info = result.getResultMsg();
							if (showDialog) {
								Toast.makeText(this.activity, err_info,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} catch (Exception e) {
				// Reflection errors end up here, and so does anything the callback throws, wrapped
				// in InvocationTargetException.
				e.printStackTrace();
				if (showDialog) {
					Toast.makeText(this.activity, err_info + e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * CommonTask通用调用，异步改同步
	 * @param activity
	 *  Activity
	 * @param ifaceCode
	 */
	public static Response callAndReturn(Activity activity, String ifaceCode, Map<String, Object> objectMap,Map<String, JSONArray> paramsListMap) {
		// Runs on the calling thread and shows no dialog; unlike doInBackground it has no
		// paramsMap fallback and no longer read timeout, so a null objectMap simply sends no
		// simple parameters.
		Response response;

		try {
			Communicator com = new Communicator(activity);

			int port = GlobalInfo.getSysPort();
			String ip = GlobalInfo.getSysIp();
			com.connect(ip, port);
			Request req;
			UserVO userTemp = Session.getSession().getCurrUserVO();
			// The session id goes into the request only when a current user exists and has one;
			// otherwise the request is built without it.
			if (userTemp != null && userTemp.getSessionId() != null) {
				req = Request.build(ifaceCode, userTemp.getSessionId());
			} else {
				req = Request.build(ifaceCode);
			}
			String currVersion = cc.tallero.app.app4courier.util.ToolUtil
					.getVersionName(activity);
			// The version header is added only when a version name could be read.
			if (currVersion != null) {
				req.addHeader("client_version", currVersion);
			}
			if (objectMap != null) {
				for (String keyS : objectMap.keySet()) {
					Object value = objectMap.get(keyS);
					// Null values are sent as empty strings.
					if (value == null)
						value = "";
					// Double, Integer and Boolean values keep their type; anything else is sent as
					// text, e.g. a Long 12 becomes "12".
					if (value instanceof Double) {
						req.addParameter(keyS,
								Double.parseDouble(String.valueOf(value)));
					} else if (value instanceof Integer) {
						req.addParameter(keyS,
								Integer.parseInt(String.valueOf(value)));
					} else if (value instanceof Boolean) {
						req.addParameter(keyS, ((Boolean) value).booleanValue());
					} else
						req.addParameter(keyS, String.valueOf(value));
				}
			}
			if (paramsListMap != null) {
				for (String key : paramsListMap.keySet()) {
					JSONArray json = paramsListMap.get(key);
					req.addParameter(key, json);
				}
			}

			// Failures from connect or exec fall to the catches below; ConnectException,
			// ConnectTimeoutException and SocketTimeoutException are IOException subtypes, so they
			// must stay above the IOException clause, which takes any other I/O failure as 005.
			response = com.exec(req);
		} catch (ConnectException ex) {
			response = Response
			.build("000", "无法连接到服务器");
			Log.e(TAG, "", ex);
		} catch (ConnectTimeoutException ex) {
			response = Response
			.build("001", "连接服务器超时");
			Log.e(TAG, "", ex);
		} catch (IllegalArgumentException ex) {
			response = Response
			.build("002", "非法的服务器地址");
			Log.e(TAG, "", ex);
		} catch (DataPackageException ex) {
			response = Response
			.build("003", "非法的数据包");
			Log.e(TAG, "", ex);
		} catch (SocketTimeoutException ex) {
			// Same text as 001, but 004 marks a SocketTimeoutException rather than a
			// ConnectTimeoutException.
			response = Response
			.build("004", "连接服务器超时");
			Log.e(TAG, "", ex);
		} catch (IOException ex) {
			response = Response
			.build("005", "网络异常，请稍候重试。");
			Log.e(TAG, "", ex);
		} catch (Exception ex) {
			// Anything not caught above, including runtime exceptions other than
			// IllegalArgumentException, becomes 006.
			Log.e(TAG, "", ex);
			response = Response
			.build("006", "网络异常，请稍候重试。");
		}
		return response;
	}
	
	@Override
	protected Response doInBackground(Void... params) {
		// Builds the request the same way as callAndReturn, but adds a longer read timeout for one
		// interface and falls back to paramsMap.
		Response response;
		try {
			Communicator com = new Communicator(activity);

			int port = GlobalInfo.getSysPort();
			String ip = GlobalInfo.getSysIp();
			com.connect(ip, port);
			// Only this interface gets a read timeout of 30*1000 = 30000 ms; every other call
			// keeps the Communicator's default.
			if(ifaceCode.equals("appCusFacadeService.matchExpressCodeByTaobao")){
				com.setReadTimeout(30*1000);
			}
			Request req;
			UserVO userTemp = Session.getSession().getCurrUserVO();
			if (userTemp != null && userTemp.getSessionId() != null) {
				req = Request.build(ifaceCode, userTemp.getSessionId());
			} else {
				req = Request.build(ifaceCode);
			}
			String currVersion = cc.tallero.app.app4courier.util.ToolUtil.getVersionName(activity);
			if (currVersion != null) {
				req.addHeader("client_version", currVersion);
			}
			if (objectMap != null) {
				for (String keyS : objectMap.keySet()) {
					Object value = objectMap.get(keyS);
					if (value == null)
						value = "";
					if (value instanceof Double) {
						req.addParameter(keyS, Double.parseDouble(String.valueOf(value)));
					} else if (value instanceof Integer) {
						req.addParameter(keyS, Integer.parseInt(String.valueOf(value)));
					} else if (value instanceof Boolean) {
						req.addParameter(keyS, ((Boolean) value).booleanValue());
					} else
						req.addParameter(keyS, String.valueOf(value));
				}
			} else {
				// With objectMap null, paramsMap must be non-null; otherwise the
				// NullPointerException reaches the final catch and the caller receives code 006.
				for (String key : paramsMap.keySet()) {
					req.addParameter(key, paramsMap.get(key));
				}
			}
			// JSON array lists are added after whichever simple parameters were sent.
			if (paramsListMap != null) {
				for (String key : paramsListMap.keySet()) {
					JSONArray json = paramsListMap.get(key);
					req.addParameter(key, json);
				}
			}
			
			response = com.exec(req);
		} catch (ConnectException ex) {
			response = Response
			.build("000", "无法连接到服务器");
			Log.e(TAG, "", ex);
		} catch (ConnectTimeoutException ex) {
			response = Response
			.build("001", "连接服务器超时");
			Log.e(TAG, "", ex);
		} catch (IllegalArgumentException ex) {
			response = Response
			.build("002", "非法的服务器地址");
			Log.e(TAG, "", ex);
		} catch (DataPackageException ex) {
			response = Response
			.build("003", "非法的数据包");
			Log.e(TAG, "", ex);
		} catch (SocketTimeoutException ex) {
			response = Response
			.build("004", "连接服务器超时");
			Log.e(TAG, "", ex);
		} catch (IOException ex) {
			response = Response
			.build("005", "网络异常，请稍候重试。");
			Log.e(TAG, "", ex);
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			response = Response
			.build("006", "网络异常，请稍候重试。");
		}
		return response;
	}

}

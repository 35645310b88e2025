/*
 * Base Service that keeps each live instance in the static allService list between onCreate and
 * onDestroy, with two overridable stop flags that both default to true.
 */
package cc.tallero.app.app4courier.base;

import android.app.Service;

import java.util.LinkedList;
import java.util.List;

public abstract class BaseService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		allService.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		allService.remove(this);
	}

	public static List<BaseService> allService = new LinkedList<BaseService>();

	/**
	 * @return true 代表退出登录后service结束，false退出登录后继续执行
	 */
	public boolean isLogoutStop() {
		return true;
	}

	/**
	 * @return true 代表退出程序后service结束，false退出程序后继续执行
	 */
	public boolean isExitStop() {
		return true;
	}

}

/*
 * Downloads the name and mobile lists of the current user's often-used regions into TelUserDB, and
 * records for each region how many trailing digits of a mobile number are needed to tell its users
 * apart. onCreate calls getMyPoint, whose reply reaches callback. callback queues each region with
 * no local rows in id4pageNum at page 1. getData then requests one page of one region at a time,
 * and getDataBack stores each reply and calls getData again until the queue is empty and the
 * service stops itself. A failed reply or an exception stops the service and abandons the
 * remaining regions.
 */
package cc.tallero.app.app4courier.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.base.BaseService;
import cc.tallero.app.app4courier.db.biz.DomainMatchDB;
import cc.tallero.app.app4courier.db.biz.TelUserDB;
import cc.tallero.app.app4courier.util.GlobalInfo;
import cc.tallero.app.app4courier.view.LoginActivity;
import cc.tallero.app.client.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateDataService extends BaseService {

    private TelUserDB telUserDB;
    private String currentDomainId = null;
    /**
     * Queue of regions still to download, each mapped to the next page number to request; created
     * in getMyPoint.
     */
    private Map<String, Integer> id4pageNum;
    /**
     * Holds three flag keys, last4, last5 and last6, each 1 while that suffix length is still a
     * candidate, alongside a counter for every suffix seen in the current region.
     */
    private Map<String, Integer> matchMap;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        matchMap = new HashMap<>();
        // All three lengths start as candidates; the same reset is repeated each time a region
        // finishes.
        matchMap.put("last4", 1);
        matchMap.put("last5", 1);
        matchMap.put("last6", 1);
        getMyPoint();
    }

    public void callback(Response response) {
        try {
            // telUserDB is created here and reused by getDataBack, which is only reached after
            // this callback has run.
            telUserDB = new TelUserDB(this);
            if (response == null || !response.getResultCode().equals("0")) {
                stopSelf();
                return;
            }
            JSONArray jsonArray = response.getJSONArray("records");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String domainId = jsonArray.getJSONObject(i).getString("domain_id");
                    int dataFlag = telUserDB.countByDomainId(domainId);
                    // 若有数据，则暂不更新
                    if (dataFlag > 0) {
                        continue;
                    }
                    id4pageNum.put(domainId, 1);
                }
                getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    public void getDataBack(Response response) {
        try {
            if (response == null || !response.getResultCode().equals("0")) {
                stopSelf();
                return;
            }
            int pageNum = id4pageNum.get(currentDomainId);
            int pages = response.getInt("pages");
            // A reply with fewer pages than the requested page number, for example pages = 0 for a
            // region with no users, goes to the else branch and drops the region without writing a
            // match record.
            if (pageNum <= pages) {
                JSONArray jsonArray = response.getJSONArray("records");
                List<String[]> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    String mobile = obj.getString("mobile");
                    String[] ary = new String[]{obj.getString("name"), obj.getString("mobile"), currentDomainId};
                    // 只有当手机号大于等于7位时，才会去判断是否以后四位、5位或6位形式的手机号
                    if (mobile.length() >= 7) {
                        String last4 = mobile.substring(mobile.length() - 4, mobile.length());
                        String last5 = mobile.substring(mobile.length() - 5, mobile.length());
                        String last6 = mobile.substring(mobile.length() - 6, mobile.length());
                        // While a length is a candidate, each suffix of that length is counted;
                        // when one suffix is seen a sixth time (k becomes 6), the length is ruled
                        // out and counting stops. For example, six mobiles ending in 1234 turn
                        // last4 off. Counts carry across pages because the map is only reset when
                        // a region ends.
                        if (matchMap.get("last4") == 1) {
                            if (matchMap.containsKey(last4)) {
                                int k = matchMap.get(last4);
                                k++;
                                matchMap.put(last4, k);
                                if (k > 5) {
                                    matchMap.put("last4", 0);
                                }
                            } else {
                                matchMap.put(last4, 1);
                            }
                        }
                        if (matchMap.get("last5") == 1) {
                            if (matchMap.containsKey(last5)) {
                                int k = matchMap.get(last5);
                                k++;
                                matchMap.put(last5, k);
                                if (k > 5) {
                                    matchMap.put("last5", 0);
                                }
                            } else {
                                matchMap.put(last5, 1);
                            }
                        }
                        if (matchMap.get("last6") == 1) {
                            if (matchMap.containsKey(last6)) {
                                int k = matchMap.get(last6);
                                k++;
                                matchMap.put(last6, k);
                                if (k > 5) {
                                    matchMap.put("last6", 0);
                                }
                            } else {
                                matchMap.put(last6, 1);
                            }
                        }
                    }
                    list.add(ary);
                }
                telUserDB.insertSQL(list);
                // With pages = 3, finishing page 3 makes pageNum 4, so the region is finalised
                // instead of another page being requested.
                if (++pageNum <= pages) {
                    id4pageNum.put(currentDomainId, pageNum);
                } else {
                    // Picks the shortest suffix length that is still a candidate, falling back to
                    // 11 when all three were ruled out.
                    int matchNum;
                    if (matchMap.get("last4") == 1) {
                        matchNum = 4;
                    } else if (matchMap.get("last5") == 1) {
                        matchNum = 5;
                    } else if (matchMap.get("last6") == 1) {
                        matchNum = 6;
                    } else {
                        matchNum = 11;
                    }
                    DomainMatchDB dmDB = new DomainMatchDB(this);
                    dmDB.insertSQL(currentDomainId, matchNum);
                    id4pageNum.remove(currentDomainId);

                    matchMap.clear();
                    matchMap.put("last4", 1);
                    matchMap.put("last5", 1);
                    matchMap.put("last6", 1);
                }
            } else {
                id4pageNum.remove(currentDomainId);

                matchMap.clear();
                matchMap.put("last4", 1);
                matchMap.put("last5", 1);
                matchMap.put("last6", 1);
            }
            // Runs on both branches, so the next page or the next queued region is requested, or
            // the service stops once the queue is empty.
            getData();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void getData() {
        if (id4pageNum.size() > 0) {
            Map<String, Object> objectMap;
            Set<String> id4pageNumSet = id4pageNum.keySet();
            // One region at a time, up to 1000 records a page: getDataBack files the reply under
            // currentDomainId and asks for the next page or region.
            for (String domainId : id4pageNumSet) {
                objectMap = new HashMap<>();
                objectMap.put("domain_id", domainId);
                currentDomainId = domainId;
                objectMap.put("page_num", id4pageNum.get(domainId));
                objectMap.put("page_size", 1000);

                // The reply handler is passed by name as a string, so renaming getDataBack
                // requires changing this argument too; the same holds for callback in getMyPoint.
                new CommonTask(this, this, "getDataBack", "appBaseFacaeService.queryDomainUserInfo", objectMap, null, false).execute();
                break;

            }
        } else {
            stopSelf();
        }
    }

    private void getMyPoint() {
        String userId = GlobalInfo.getStringSharedPre(LoginActivity.USER_ID, null);
        // Without a stored user id no request is made and id4pageNum stays null.
        if (userId != null) {
            id4pageNum = new HashMap<>();

            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("user_id", userId);
            new CommonTask(this, this, "callback", "appCusOftenUseRegionFacadeService.qryOftenUseRegion", paramsMap, false).execute();
        }
    }

    public static void actionStart(Context ctx) {
        if (!serviceIsRunning(ctx)) {
            Intent i = new Intent(ctx, UpdateDataService.class);
            ctx.startService(i);
        }
    }

    public static void actionStop(Context ctx) {
        if (serviceIsRunning(ctx)) {
            Intent i = new Intent(ctx, UpdateDataService.class);
            ctx.stopService(i);
        }
    }

    /**
     * Same class-name lookup as in the location service; the literal must track this class's
     * package and name.
     */
    private static boolean serviceIsRunning(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);// 活动管理器
        List<ActivityManager.RunningServiceInfo> mServiceList = am.getRunningServices(Integer.MAX_VALUE);
        String updateDataService = "cc.tallero.app.app4courier.service.UpdateDataService";
        boolean isRunning = false;
        for (int i = 0; i < mServiceList.size(); i++) {
            if (updateDataService.equals(mServiceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
}

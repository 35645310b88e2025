/*
 * Holds in-memory sample data for a courier app and serves it from one lazily created instance. On
 * first call, getInstance builds the object and runs the init methods in a fixed order. Those
 * methods fill lists of lockers, failed-SMS items, yesterday's parcels, overdue parcels, pending
 * pickups, history and deliveries, mostly with timestamps relative to the current clock. The
 * getters return the live lists, so additions, the in-place replacements done by refreshArk and
 * refreshMsgFail, and setTimeoutList are seen by every later caller. Helper methods turn a
 * timestamp into elapsed minutes and map bank or express-company names to icon names or drawable
 * ids.
 */
package cc.tallero.app.app4courier.demo;

import android.annotation.SuppressLint;

import cc.tallero.app.app4courier.R;
import cc.tallero.app.app4courier.vo.ArkVO;
import cc.tallero.app.app4courier.vo.ExpHisVO;
import cc.tallero.app.app4courier.vo.LongDeliveryResultVO;
import cc.tallero.app.app4courier.vo.LongDeliveryVO;
import cc.tallero.app.app4courier.vo.MsgFailVO;
import cc.tallero.app.app4courier.vo.MyDeliveryVO;
import cc.tallero.app.app4courier.vo.TimeOutVO;
import cc.tallero.app.app4courier.vo.ToBeGetVO;
import cc.tallero.app.app4courier.vo.YesterdayVO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation silences Android lint's warning about SimpleDateFormat built without an explicit
 * Locale. Every formatter below uses the pattern yyyy-MM-dd HH:mm:ss in the device's default
 * locale.
 */
@SuppressLint("SimpleDateFormat")
public class DemoData {

    /**
     * Each map is one booking with the keys name, address, big, middle, small and time.
     * initArkList seeds one entry and addMyPre appends more.
     */
    private List<Map<String, Object>> mypreList = new ArrayList<Map<String, Object>>();
    private List<ArkVO> arkList = new ArrayList<ArkVO>();
    /**
     * No init method seeds this list, so it holds only what callers pass to addLdVO.
     */
    private List<LongDeliveryVO> ldList = new ArrayList<LongDeliveryVO>();
    private List<MsgFailVO> msgFailList = new ArrayList<MsgFailVO>();
    private List<YesterdayVO> yesterdayList = new ArrayList<YesterdayVO>();
    private List<TimeOutVO> timeoutList = new ArrayList<TimeOutVO>();
    private List<ToBeGetVO> toBeGetList = new ArrayList<ToBeGetVO>();
    /**
     * Nothing in this class adds to this list, so it stays empty unless a caller fills the list
     * returned by getHaveGetList.
     */
    private List<ToBeGetVO> haveGetList = new ArrayList<ToBeGetVO>();
    private List<ExpHisVO> expTodayHisList = new ArrayList<ExpHisVO>();
    private List<ExpHisVO> expMonthHisList = new ArrayList<ExpHisVO>();
    private List<ExpHisVO> expMonthsHisList = new ArrayList<ExpHisVO>();
    private List<MyDeliveryVO> deliveryList = new ArrayList<MyDeliveryVO>();
    /**
     * Like phone2User below, this is never filled here, so it starts empty and holds only what
     * callers put into the returned reference.
     */
    private List<LongDeliveryResultVO> ldReusltList = new ArrayList<LongDeliveryResultVO>();
    /**
     * Returns the map itself rather than a copy, so callers' puts change the shared instance.
     */
    public Map<String, String> getPhone2User() {
		return phone2User;
	}

	private Map<String, String> phone2User = new HashMap<String, String>();
	

    public List<LongDeliveryResultVO> getLdReusltList() {
    		return ldReusltList;
    	}
    
    private DemoData() {

    }

    /**
     * Stays null until the first getInstance call; after that, every call returns this one object.
     */
    private static DemoData demoData;

    public static DemoData getInstance() {
        if (demoData == null) {
            // The field is assigned before the init calls because initArkList calls getInstance
            // itself. With demoData already set, that inner call returns this same object instead
            // of creating a second instance and recursing.
            demoData = new DemoData();
            demoData.initArkList();
            demoData.initMsgFailList();
            demoData.initYesterday();
            demoData.initTimeOut();
            demoData.initToBeGet();
            demoData.initExpHis();
            demoData.initDelivery();
        }
        return demoData;
    }

    /**
     * 取件信息
     * @return
     */
    public List<MyDeliveryVO> getDeliveryList() {
        return deliveryList;
    }
    /**
     * 取今日及五天前的历史记录
     * @return
     */
    public List<ExpHisVO> getExpMonthHisList() {
        // Four entries dated now, followed by two dated five days ago, six in total.
        return expMonthHisList;
    }
    /**
     * 取全部历史记录
     * @return
     */
    public List<ExpHisVO> getExpMonthsHisList() {
        // The six entries of expMonthHisList followed by two dated thirty days ago, eight in
        // total.
        return expMonthsHisList;
    }
    /**
     * 取已取单
     * @return
     */
    public List<ToBeGetVO> getHaveGetList() {
        return haveGetList;
    }

    /**
     * 取今日历史记录
     * @return
     */
    public List<ExpHisVO> getExpTodayHisList() {
        // Four entries, all stamped with the time initExpHis ran.
        return expTodayHisList;
    }

    /**
     * 取待取单
     * @return
     */
    public List<ToBeGetVO> getToBeGetList() {
        return toBeGetList;
    }

    /**
     * 获取滞留超时的包裹
     * @return
     */
    public List<TimeOutVO> getTimeoutList() {
        return timeoutList;
    }
    /**
     * 设置滞超时包裹
     * @param timeoutList
     */
    public void setTimeoutList(List<TimeOutVO> timeoutList) {
        // Stores the caller's list by reference with no copy, so later getTimeoutList calls return
        // that same list.
        this.timeoutList = timeoutList;
    }
    /**
     * 获取昨日未取件信息
     * @return
     */
    public List<YesterdayVO> getYesterdayList() {
        return yesterdayList;
    }
    /**
     * 获取短信反馈失败的验证吗
     * @return
     */
    public List<MsgFailVO> getMsgFailList() {
        return msgFailList;
    }

    /**
     * 添加我的预约
     * @param map
     */
    public void addMyPre(Map<String, Object> map) {
        mypreList.add(map);
    }

    /**
     * 添加远程预约信息
     *
     * @param vo
     */
    public void addLdVO(LongDeliveryVO vo) {
        ldList.add(vo);
    }

    /**
     * 获取我的远程预约信息
     *
     * @return
     */
    public List<Map<String, Object>> getMypreList() {
        return mypreList;
    }

    /**
     * 获取其他预约信息
     *
     * @return
     */
    public List<LongDeliveryVO> getLdList() {
        return ldList;
    }

    /**
     * 获取所有快递柜信息
     *
     * @return
     */
    public List<ArkVO> getArkList() {
        return arkList;
    }

    /**
     * 时间剩余计算
     *
     * @param time 预约时间
     * @return
     */
    public String getTimeLeft(String time) {
        // Stays null if parsing throws, so callers must handle a null result.
        String resultStr = null;
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // 预定时间
            Date ldDate = df.parse(time);
            Date now = new Date();
            // 现在时间 - 预定时间  =   已过去时间(s)
            long l = (now.getTime() - ldDate.getTime()) / 1000;
            // A time still in the future also yields the expired text "已过期", the same result as
            // one more than an hour old.
            if (now.getTime() < ldDate.getTime()) {
                resultStr = "已过期";
            } else {
                // Splits the elapsed seconds into whole days, then hours and minutes of the
                // remainder. For example, 3000 s gives day 0, hour 0, minute 50.
                long day = l / (24 * 60 * 60);
                long hour = (l % (24 * 60 * 60)) / (60 * 60);
                long minute = (l % (60 * 60)) / 60;
                // Only elapsed times under one hour reach the else branch, so the result is a
                // minute count from 0 to 59. For example, 5400 s gives hour 1 and therefore
                // expired, while 3000 s gives "50".
                if (day > 0 || hour > 0) {
                    resultStr = "已过期";
                } else {
                    resultStr = String.valueOf(minute);
                }
            }
        } catch (Exception e) {
            // The exception is only printed, so an unparseable time string returns null.
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 刷新柜子
     */
    public void refreshArk(ArkVO vo) {
        // Linear search by id. Only the first match is replaced, and an id with no match leaves
        // the list unchanged.
        for (int i = 0; i < arkList.size(); i++) {
            ArkVO arkVO = arkList.get(i);
            if (arkVO.getId().equals(vo.getId())) {
                // Removing and then inserting at the same index keeps the replaced item in its
                // original position.
                arkList.remove(i);
                arkList.add(i, vo);
                break;
            }
        }
    }

    /**
     * 刷新短信反馈列表
     * @param vo
     */
    public void refreshMsgFail(MsgFailVO vo) {
        // Same id-based in-place replacement as refreshArk, applied to the failed-SMS list seeded
        // with ids 1 to 4.
        for (int i = 0; i < msgFailList.size(); i++) {
            MsgFailVO msgFailVO = msgFailList.get(i);
            if (msgFailVO.getId().equals(vo.getId())) {
                msgFailList.remove(i);
                msgFailList.add(i, vo);
                break;
            }
        }
    }

    /**
     * 历史记录存放
     */
    private void initExpHis() {
        // One formatter and a single now string give all four today entries an identical
        // timestamp.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = df.format(new Date());
        //今日
        expTodayHisList.add(createExpHis("1",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿1",
                nowTime));
        expTodayHisList.add(createExpHis("2",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿2",
                nowTime));
        expTodayHisList.add(createExpHis("3",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟3",
                nowTime));
        expTodayHisList.add(createExpHis("4",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿4",
                nowTime));
        //五天前
        expMonthHisList.addAll(expTodayHisList);
        // addAll copies the element references, so the four today objects are shared with
        // expMonthHisList and a change to one shows in both lists. 5 * 24 * 3600 * 1000 =
        // 432,000,000 ms, which fits in an int.
        Date fiveDaysAgoDate = new Date((new Date()).getTime() - 5 * 24 * 3600 * 1000);
        String fiveDaysAgoTime = df.format(fiveDaysAgoDate);
        expMonthHisList.add(createExpHis("5",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟5",
                fiveDaysAgoTime));
        expMonthHisList.add(createExpHis("6",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿6",
                fiveDaysAgoTime));

        //三十天前
        expMonthsHisList.addAll(expMonthHisList);
        // 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE. The 30L literal makes the
        // product long so it cannot wrap negative. The addAll before it again shares the same
        // objects with expMonthsHisList.
        Date thirtyDaysAgoDate = new Date((new Date()).getTime() - 30L * 24 * 3600 * 1000);
        String thirtyDaysAgoTime = df.format(thirtyDaysAgoDate);
        expMonthsHisList.add(createExpHis("7",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟7",
                thirtyDaysAgoTime));
        expMonthsHisList.add(createExpHis("8",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿8",
                thirtyDaysAgoTime));
    }

    /**
     * Builds eight deliveries whose type follows their age: 0 for now, 1 for five days ago and 2
     * for thirty days ago. All share a price of 40.00 and the counts 5, 2 and 1.
     */
    private void initDelivery() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = df.format(new Date());
        //今日
        deliveryList.add(createDelivery(0,
                "1",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿1",
                nowTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        deliveryList.add(createDelivery(0,
                "2",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿2",
                nowTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        deliveryList.add(createDelivery(0,
                "3",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟3",
                nowTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        deliveryList.add(createDelivery(0,
                "4",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿4",
                nowTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        //五天前
        Date fiveDaysAgoDate = new Date((new Date()).getTime() - 5 * 24 * 3600 * 1000);
        // The five-day offset of 432,000,000 ms fits in an int, so no long literal is needed here.
        String fiveDaysAgoTime = df.format(fiveDaysAgoDate);
        deliveryList.add(createDelivery(1,
                "5",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟5",
                fiveDaysAgoTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        deliveryList.add(createDelivery(1,
                "6",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿6",
                fiveDaysAgoTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));

        //三十天前
        Date thirtyDaysAgoDate = new Date((new Date()).getTime() - 30L * 24 * 3600 * 1000);
        // Uses 30L for the same overflow reason as in initExpHis.
        String thirtyDaysAgoTime = df.format(thirtyDaysAgoDate);
        deliveryList.add(createDelivery(2,
                "7",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟7",
                thirtyDaysAgoTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
        deliveryList.add(createDelivery(2,
                "8",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿8",
                thirtyDaysAgoTime, "华南科技园","广州市深圳华南科技园B座",40.00,5,2,1));
    }

    /**
     * Copies each argument into the matching setter with no checks, so values reach the object
     * exactly as passed.
     */
    private MyDeliveryVO createDelivery(int type,String id, String telephone, String address, String linkMan,
                                   String time, String point, String pointAddress,double totalPrice,int bigNum,
                                              int middleNum,int smallNum) {
        MyDeliveryVO myDeliveryVO = new MyDeliveryVO();
        myDeliveryVO.setType(type);
        myDeliveryVO.setId(id);
        myDeliveryVO.setTelephone(telephone);
        myDeliveryVO.setAddress(address);
        myDeliveryVO.setLinkMan(linkMan);
        myDeliveryVO.setTime(time);
        myDeliveryVO.setPoint(point);
        myDeliveryVO.setPointAddress(pointAddress);
        myDeliveryVO.setTotalPrice(totalPrice);
        myDeliveryVO.setBigNum(bigNum);
        myDeliveryVO.setMiddleNum(middleNum);
        myDeliveryVO.setSmallNum(smallNum);
        return myDeliveryVO;
    }

    /**
     * Builds a history record from the five fields, each copied straight into its setter.
     */
    private ExpHisVO createExpHis(String id, String telephone, String address, String linkMan, String time) {
        ExpHisVO expHisVO = new ExpHisVO();
        expHisVO.setId(id);
        expHisVO.setTelephone(telephone);
        expHisVO.setAddress(address);
        expHisVO.setLinkMan(linkMan);
        expHisVO.setTime(time);
        return expHisVO;
    }

    /**
     * 柜子存放
     */
    private void initArkList() {
        // 初始化我的预约
        Map<String, Object> map = new HashMap<String, Object>();
        // Seeds one booking whose big, middle and small values are all 2.
        map.put("name", "华商学院");
        map.put("address", "广州市增城增城荔城街华商路1号");
        map.put("big", 2);
        map.put("middle", 2);
        map.put("small", 2);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fifty minutes before now, that is 3,000,000 ms. Passed to getTimeLeft, this time gives
        // "50", because elapsed time under an hour is returned as minutes.
        Date date = new Date((new Date()).getTime() - 50 * 60 * 1000);
        String time = df.format(date);
        map.put("time", time);
        // This call re-enters getInstance during construction. It works only because getInstance
        // has already assigned demoData.
        DemoData.getInstance().addMyPre(map);

        // The three lockers differ only in id, address and used counts. Capacities are fixed in
        // createArkVO, so locker "1" uses 13 of 40 big, 10 of 30 middle and 8 of 30 small.
        this.arkList.add(createArkVO("1", "广州市增城增城荔城街华商路1号", "华商学院", 13, 10, 8));
        this.arkList.add(createArkVO("2", "广州市增城增城荔城街华商路2号", "华商学院", 5, 6, 12));
        this.arkList.add(createArkVO("3", "广州市增城增城荔城街华商路3号", "华商学院", 20, 16, 4));
    }

    /**
     * 昨天信息
     */
    private void initYesterday() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day back is 86,400,000 ms, which fits in an int. Both yesterday entries share this
        // timestamp.
        Date yesterDate = new Date((new Date()).getTime() - 24 * 3600 * 1000);
        String time = df.format(yesterDate);
        this.yesterdayList.add(createYesterday("7",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿",
                time));
        this.yesterdayList.add(createYesterday("8",
                "13800001111",
                "广州市深圳华南科技园B座",
                "艾瑟顿",
                time));
    }

    /**
     * 待取单信息存放
     */
    private void initToBeGet() {
        // Unlike the other init methods, these use fixed literal timestamps rather than times
        // computed from the current clock.
        this.toBeGetList.add(createToBeGet("1", "深圳大学", "南山区南海大道3688号深圳大学", "2014-11-11 16:43:12"));
        this.toBeGetList.add(createToBeGet("2", "深圳大学", "南山区南海大道3688号深圳大学", "2014-11-11 13:55:45"));
        this.toBeGetList.add(createToBeGet("3", "深圳大学", "南山区南海大道3688号深圳大学", "2014-11-11 09:09:23"));
    }

    /**
     * 滞留超时信息存放
     */
    private void initTimeOut() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Three days back is 259,200,000 ms, still within int range. A single overdue item is
        // stored.
        Date threeDaysAgoDate = new Date((new Date()).getTime() - 3 * 24 * 3600 * 1000);
        String time = df.format(threeDaysAgoDate);
        TimeOutVO timeOutVO = new TimeOutVO();
        timeOutVO.setId("10");
        timeOutVO.setAddress("广州市深圳华南科技园B座");
        timeOutVO.setLinkMan("呱呱呱");
        timeOutVO.setTelephone("13800001111");
        timeOutVO.setTime(time);
        this.timeoutList.add(timeOutVO);
    }

    /**
     * 短信反馈失败列表
     */
    private void initMsgFailList() {
        // All four entries share one fixed literal timestamp and differ only by id, which
        // refreshMsgFail matches on.
        this.msgFailList.add(createMsgFail("1",
                "13800001111",
                "广州市增城增城荔城街华商路1号",
                "艾瑟顿",
                "2014-11-11 10:10:00"));
        this.msgFailList.add(createMsgFail("2",
                "13800001111",
                "广州市增城增城荔城街华商路1号",
                "艾瑟顿",
                "2014-11-11 10:10:00"));
        this.msgFailList.add(createMsgFail("3",
                "13800001111",
                "广州市增城增城荔城街华商路1号",
                "艾瑟顿",
                "2014-11-11 10:10:00"));
        this.msgFailList.add(createMsgFail("4",
                "13800001111",
                "广州市增城增城荔城街华商路1号",
                "艾瑟顿",
                "2014-11-11 10:10:00"));
    }

    /**
     * 创建待取单
     *
     * @param id
     * @param point
     * @param address
     * @param time
     * @return
     */
    private ToBeGetVO createToBeGet(String id, String point, String address, String time) {
        // Copies the four fields into a new pending-pickup object. The caller supplies the time as
        // a preformatted string.
        ToBeGetVO beGetVO = new ToBeGetVO();
        beGetVO.setId(id);
        beGetVO.setPoint(point);
        beGetVO.setAddress(address);
        beGetVO.setTime(time);
        return beGetVO;
    }

    /**
     * 创建昨日的
     *
     * @param id
     * @param telephone
     * @param address
     * @param linkMan
     * @param time
     * @return
     */
    private YesterdayVO createYesterday(String id, String telephone, String address, String linkMan, String time) {
        // Same field-by-field construction as createMsgFail, but producing a YesterdayVO.
        YesterdayVO yesterdayVO = new YesterdayVO();
        yesterdayVO.setId(id);
        yesterdayVO.setTelephone(telephone);
        yesterdayVO.setAddress(address);
        yesterdayVO.setLinkMan(linkMan);
        yesterdayVO.setTime(time);
        return yesterdayVO;
    }

    /**
     * 创建短信反馈失败列表
     *
     * @param id
     * @param telephone
     * @param address
     * @param linkMan
     * @param time
     * @return
     */
    private MsgFailVO createMsgFail(String id, String telephone, String address, String linkMan, String time) {
        MsgFailVO failVO = new MsgFailVO();
        failVO.setId(id);
        failVO.setTelephone(telephone);
        failVO.setAddress(address);
        failVO.setLinkMan(linkMan);
        failVO.setTime(time);
        return failVO;
    }

    /**
     * 创建使用信息
     *
     * @param id
     * @param address
     * @param name
     * @param bigUsed
     * @param middleUsed
     * @param smallUsed
     * @return
     */
    private ArkVO createArkVO(String id, String address, String name, int bigUsed, int middleUsed, int smallUsed) {
        // Only id, address, name and the used counts vary. Every locker gets the same totals:
        // teamTotal 20, big 40, middle 30 and small 30.
        ArkVO arkVO = new ArkVO();
        arkVO.setId(id);
        arkVO.setAddress(address);
        arkVO.setName(name);
        arkVO.setTeamTotal(20);
        arkVO.setBig(40);
        arkVO.setBigUsed(bigUsed);
        arkVO.setMiddle(30);
        arkVO.setMiddleUsed(middleUsed);
        arkVO.setSmall(30);
        arkVO.setSmallUsed(smallUsed);
        return arkVO;
    }

    /**
     * 获取银行按图标
     *
     * @param bankName
     * @return
     */
    public String getIcon(String bankName) {
        // Checks substrings in chain order and returns the first match's icon name as a string,
        // not a resource id. Any name with no match falls back to the same value as the first
        // branch. A null bankName throws NullPointerException from indexOf.
        return (bankName.indexOf("中国工商银行") > -1) ? "com_tenpay_android_b20002_s" :
                (bankName.indexOf("农业银行") > -1) ? "com_tenpay_android_b20007_s" :
                        (bankName.indexOf("建设银行") > -1) ? "com_tenpay_android_b20001_s" :
                                (bankName.indexOf("邮政储蓄") > -1) ? "com_tenpay_android_b20003_s" :
                                        (bankName.indexOf("中国银行") > -1) ? "com_tenpay_android_b20009_s" :
                                                (bankName.indexOf("招商银行") > -1) ? "com_tenpay_android_b20004_s" :
                                                        (bankName.indexOf("交通银行") > -1) ? "com_tenpay_android_b20025_s" :
                                                                (bankName.indexOf("光大银行") > -1) ? "com_tenpay_android_b20005_s" :
                                                                        (bankName.indexOf("民生银行") > -1) ? "com_tenpay_android_b20030_s" :
                                                                                (bankName.indexOf("兴业银行") > -1) ? "com_tenpay_android_b20028_s" :
                                                                                        (bankName.indexOf("中信银行") > -1) ? "com_tenpay_android_b20021_s" :
                                                                                                (bankName.indexOf("浦发银行") > -1) ? "com_tenpay_android_b20031_s" :
                                                                                                        (bankName.indexOf("广发银行") > -1) ? "com_tenpay_android_b20020_s" :
                                                                                                                (bankName.indexOf("平安银行") > -1) ? "pablank" :
                                                                                                                        "com_tenpay_android_b20002_s";

    }

    /**
     * 获取快递图片
     * @param companyName
     * @return
     */
    public int getCompRes(String companyName) {
        // -1 is returned when no branch matches, so callers must check for it before using the
        // result as a drawable id.
        int resId = -1;
        // The first substring found in chain order wins. A null companyName throws
        // NullPointerException.
        if (companyName.indexOf("德邦") > -1) {
            resId = R.drawable.debangwuliu;
        } else if (companyName.indexOf("圆通") > -1) {
            resId = R.drawable.yuantong;
        } else if (companyName.indexOf("申通") > -1) {
            resId = R.drawable.shentong;
        } else if (companyName.indexOf("顺丰") > -1) {
            resId = R.drawable.shunfeng;
        } else if (companyName.indexOf("韵达") > -1) {
            resId = R.drawable.yunda;
        } else if (companyName.indexOf("中通") > -1) {
            resId = R.drawable.zhongtong;
        } else if (companyName.indexOf("汇通") > -1) {
            resId = R.drawable.huitongkuaidi;
        } else if (companyName.indexOf("邮政") > -1) {
            // This branch comes before the EMS check, so a name containing both gets this
            // drawable.
            resId = R.drawable.youzhengguonei;
        } else if (companyName.toUpperCase().indexOf("EMS") > -1) {
            // Only this branch upper-cases the name first, so "ems" and "Ems" match as well. The
            // other checks are exact substring matches.
            resId = R.drawable.ems;
        }
        return resId;
    }
}

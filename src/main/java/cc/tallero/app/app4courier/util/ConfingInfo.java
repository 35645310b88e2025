/*
 * Groups fixed values as public static final constants, namespaced by nested static classes that
 * only hold constants: a terminal type, a page size, payment and point-type tags, a large set of
 * dotted remote call names, query-type tags and sub-status tags. Neither the outer class nor the
 * nested classes have any behaviour or state. The outer class cannot be instantiated. Each field
 * is a compile-time constant, so Java copies its value into any class that reads it; after
 * changing a value, recompile those classes too or they keep the old one.
 */
package cc.tallero.app.app4courier.util;

public class ConfingInfo {

	/**
	 * The only constructor is private, so no instance can be created and the class serves as a
	 * namespace for its constants.
	 */
	private ConfingInfo(){};

	public static final String TERMINAL_TYPE = "App4Courier.android";
	/**
	 * Plain int constant with no logic attached here; because it is inlined at compile time,
	 * changing it affects only classes recompiled against the new value.
	 */
	public static final int PAGE_SIZE = 15;

	/**
	 * Payment tags are upper-case literals, unlike the lower-case tags in the other nested
	 * classes; String.equals is case-sensitive, so a value must match exactly.
	 */
	public static final class PAY_TYPE{
		public static final String BALANCE_TAG = "BALANCE";
		public static final String ALIPAY_TAG = "ALIPAY";
		public static final String WEIPAY_TAG = "WEIPAY";
		public static final String UNIONPAY_TAG= "UNIONPAY";
		public static final String THIRD_TAG = "THIRD";
	}

	/**
	 * Point-type tags are short lower-case literals; each is distinct, so any one of them can be
	 * told apart from the others with a plain equality test.
	 */
	public static final class POINT_TYPE{
		public static final String MY_POINT_TAG = "my_point";
		public static final String HELP_COLLECTION_TAG = "help";
		public static final String PRE_TAG= "pre";
		public static final String LONG_TAG= "long";
	}

	/**
	 * Each value here has the form prefix, dot, member name, and each is kept exactly as written,
	 * spelling included. Several constants share a member name under different prefixes and are
	 * therefore different strings. The section banners and short comments only group the constants
	 * and change nothing.
	 */
	public static final class IFACECODES{
		/************************** 会员 ******************************/
		public static final String REGI_SMS_TAG = "appSmsValidateCodeFacadeService.sendRegisterSmsValidateCode";
		/**
		 * Writing "final static" instead of "static final" has the same meaning in Java; both
		 * orders are used throughout this class.
		 */
		public final static String COMPLETE_MOBILE_TAOBAO = "appCusFacadeService.saveCompletedMobileByTaobao";
		public final static String CHECK_MOBILE_IS_REGISTERED_TAG = "appCusFacadeService.checkMobileIsRegistered";
		// 手机号码注册
		public final static String REGISTER_TAG = "appCusFacadeService.registerCourier";
		public final static String CHECK_CARD_NO_IS_REGISTERED_TAG = "terminalCusFacadeService.checkIdcardNoIsRegistered";
		// 忘记密码
		public static final String FORGETPWD_SMS_TAG = "appSmsValidateCodeFacadeService.sendForgetPwdSmsValidateCode";
		public static final String FORGETPWD_TAG = "appCusFacadeService.forgetpwd";
		// 获取用户详细资料
		public static final String QUERY_USER_INFO = "appBaseFacaeService.queryDomainUserInfo";

		public final static String LOGIN_TAG = "appCusFacadeService.login";
		public final static String LOGOUT_TAG = "appCusFacadeService.logout";
		public final static String SEND_VALIDATECODE_TAG = "appSmsValidateCodeFacadeService.sendSmsValidateCode";

		//修改个人资料
		public final static String MODPERSON_TAG = "appCusFacadeService.modPersonalInfo";

		// 收益
		public final static String ACCOUNT_WITH_DRAW = "appCusFacadeService.accountWithdraw";
		/**
		 * The same literal also appears as the second entry of GET_COUNT_TAG, and the two are
		 * separate literals, so editing one leaves the other unchanged.
		 */
		public final static String QUERY_BALANCE = "appCusFacadeService.qryAccountBalance";
		public final static String QUERY_RECHARGE_INFO = "appCusFacadeService.queryReChargeInfo";
		public final static String QUERY_ACCOUNT_INCOME_RECS = "appCusFacadeService.qryAccountIncomeRecords";
		// 计数
		public final static String COUNT_STATISTICS = "appCourierSendBizFacadeService.countMyThisMouthStatistics";

		/************************** 银行卡 ******************************/
		public final static String BANK_CARD_INFO_RECS = "appCusFacadeService.getBankCardInfo";
		public final static String BINDING_BANK_CARD = "appCusFacadeService.bindingBankCard";
		public final static String DEL_BANK_CARD = "appCusFacadeService.delBankCard";

		/************************充值*******************************/
		public final static  String RECHARGE_TAG = "appCusFacadeService.recharge";
		public final static String QRY_PAY_ORDER = "appPaymentFacadeService.qryCusPayOrder";

		public final static String CANCEL_PAY_ORDER = "appPaymentFacadeService.cancelCusPayOrder";

		public final static String PAY_ORDER = "appPaymentFacadeService.confirmCusPayOrder";

		//base
		public final static String FEEDBACK = "appBaseFacaeService.feedback";



		public final static String GET_VERSION_INFO = "appBaseFacaeService.getVersionInfo";

		public final static String DOWN_LOAD_IMG = "appBaseFacaeService.dowanloadImg";
		public final static String UPLOAD_IMG = "appCusFacadeService.setUserHeadPortrait";

		// get point
		public static final String ALL_POINT = "appDomainFacadeService.qryDomain";
		public static final String MY_POINT = "appCusOftenUseRegionFacadeService.qryOftenUseRegion";
		public static final String ADD_MY_POINT = "appCusOftenUseRegionFacadeService.addOftenUseRegion";
		public static final String DEL_MY_POINT = "appCusOftenUseRegionFacadeService.removeOftenUseRegion";
		/**
		 * This differs from QUERY_LEFT_BOX_NUM only by "My" in the member name, so the two
		 * constants cannot be used in place of each other.
		 */
		public static final String MY_POINT2PRE = "appCourierBizFacadeService.queryFreeMouthByMyDomain";

		public static final String UPDATE_TELEPHONE = "appCourierBizFacadeService.updateFastgoodReceiverPhone";

		//qry count
		public static final String GET_COUNT_TAG = "appCourierBizFacadeService.countDeliverExptionFastgood,appCusFacadeService.qryAccountBalance,appCusFacadeService.qryAccountPoint";

		// main
		public static final String QUERY_FASTGOOD = "appCourierBizFacadeService.queryCourierSendFastgood";
		public static final String EXPTION_EXP = "appCourierBizFacadeService.queryDeliverExptionFastgood";
		public static final String QUERY_DUE_IN_EXT = "appCourierSendBizFacadeService.queryCourierSendFastgood";
		/**
		 * This has the same member name as the first entry of GET_COUNT_TAG but a different
		 * prefix, so the two strings do not match.
		 */
		public static final String COUNT_FASTGOOD = "appCourierSendBizFacadeService.countDeliverExptionFastgood";
		public static final String TO_BE_GET = "appCourierSendBizFacadeService.grabFastGood";

		public static final String LOCK_FAST_MAIN = "appCourierBizFacadeService.lockFastMain";

		public static final String UNLOCK_FAST_MAIN = "appCourierBizFacadeService.unlockFastMain";

		public static final String GET_AREA_TAG = "appSysAddressFacadeService.getDistrict";
		public static final String GET_PRO_TAG = "appSysAddressFacadeService.getProvince";
		public static final String GET_CITY_TAG = "appSysAddressFacadeService.getCity";

		// pre
		public static final String QUERY_LEFT_BOX_NUM = "appCourierBizFacadeService.queryFreeMouthByDomain";
		public static final String QUERY_MY_PRE = "appCourierBizFacadeService.queryMyPreOccupyMouth";
		public static final String PRE_ARK = "appCourierBizFacadeService.preOccupyMouth";
		public static final String CANCEL_CONFIRM = "appCourierSendBizFacadeService.cancelConfirm";
		public static final String COLLECTFETCHFINISH = "appCourierSendBizFacadeService.collectFetchFinish";

		//img
		public static final String GET_APPBANNER = "appBaseFacaeService.getAppBanner";
		// myIncome
		public static final String MY_INCOME = "appCourierBizFacadeService.calculateMyIncome";
		// myDeliver
		public static final String QUERY_MY_DELIVER_EXP = "appCourierBizFacadeService.queryDeliverExpress";
		public static final String MY_DELIVER_EXP = "appCourierBizFacadeService.queryDeliverStatistics";
		//returnList
		public static final String QUERY_EXPTION_EXP = "appCourierBizFacadeService.queryDeliverFastgoodByDuration";
		//order
		public static final String MY_REMOTE_DELIVER_SINGLE = "appCourierBizFacadeService.queryRemoteDeliverFastgoodByQueryValue";
		/**
		 * This value is a prefix of MY_REMOTE_DELIVER_SINGLE's value, so a startsWith test would
		 * treat the two as matching while equals does not.
		 */
		public static final String MY_REMOTE_DELIVER = "appCourierBizFacadeService.queryRemoteDeliverFastgood";
		public static final String REMOTE_DELIVER_ARK = "appCourierBizFacadeService.remoteDeliver";
		public static final String OPEN4GET = "appCourierSendBizFacadeService.collectOpenBox";
		public static final String FEEDBACKEXPCODE = "appCourierSendBizFacadeService.collectFetchConfirm";
		//home
		public static final String GETHOME_IMAGES = "appBaseFacaeService.getHomePageImages";
		public static final String QUERY_TAKE_RANKING = "appCourierBizFacadeService.queryTakeRanking";
		public static final String QUERY_RANKING =  "appCourierBizFacadeService.queryDeliveryRanking";
		public static final String QUERY_MY_RANKING =  "appCourierBizFacadeService.queryMyDeliveryRanking";
		public static final String QUERY_TIME_RANKING = "appCourierBizFacadeService.queryAvgTimeRanking";
		public static final String QUERY_MY_TIME_RANKING = "appCourierBizFacadeService.queryMyAvgTimeRanking";
		// exp com
		public final static String EXP_COM_TAG = "appExpressCompanyFacadeService.qryCusBelongExpressCompany";
		public final static String ADD_EXP_COM_TAG = "appExpressCompanyFacadeService.addCusBelongExpressCompany";
		public final static String DEL_EXP_COM_TAG = "appExpressCompanyFacadeService.removeCusBelongExpressCompany";
		public final static String EXPCOM_ALLREC_TAG =  "appExpressCompanyFacadeService.downloadAllRecords";
		// address
		public final static String ADDRESS_ALL_TAG =  "appSysAddressFacadeService.downloadAllAddress";
		//Billing
		public static final String GET_CUS_EARN_CFG = "appCusFacadeService.getCusEarnCfg";
		public static final String SET_CUSEARN_CFG = "appCusFacadeService.setCusEarnCfg";

		public static final String UPLOAD_LOCATION = "appCusFacadeService.uploadLocation";

		///Deliver
		public static final String MEMBERBYMOBILE = "appCusFacadeService.findMemberInfoByMobile";
		/**
		 * The constants from here to APPLY_DOMAIN_PARTS all share one prefix, and most of their
		 * member names start with "wechatApply". DELIVER_OPEN_BOX is the one exception in that
		 * run.
		 */
		public static final String APPLY_EC_ADDR = "appCourierBizFacadeService.wechatApplyEcAddr";
		public static final String APPLY_TAKE_EXP ="appCourierBizFacadeService.wechatApplyTakeExpressResultResponse";
		public static final String APPLY_FAIL_ITEMS = "appCourierBizFacadeService.wechatApplyFailItems";
		public static final String APPLY_QUERY_ORDER = "appCourierBizFacadeService.wechatApplyQueryOrder";
		public static final String APPLY_DISPATCH_SUCCESS = "appCourierBizFacadeService.wechatApplyDispatchSuccess";
		public static final String APPLY_ACCEPT = "appCourierBizFacadeService.wechatApplyAccept";
		public static final String APPLY_UPDATE_EXP = "appCourierBizFacadeService.wechatApplyUpdateExpress";
		public static final String DELIVER_OPEN_BOX = "appCourierBizFacadeService.deliverOpenBox";
		public static final String APPLY_DOMAIN_PARTS = "appCourierBizFacadeService.wechatApplyDomainParts";

		public static final  String  MATCH_TAOBAO = "appCusFacadeService.matchExpressCodeByTaobao";
		public static final  String  RESEND_TAKE_SMS = "appCourierBizFacadeService.reSendTakeSMS";
	}

	/**
	 * Query-type tags are lower-case literals. Like all values in this class they are plain
	 * constants, with no list or enum built from them here.
	 */
	public static final class QRY_TYPE{
		public static final String FAIL_TAG = "notify_fail";
		public static final String OVERNIGHT_TAG = "overnight";
		public static final String OVERDUE_TAG  = "overdue";
	}
	/**
	 * All five values start with "dwa_" followed by a short state word, while the constant names
	 * carry a longer common prefix. The names and values are matched one to one, with no duplicate
	 * values.
	 */
	public static final class APPLY_SUB_STATUS_TYPE{
		public static final String FASTGOOD_MAIN_SUB_STATUS_DWA_TAKE_FAIL = "dwa_take_fail";
		public static final String FASTGOOD_MAIN_SUB_STATUS_DWA_DISPATCHING = "dwa_dispatching";
		public static final String FASTGOOD_MAIN_SUB_STATUS_DWA_PROCESSING = "dwa_processing";
		public static final String FASTGOOD_MAIN_SUB_STATUS_DWA_WAIT_ACCEPT = "dwa_wait_accept";
		public static final String FASTGOOD_MAIN_SUB_STATUS_DWA_FINISH = "dwa_finish";
	}
}

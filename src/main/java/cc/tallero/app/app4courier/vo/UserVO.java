/*
 * Holds the signed-in courier's profile: identity and login fields, membership level, contact
 * details, region codes with their names, balance, points, three ranking places, the session id, a
 * base64 photo and a map of frequently used stations. The scalar fields are plain get/set pairs
 * with no checks, and the int fields read 0 until they are set. myPoint starts as an empty HashMap
 * and getMyPoint returns that same map, so callers add or remove entries on it directly and every
 * holder of this object sees the change.
 */
package cc.tallero.app.app4courier.vo;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户
 * Kept by Session while a courier is signed in, and stored in the currentUser table.
 */
public class UserVO {

	private String userId;// 用户id
	private String username;
	private String telephone;
	private String email;
	private String loginname;
	private String idcardNo;
	private String memberType;
	private String level;// 会员等级
	/**
	 * level is text while currentLevel is an int; they are set separately and nothing here keeps
	 * them in step.
	 */
	private int currentLevel;
	private String nickName;
	private String gender;
	private String address;
	/**
	 * Each region level (area, city, province) is kept twice, as a code and as a display name, so
	 * set both when the region changes.
	 */
	private String areaCode;
	private String areaName;
	private String cityCode;
	private String cityName;
	/**
	 * The balance is text, so any arithmetic needs parsing by the caller, and a balance that was
	 * never set stays null.
	 */
	private String coupon;// 可用余额, as text
	private int currentPoint;// 积分
	/**
	 * Each of the three ranking places reads 0 until its setter runs.
	 */
	private int currentRanking;
	private int currentComRanking;
	private int currentIlockerRanking;
	private String province;
	private String provinceName;
	private String sessionId;
	private String headPortrait;// 头像, base64
	/**
	 * The map is created with the object and never reassigned in this class, so getMyPoint never
	 * returns null.
	 */
	private Map<String, String> myPoint = new HashMap<String, String>();// 常用网点: domain id -> domain name

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getIdcardNo() {
		return idcardNo;
	}

	public void setIdcardNo(String idcardNo) {
		this.idcardNo = idcardNo;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public int getCurrentPoint() {
		return currentPoint;
	}

	public void setCurrentPoint(int currentPoint) {
		this.currentPoint = currentPoint;
	}

	public int getCurrentRanking() {
		return currentRanking;
	}

	public void setCurrentRanking(int currentRanking) {
		this.currentRanking = currentRanking;
	}

	public void setCurrentComRanking(int currentComRanking) {
		this.currentComRanking = currentComRanking;
	}

	public int getCurrentIlockerRanking() {
		return currentIlockerRanking;
	}

	public void setCurrentIlockerRanking(int currentIlockerRanking) {
		this.currentIlockerRanking = currentIlockerRanking;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it change this user's stations.
	 */
	public Map<String, String> getMyPoint() {
		return myPoint;
	}

}

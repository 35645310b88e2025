/*
 * One courier's entry in a ranking: the user id, name, photo, company, province, city and
 * district, the ranked figure and the place. It implements Serializable so it can travel inside an
 * Intent extra, and because every field is a String or an int, default serialization covers the
 * whole object.
 */
package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

/**
 * 排名
 * One courier of a ranking list; passed to the compare screen as the "userVO" extra.
 */
public class RankingVO implements Serializable {

	private String userId;
	private String courierName;
	/**
	 * The photo travels as base64 text, so a large image makes the serialized object, and any
	 * Intent carrying it, large as well.
	 */
	private String headPortrait;// base64
	private String expressCompany;
	private String province;
	private String city;
	private String district;
	private String postGross;// 投递量或平均时长, as text
	/**
	 * rank reads 0 until setRank is called.
	 */
	private int rank;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getHeadPortrait() {
		return headPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		this.headPortrait = headPortrait;
	}

	public String getExpressCompany() {
		return expressCompany;
	}

	public void setExpressCompany(String expressCompany) {
		this.expressCompany = expressCompany;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPostGross() {
		return postGross;
	}

	public void setPostGross(String postGross) {
		this.postGross = postGross;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

}

/*
 * Carries one delivery entry: the recipient contact, address and time, the station and its
 * address, a total price, and counts of big, middle and small items. The class offers setters
 * only, and none of them checks its input, so negative counts or prices are stored as given.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 我的投递
 */
public class MyDeliveryVO {

	private int type;
	private String id;
	private String linkMan;
	private String telephone;
	private String address;
	private String time;
	private String point;// 站点
	private String pointAddress;
	/**
	 * A double price can carry binary rounding error in cent amounts.
	 */
	private double totalPrice;
	private int bigNum;
	private int middleNum;
	private int smallNum;

	public void setType(int type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setPointAddress(String pointAddress) {
		this.pointAddress = pointAddress;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setBigNum(int bigNum) {
		this.bigNum = bigNum;
	}

	public void setMiddleNum(int middleNum) {
		this.middleNum = middleNum;
	}

	public void setSmallNum(int smallNum) {
		this.smallNum = smallNum;
	}

}

/*
 * Holds one parcel row as plain text fields: the tracking number, contact, time, address, a status
 * code beside its display name, the waiting time and a remark. Every field is a String with a
 * getter and setter and no validation, so null or empty values pass through as given.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 快件
 * The common fields of the parcel lists (ExpHisVO, MsgFailVO, TimeOutVO, YesterdayVO).
 */
public class OrderVO {

	private String id;// 快递单号
	private String linkMan;
	private String telephone;
	private String time;
	private String address;
	/**
	 * status is the raw code and statusName its display text; nothing here keeps the two in step,
	 * so set both together.
	 */
	private String status;
	private String statusName;
	private String standTime;// 待取时间
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStandTime() {
		return standTime;
	}

	public void setStandTime(String standTime) {
		this.standTime = standTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

/*
 * Holds one parcel waiting for pickup as plain text fields: a record id and a tracking number, the
 * status, the station and locker details, a contact with a time, sending and receiving addresses,
 * the receiver's name and phone, two company id/name pairs, a send type, payment flags and
 * declared values. Every field is a String and nothing is validated. Most fields have a getter and
 * a setter, while statusName, clientIcId, clientIcName and supportValue have setters only.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 待取快件
 * One parcel of the pickup lists (grab, door pickup, self-service send, open box).
 */
public class ToBeGetVO {

	/**
	 * id is this record's own key, distinct from expCode, the tracking number; keep the two apart
	 * when matching rows.
	 */
	private String id;
	private String expCode;// 快递单号
	private String status;
	private String statusName;
	private String point;// 站点
	private String address;
	/**
	 * Locker or box details are held as one free-text string, not split into parts.
	 */
	private String boxInfo;
	/**
	 * linkMan and telephone are a contact kept apart from the receiver fields below; each pair is
	 * set on its own.
	 */
	private String linkMan;
	private String telephone;
	private String time;
	private String sendAddress;
	private String receiverUsername;
	private String receiverTel;
	private String receiverAddress;
	private String remark;
	private String icId;// 快递公司id
	private String icName;
	/**
	 * clientIcId and clientIcName form a second company id/name pair next to icId and icName, and
	 * nothing here ties the two pairs together.
	 */
	private String clientIcId;
	private String clientIcName;
	private String sendTypeName;
	/**
	 * sent_type is a code held beside its display text sendTypeName; both are set independently,
	 * so a change to one does not update the other.
	 */
	private String sent_type;
	/**
	 * isArrayPay and isStorePay are flags held as strings, not booleans, so callers compare text
	 * values and a null reads as neither state.
	 */
	private String isArrayPay;// 到付
	private String isStorePay;
	/**
	 * supportValue and goodValue are amounts kept as text; no numeric parsing happens here, so a
	 * malformed value is stored without error.
	 */
	private String supportValue;// 保价
	private String goodValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExpCode() {
		return expCode;
	}

	public void setExpCode(String expCode) {
		this.expCode = expCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBoxInfo() {
		return boxInfo;
	}

	public void setBoxInfo(String boxInfo) {
		this.boxInfo = boxInfo;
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

	public String getSendAddress() {
		return sendAddress;
	}

	public void setSendAddress(String sendAddress) {
		this.sendAddress = sendAddress;
	}

	public String getReceiverUsername() {
		return receiverUsername;
	}

	public void setReceiverUsername(String receiverUsername) {
		this.receiverUsername = receiverUsername;
	}

	public String getReceiverTel() {
		return receiverTel;
	}

	public void setReceiverTel(String receiverTel) {
		this.receiverTel = receiverTel;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIcId() {
		return icId;
	}

	public void setIcId(String icId) {
		this.icId = icId;
	}

	public String getIcName() {
		return icName;
	}

	public void setIcName(String icName) {
		this.icName = icName;
	}

	public void setClientIcId(String clientIcId) {
		this.clientIcId = clientIcId;
	}

	public void setClientIcName(String clientIcName) {
		this.clientIcName = clientIcName;
	}

	public String getSendTypeName() {
		return sendTypeName;
	}

	public void setSendTypeName(String sendTypeName) {
		this.sendTypeName = sendTypeName;
	}

	public String getSent_type() {
		return sent_type;
	}

	public void setSent_type(String sent_type) {
		this.sent_type = sent_type;
	}

	public String getIsArrayPay() {
		return isArrayPay;
	}

	public void setIsArrayPay(String isArrayPay) {
		this.isArrayPay = isArrayPay;
	}

	public String getIsStorePay() {
		return isStorePay;
	}

	public void setIsStorePay(String isStorePay) {
		this.isStorePay = isStorePay;
	}

	public void setSupportValue(String supportValue) {
		this.supportValue = supportValue;
	}

	public String getGoodValue() {
		return goodValue;
	}

	public void setGoodValue(String goodValue) {
		this.goodValue = goodValue;
	}

}

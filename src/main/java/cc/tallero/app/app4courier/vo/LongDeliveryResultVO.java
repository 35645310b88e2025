/*
 * Mutable record of one delivery result with fourteen String fields, each read and written through
 * a matching getter and setter with no checks. It implements Serializable, so it can travel in a
 * Bundle or Intent extra. It declares no serialVersionUID, so the JVM computes one from the class
 * shape; adding, removing or retyping a field changes that value, and copies serialized earlier
 * can no longer be read back.
 */
package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

public class LongDeliveryResultVO implements Serializable {
	/**
	 * Times, names and codes are all kept as text, so callers handle any parsing or formatting
	 * themselves.
	 */
	private String domainName;
	private String containerName;
	private String mounthName;
	private String statusName;
	private String storeTime;// 存入时间
	private String standTime;// 待取时间
	private String point;// 站点
	private String poingAddress;// 站点地址
	private String timeInfo;
	private String boxInfo;
	private String scanCode;
	private String telephone;
	private String cusName;
	/**
	 * status and statusName are stored independently; no setter keeps the two consistent.
	 */
	private String status;

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getMounthName() {
		return mounthName;
	}

	public void setMounthName(String mounthName) {
		this.mounthName = mounthName;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStoreTime() {
		return storeTime;
	}

	public void setStoreTime(String storeTime) {
		this.storeTime = storeTime;
	}

	public String getStandTime() {
		return standTime;
	}

	public void setStandTime(String standTime) {
		this.standTime = standTime;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getPoingAddress() {
		return poingAddress;
	}

	public void setPoingAddress(String poingAddress) {
		this.poingAddress = poingAddress;
	}

	public String getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getBoxInfo() {
		return boxInfo;
	}

	public void setBoxInfo(String boxInfo) {
		this.boxInfo = boxInfo;
	}

	public String getScanCode() {
		return scanCode;
	}

	public void setScanCode(String scanCode) {
		this.scanCode = scanCode;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCusName() {
		return cusName;
	}

	public void setCusName(String cusName) {
		this.cusName = cusName;
	}
}

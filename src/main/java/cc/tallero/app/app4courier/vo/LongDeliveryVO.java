/*
 * Mutable Serializable holder for one delivery entry, passed around by value through plain getters
 * and setters that do no checks. It declares no serialVersionUID, so changing the field set
 * changes the computed one and breaks reading back earlier serialized copies.
 */
package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

/**
 * 跨域投递VO
 * 
 */
public class LongDeliveryVO implements Serializable {

	private String compId;
	private String compName;
	private String standTime;
	private String postOpTime;
	private String status;
	/**
	 * freightCollect and cost are kept as text, so any arithmetic needs the caller to parse them,
	 * and no format is enforced here.
	 */
	private String freightCollect;
	private String cost;
	private String domainName;
	private String domainId;
	/**
	 * The only numeric field, held as a primitive long, so it reads 0 instead of null when never
	 * set.
	 */
	private long elapsedTime;
	private String boxInfo;
	private String scanCode;
	private String telephone;
	private String cusName;
	private String size;//柜子尺寸
	
	
	public String getCompId() {
		return compId;
	}

	public void setCompId(String compId) {
		this.compId = compId;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getStandTime() {
		return standTime;
	}

	public void setStandTime(String standTime) {
		this.standTime = standTime;
	}

	public String getPostOpTime() {
		return postOpTime;
	}

	public void setPostOpTime(String postOpTime) {
		this.postOpTime = postOpTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFreightCollect() {
		return freightCollect;
	}

	public void setFreightCollect(String freightCollect) {
		this.freightCollect = freightCollect;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
	
}

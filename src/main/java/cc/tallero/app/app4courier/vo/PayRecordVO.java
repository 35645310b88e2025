/*
 * Holds one income or expense record: an id, a title, the time as text, the amount as a double and
 * a remark. It is set through setters only, with no checks.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 收支记录
 */
public class PayRecordVO {

	private String id;
	private String title;
	private String timeInfo;
	private double totalPrice;
	private String remark;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

/*
 * Bundles the order number, subject, body and price that a payment call needs. The price is text,
 * not a number, so its format is whatever the caller puts in.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 支付信息
 * The order handed to the payment utilities.
 */
public class PayVO {

	private String orderNo;
	private String subject;
	private String body;
	private String price;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}

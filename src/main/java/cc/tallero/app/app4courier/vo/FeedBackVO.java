/*
 * Holds one message entry as three mutable fields: a boolean msgType flag, a timeInfo string and
 * the text. Each field is reached only through a plain getter and setter.
 */
package cc.tallero.app.app4courier.vo;

public class FeedBackVO {

	private boolean msgType;
	private String timeInfo;
	private String msg;

	public boolean isMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}

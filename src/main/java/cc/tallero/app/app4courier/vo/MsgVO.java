/*
 * Holds one stored message: a numeric id, a title, the body text, a read-state string, the
 * creation time and a remark. The accessors do no checks, so null strings and any id value pass
 * through unchanged.
 */
package cc.tallero.app.app4courier.vo;

/**
 * 消息
 * One row of the local t_msg table; type is "noread" or "readed".
 */
public class MsgVO {

	private int id;
	private String title;
	private String msg;
	private String type;
	/**
	 * The creation time is kept as text, not as a parsed date.
	 */
	private String createTime;
	private String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}

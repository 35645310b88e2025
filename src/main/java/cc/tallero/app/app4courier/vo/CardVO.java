package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

/**
 * 银行卡
 * Passed between the card list, the add-card screen and the withdrawal screen as the "card" extra.
 */
public class CardVO implements Serializable {

	private String id;// 卡号
	private String bank;// 银行名称
	private String name;// 持卡人
	private String icon;// drawable name
	private String last4Num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLast4Num() {
		return last4Num;
	}

	public void setLast4Num(String last4Num) {
		this.last4Num = last4Num;
	}

}

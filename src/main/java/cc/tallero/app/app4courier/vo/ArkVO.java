/*
 * Holds one site as a plain serializable object, filled through setters and read by the screens it
 * is handed to. Besides name and address it keeps a team count, a max, and for each box size a
 * total and a used count.
 */
package cc.tallero.app.app4courier.vo;

import java.io.Serializable;

/**
 * 网点
 * One site and its boxes; passed between screens as the "arkVO" extra.
 */
public class ArkVO implements Serializable {

	private String id;// domain id
	private String name;
	private String address;
	private String province;
	private String city;
	private String area;
	/**
	 * The counts are ints that default to 0, so a site never filled in reads as having no boxes.
	 */
	private int teamTotal;
	private int max;
	/**
	 * Each size has a total and a used count, e.g. big 20 with bigUsed 5 would leave 15 free; the
	 * class itself does no such arithmetic.
	 */
	private int big;
	private int bigUsed;
	private int middle;
	private int middleUsed;
	private int small;
	private int smallUsed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public int getTeamTotal() {
		return teamTotal;
	}

	public void setTeamTotal(int teamTotal) {
		this.teamTotal = teamTotal;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getBig() {
		return big;
	}

	public void setBig(int big) {
		this.big = big;
	}

	public void setBigUsed(int bigUsed) {
		this.bigUsed = bigUsed;
	}

	public int getMiddle() {
		return middle;
	}

	public void setMiddle(int middle) {
		this.middle = middle;
	}

	public void setMiddleUsed(int middleUsed) {
		this.middleUsed = middleUsed;
	}

	public int getSmall() {
		return small;
	}

	public void setSmall(int small) {
		this.small = small;
	}

	public void setSmallUsed(int smallUsed) {
		this.smallUsed = smallUsed;
	}

}

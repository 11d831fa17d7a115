/*
 * One option with an id, a value and an icon; only value can be changed after it is read.
 */
package cn.norbedor.npk.entity;

public class StyleOptions {

	private String id;
	private String value;
	private String icon;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIcon() {
		return icon;
	}

}

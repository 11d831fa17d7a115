/*
 * A bean holding two strings, advimg and url, with getters only.
 */
package cn.norbedor.npk.entity;

public class Ad {

	private String advimg;
	private String url;

	public String getAdvimg() {
		return advimg;
	}

	public String getUrl() {
		return url;
	}

}

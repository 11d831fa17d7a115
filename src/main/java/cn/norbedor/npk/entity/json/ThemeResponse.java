/*
 * Response subtype whose data field holds one Forum object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Forum;

public class ThemeResponse extends Response{
	
	private Forum data;

	public Forum getData() {
		return data;
	}

	public void setData(Forum data) {
		this.data = data;
	}
}

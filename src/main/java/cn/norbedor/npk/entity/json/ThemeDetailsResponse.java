/*
 * Response subtype whose data field holds one Theme object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Theme;

public class ThemeDetailsResponse extends Response{
	
	private Theme data;

	public Theme getData() {
		return data;
	}

	public void setData(Theme data) {
		this.data = data;
	}
}

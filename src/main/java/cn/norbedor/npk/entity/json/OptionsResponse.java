/*
 * Response subtype whose data field holds one Options object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Options;

public class OptionsResponse extends Response{

	private Options data;

	public Options getData() {
		return data;
	}

	public void setData(Options data) {
		this.data = data;
	}
}

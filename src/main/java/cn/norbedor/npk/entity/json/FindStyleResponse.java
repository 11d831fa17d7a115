/*
 * Response subtype whose data field holds one FindStyle object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.FindStyle;

public class FindStyleResponse extends Response{
	
	private FindStyle data;

	public FindStyle getData() {
		return data;
	}

	public void setData(FindStyle data) {
		this.data = data;
	}

}

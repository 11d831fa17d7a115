/*
 * Response subtype whose data field holds a list of Collocation entries.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Collocation;

import java.util.List;

public class CollocateResponse extends Response {
	private List<Collocation> data;

	public List<Collocation> getData() {
		return data;
	}

	public void setData(List<Collocation> data) {
		this.data = data;
	}

}

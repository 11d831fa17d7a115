/*
 * Response subtype whose data field holds a list of PengYou entries.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;

public class ZhaoPengYouResponse extends Response {

	private List<PengYou> data;

	public List<PengYou> getData() {
		return data;
	}

	public void setData(List<PengYou> data) {
		this.data = data;
	}

}

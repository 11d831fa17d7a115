/*
 * A server reply whose data is a list of Ad entries, next to the inherited code, msg and time.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.Ad;

public class AdResponse extends Response {

	private List<Ad> data;

	public List<Ad> getData() {
		return data;
	}

}

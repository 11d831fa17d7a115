/*
 * A server reply whose data is a list of Style entries, next to the inherited code and msg.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.Style;

public class StyleResponse extends Response {

	private List<Style> data;

	public List<Style> getData() {
		return data;
	}

}

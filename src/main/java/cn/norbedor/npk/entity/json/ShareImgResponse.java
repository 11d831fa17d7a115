/*
 * A server reply whose data is a list of Product entries, next to the inherited code, msg and
 * time.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.Product;

public class ShareImgResponse extends Response {

	private List<Product> data;

	public List<Product> getData() {
		return data;
	}

}

/*
 * A server reply whose data is a single Product, next to the inherited code, msg and time.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Product;

public class DetailsResponse extends Response {

	private Product data;

	public Product getData() {
		return data;
	}

}

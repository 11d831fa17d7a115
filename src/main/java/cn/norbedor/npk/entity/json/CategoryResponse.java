/*
 * A server reply whose data is one CategoryData, next to the inherited code, msg and time.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.CategoryData;

public class CategoryResponse extends Response {

	private CategoryData data;

	public CategoryData getData() {
		return data;
	}

}

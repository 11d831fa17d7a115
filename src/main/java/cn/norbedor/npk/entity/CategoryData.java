/*
 * Holds a list of top-level categories and a map from string keys to lists of child categories,
 * exposed through plain accessors.
 */
package cn.norbedor.npk.entity;

import java.util.List;
import java.util.Map;

public class CategoryData{
	
	private List<Category> topCategory;
	private Map<String, List<Category>> childCategorylist;
	
	public List<Category> getTopCategory() {
		return topCategory;
	}
	public void setTopCategory(List<Category> topCategory) {
		this.topCategory = topCategory;
	}
	public Map<String, List<Category>> getChildCategorylist() {
		return childCategorylist;
	}
	public void setChildCategorylist(Map<String, List<Category>> childCategorylist) {
		this.childCategorylist = childCategorylist;
	}
}

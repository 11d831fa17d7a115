/*
 * A bean of three strings. cate_icon has no setter, so it is filled only by field reflection, as
 * Gson or Db do.
 */
package cn.norbedor.npk.entity;

public class Category {

	private String cid;
	private String name;
	private String cate_icon;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCate_icon() {
		return cate_icon;
	}

}

/*
 * One style as listed by StyleResponse, with the products that belong to it in sharelist. It is
 * Serializable like Product, so a style travels together with its whole product list. Only id and
 * aid can be set by the caller; the rest is only read.
 */
package cn.norbedor.npk.entity;

import java.io.Serializable;
import java.util.List;

public class Style implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String aid;
	private String name;
	private String img;
	private String description;
	private String advise;
	private List<Product> sharelist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getDescription() {
		return description;
	}

	public String getAdvise() {
		return advise;
	}

	public List<Product> getSharelist() {
		return sharelist;
	}

}

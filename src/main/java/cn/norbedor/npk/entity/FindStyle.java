/*
 * Groups Style entries into clothes, shoes and bags lists with plain accessors; each list stays
 * null until it is set.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class FindStyle {

	private List<Style> clothes;
	private List<Style> shoes;
	private List<Style> bags;
	
	public List<Style> getClothes() {
		return clothes;
	}
	public void setClothes(List<Style> clothes) {
		this.clothes = clothes;
	}
	public List<Style> getShoes() {
		return shoes;
	}
	public void setShoes(List<Style> shoes) {
		this.shoes = shoes;
	}
	public List<Style> getBags() {
		return bags;
	}
	public void setBags(List<Style> bags) {
		this.bags = bags;
	}
	
}

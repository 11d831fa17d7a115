/*
 * One page of groups in list, together with the depage value; neither has a setter.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class GroupResult {

	private String depage;
	private List<Group> list;

	public String getDepage() {
		return depage;
	}

	public List<Group> getList() {
		return list;
	}

}

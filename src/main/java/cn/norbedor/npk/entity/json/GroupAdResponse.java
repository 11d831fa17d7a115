/*
 * Response subtype whose data field holds one Group object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.Group;

public class GroupAdResponse extends Response{
	
	private Group data;

	public Group getData() {
		return data;
	}

	public void setData(Group data) {
		this.data = data;
	}
}

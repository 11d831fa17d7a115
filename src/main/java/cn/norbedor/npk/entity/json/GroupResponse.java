/*
 * Response subtype whose data field holds one GroupResult object.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.GroupResult;

public class GroupResponse extends Response{
	
	private GroupResult data;

	public GroupResult getData() {
		return data;
	}

	public void setData(GroupResult data) {
		this.data = data;
	}

}

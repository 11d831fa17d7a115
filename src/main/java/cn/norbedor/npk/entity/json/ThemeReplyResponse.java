/*
 * Response subtype whose data field holds a list of ThemeReply entries.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.ThemeReply;

import java.util.List;

public class ThemeReplyResponse extends Response{

	private List<ThemeReply> data;

	public List<ThemeReply> getData() {
		return data;
	}

	public void setData(List<ThemeReply> data) {
		this.data = data;
	}
}

/*
 * A server reply whose data is a list of Comment entries, next to the inherited code, msg and
 * time.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.Comment;

public class CommentsResponse extends Response {

	private List<Comment> data;

	public List<Comment> getData() {
		return data;
	}

}

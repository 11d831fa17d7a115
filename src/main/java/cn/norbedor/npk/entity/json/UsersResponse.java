/*
 * A server reply whose data is a list of User entries, next to the inherited code and msg.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.User;

public class UsersResponse extends Response {

	private List<User> data;

	public List<User> getData() {
		return data;
	}

}

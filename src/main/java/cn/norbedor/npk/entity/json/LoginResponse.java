/*
 * A server reply whose data is the User who logged in, next to the inherited code and msg.
 */
package cn.norbedor.npk.entity.json;

import cn.norbedor.npk.entity.User;

public class LoginResponse extends Response {

	private User data;

	public User getData() {
		return data;
	}

}

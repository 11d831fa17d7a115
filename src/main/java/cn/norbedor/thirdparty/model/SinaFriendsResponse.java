/*
 * Holds the list of SinaFriends entries under users; it stays null until set.
 */
package cn.norbedor.thirdparty.model;

import java.util.List;

public class SinaFriendsResponse {
	
	private List<SinaFriends> users;
	
	public List<SinaFriends> getUsers() {
		return users;
	}

	public void setUsers(List<SinaFriends> users) {
		this.users = users;
	}


}

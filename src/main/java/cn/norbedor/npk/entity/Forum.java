/*
 * Pairs one Group with its list of Theme threads through plain accessors.
 */
package cn.norbedor.npk.entity;

import java.util.List;

public class Forum {

	private Group forum;
	private List<Theme> threads;
	public Group getForum() {
		return forum;
	}
	public void setForum(Group forum) {
		this.forum = forum;
	}
	public List<Theme> getThreads() {
		return threads;
	}
	public void setThreads(List<Theme> threads) {
		this.threads = threads;
	}
	
}

/*
 * A read-only group record: no constructor or setter assigns its fields, so they stay null, and
 * is_followed false, unless filled by reflection.
 */
package cn.norbedor.npk.entity;

public class Group {

	private String fid;
	private String name;
	private String desc;
	private String logo;
	/**
	 * join_count is kept as a string, so it must be parsed before any arithmetic.
	 */
	private String join_count;
	private boolean is_followed;

	public String getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getLogo() {
		return logo;
	}

	public String getJoin_count() {
		return join_count;
	}

	public boolean isIs_followed() {
		return is_followed;
	}

}

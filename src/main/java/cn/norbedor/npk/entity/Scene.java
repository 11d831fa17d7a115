/*
 * One scene entry of a SceneResponse: aid, name and icon, all read-only strings with no setters.
 */
package cn.norbedor.npk.entity;

public class Scene {

	private String aid;
	private String name;
	private String icon;

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

}

/*
 * A server reply whose data is a list of Scene entries, next to the inherited code and msg.
 */
package cn.norbedor.npk.entity.json;

import java.util.List;
import cn.norbedor.npk.entity.Scene;

public class SceneResponse extends Response {

	private List<Scene> data;

	public List<Scene> getData() {
		return data;
	}

}

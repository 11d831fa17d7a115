package cn.norbedor.npk.entity;

/**
 * A screen opened in one of MainActivity's tabs: the tag it was started under and its class.
 */
public class AppScene {

	private String tag;
	private Class<?> c;

	public AppScene(String tag, Class<?> c) {
		this.tag = tag;
		this.c = c;
	}

	public String getTag() {
		return tag;
	}

	public Class<?> getC() {
		return c;
	}

}

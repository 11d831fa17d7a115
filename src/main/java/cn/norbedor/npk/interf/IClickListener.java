/*
 * Callback taking a clicked object and a string flag supplied by the caller.
 */
package cn.norbedor.npk.interf;

public interface IClickListener {
	void click(Object obj, String flag);
}

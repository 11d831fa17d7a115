/*
 * Single-method callback, moveEnd, taking no arguments and returning nothing.
 */
package cn.norbedor.npk.interf;

public interface IMoveListener {
	void moveEnd();
}

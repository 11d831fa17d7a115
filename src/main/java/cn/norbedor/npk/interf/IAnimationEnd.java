/*
 * Callback contract with two no-argument hooks, show and hide, for implementers.
 */
package cn.norbedor.npk.interf;

public interface IAnimationEnd {
	void show();
	void hide();
}

/*
 * Declares what an activity hosting a SlidingMenu exposes: setting the behind content by view or
 * resource id, and showing, toggling or configuring its content, primary and secondary menus.
 */
package cn.norbedor.view.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface ISlidingActivity {

	/* Wrappers for SlidingMenu */

	abstract void setBehindContentView(View v, ViewGroup.LayoutParams params);

	abstract void setBehindContentView(int id);

	abstract void setBehindContentView(View v);

	abstract public SlidingMenu getSlidingMenu();

	abstract public void toggle();

	abstract public void showContent();

	abstract public void showMenu();

	abstract public void showSecondaryMenu();

	abstract public void setSlidingActionBarEnabled(boolean enabled);

}

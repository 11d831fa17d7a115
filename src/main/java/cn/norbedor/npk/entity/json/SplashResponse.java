/*
 * A server reply whose data is a single string, next to the inherited code, msg and time.
 */
package cn.norbedor.npk.entity.json;

public class SplashResponse extends Response {

	private String data;

	public String getData() {
		return data;
	}

}

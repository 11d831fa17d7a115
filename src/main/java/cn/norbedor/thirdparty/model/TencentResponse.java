/*
 * Tencent reply with user data; TencentApi checks the inherited ret before reading data.
 */
package cn.norbedor.thirdparty.model;

public class TencentResponse extends Tencent {

	private TencentUser data;

	public TencentUser getData() {
		return data;
	}

	public void setData(TencentUser data) {
		this.data = data;
	}

}

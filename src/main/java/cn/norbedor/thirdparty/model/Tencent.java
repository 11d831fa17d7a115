package cn.norbedor.thirdparty.model;

/**
 * Tencent's reply code: ret 0 means success.
 */
public class Tencent extends BaseResponse {

	private int ret;

	public int getRet() {
		return ret;
	}

}

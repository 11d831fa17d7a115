package cn.norbedor.thirdparty.model;

/**
 * Tencent's reply code: ret 0 means success, msg says why not.
 */
public class Tencent extends BaseResponse {

	private int ret;
	private String msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}

package cn.norbedor.npk.entity.json;

/**
 * Envelope of every server reply: code 1 is success, 0 an error with msg. time is set on the client (epoch ms).
 */
public class Response {

	private int code;
	private String msg;
	private String time;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}

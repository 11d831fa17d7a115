package cn.norbedor.npk.entity;

/**
 * A server reply kept by Db: the raw json (content) under its key, with the time it was
 * received (epoch milliseconds as text).
 */
public class Cache {

	/** How long a cached reply is used before it is fetched again: one day. */
	private static final long OUT_TIME = 24 * 60 * 60 * 1000L;

	private String key;
	private String content;
	private String time;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * True once the reply is older than OUT_TIME, or when its time cannot be read.
	 */
	public boolean isOutDate() {
		try {
			return System.currentTimeMillis() - Long.parseLong(time) > OUT_TIME;
		} catch (Exception e) {
			return true;
		}
	}

}

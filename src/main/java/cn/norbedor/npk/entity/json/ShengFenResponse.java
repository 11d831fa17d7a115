package cn.norbedor.npk.entity.json;

/**
 * One entry (code, name) of a weather.com.cn province/city/district list.
 */
public class ShengFenResponse {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

package cn.norbedor.npk.entity.json;

import java.util.Map;
import cn.norbedor.npk.entity.City;

/**
 * k780 weather.city reply: result maps weaid to City.
 */
public class CityResponse {

	private String success;
	private Map<String, City> result;

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public Map<String, City> getResult() {
		return result;
	}

	public void setResult(Map<String, City> result) {
		this.result = result;
	}

}

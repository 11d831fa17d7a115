package cn.norbedor.npk.entity.json;

import java.util.Map;
import cn.norbedor.npk.entity.City;

/**
 * k780 weather.city reply: result maps weaid to City.
 */
public class CityResponse {

	private Map<String, City> result;

	public Map<String, City> getResult() {
		return result;
	}

}

// Stand-in for the weather services the app reads: k780 (http://api.k780.com:88/?app=weather.city
// and ?app=weather.future&weaid=N) and weather.com.cn's lists
// (/data/city3jdata/china.html, provshi/P.html, station/PC.html), from stubs/weather.json.
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class Weather {
	static class Province {
		String code, name;
		List<City> cities;
	}

	static class City {
		String code, name;
		List<District> districts;
	}

	static class District {
		String code, name, weaid, cityno;
		/** [weather, weather id, high, low, wind, wind power] for today, tomorrow, ... */
		List<List<String>> days;
	}

	List<Province> provinces;

	/** weather.com.cn: GET /data/city3jdata/... → {"key":"name",...} */
	void handleLists(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/data/city3jdata/", "");
		Map<String, String> m = null;
		if (path.equals("china.html")) {
			m = new LinkedHashMap<String, String>();
			for (Province p : provinces) {
				m.put(p.code, p.name);
			}
		} else if (path.startsWith("provshi/")) {
			Province p = province(path.substring(8).replace(".html", ""));
			if (p != null) {
				m = new LinkedHashMap<String, String>();
				for (City c : p.cities) {
					m.put(c.code, c.name);
				}
			}
		} else if (path.startsWith("station/")) {
			String key = path.substring(8).replace(".html", "");
			Province p = key.length() == 7 ? province(key.substring(0, 5)) : null;
			City c = p == null ? null : city(p, key.substring(5));
			if (c != null) {
				m = new LinkedHashMap<String, String>();
				for (District d : c.districts) {
					m.put(d.code, d.name);
				}
			}
		}
		if (m == null) {
			Media.send(ex, 404, "text/html; charset=utf-8", "{}".getBytes("UTF-8"));
		} else {
			Media.send(ex, 200, "text/html; charset=utf-8", Backend.GSON.toJson(m).getBytes("UTF-8"));
		}
	}

	/** k780: GET /?app=weather.city | /?app=weather.future&weaid=N (N: weaid, or the district's weather.com.cn code) */
	void handleK780(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/upload/weather/")) {
			Media.handle(ex, null);
			return;
		}
		Form q = Form.read(ex);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		if ("weather.city".equals(q.get("app"))) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			for (Province p : provinces) {
				for (City c : p.cities) {
					for (District d : c.districts) {
						result.put(d.weaid, city(p, c, d));
					}
				}
			}
			r.put("success", "1");
			r.put("result", result);
		} else {
			String id = q.get("weaid");
			District found = find(id);
			if (found == null) {
				r.put("success", "0");
				r.put("msg", "城市不存在: " + id);
			} else {
				r.put("success", "1");
				r.put("result", forecast(found));
			}
		}
		Media.send(ex, 200, "application/json; charset=utf-8", Backend.GSON.toJson(r).getBytes("UTF-8"));
	}

	private Map<String, Object> city(Province p, City c, District d) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("weaid", d.weaid);
		m.put("citynm", d.name);
		m.put("cityno", d.cityno);
		m.put("cityid", p.code + c.code + d.code);
		return m;
	}

	/** one entry per day from today, as many days as the data holds */
	private List<Object> forecast(District d) {
		List<Object> l = new ArrayList<Object>();
		Calendar day = Calendar.getInstance();
		for (List<String> w : d.days) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("days", String.format("%tY-%<tm-%<td", day));
			m.put("week", Service.WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
			m.put("temperature", w.get(2) + "℃/" + w.get(3) + "℃");
			m.put("weather", w.get(0));
			m.put("weather_icon", "http://api.k780.com:88/upload/weather/d/" + w.get(1) + ".gif");
			m.put("wind", w.get(4));
			m.put("winp", w.get(5));
			l.add(m);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return l;
	}

	private District find(String id) {
		for (Province p : provinces) {
			for (City c : p.cities) {
				for (District d : c.districts) {
					if (d.weaid.equals(id) || (p.code + c.code + d.code).equals(id)) {
						return d;
					}
				}
			}
		}
		return null;
	}

	private Province province(String code) {
		for (Province p : provinces) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	private City city(Province p, String code) {
		for (City c : p.cities) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}
}

// Stand-in for the weather services the app reads: k780 (http://api.k780.com:88/?app=weather.city
// and ?app=weather.future&weaid=N) and weather.com.cn's lists
// (/data/city3jdata/china.html, provshi/P.html, station/PC.html), from stubs/weather.json.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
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

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	List<Province> provinces;

	static Weather load(File file) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			return new Gson().fromJson(r, Weather.class);
		} finally {
			r.close();
		}
	}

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

	/** k780: GET /?app=weather.city | /?app=weather.future&weaid=N (weaid, cityid, cityno or citynm) */
	void handleK780(HttpExchange ex) throws IOException {
		if (ex.getRequestURI().getPath().startsWith("/upload/weather/")) {
			Media.handle(ex, null);
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		String app = q.get("app");
		if ("weather.city".equals(app)) {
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
		} else if ("weather.future".equals(app)) {
			String id = q.get("weaid");
			Object[] found = find(id == null ? "" : id);
			if (found == null) {
				r.put("success", "0");
				r.put("msgid", "1000701");
				r.put("msg", "城市不存在: " + id);
			} else {
				r.put("success", "1");
				r.put("result", forecast((Province) found[0], (City) found[1], (District) found[2]));
			}
		} else {
			r.put("success", "0");
			r.put("msgid", "1000001");
			r.put("msg", "app不存在: " + app);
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
	private List<Object> forecast(Province p, City c, District d) {
		List<Object> l = new ArrayList<Object>();
		Calendar day = Calendar.getInstance();
		for (List<String> w : d.days) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("weaid", d.weaid);
			m.put("days", String.format("%tY-%<tm-%<td", day));
			m.put("week", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
			m.put("cityno", d.cityno);
			m.put("citynm", d.name);
			m.put("cityid", p.code + c.code + d.code);
			m.put("temperature", w.get(2) + "℃/" + w.get(3) + "℃");
			m.put("humidity", "0%/0%");
			m.put("weather", w.get(0));
			m.put("weather_icon", "http://api.k780.com:88/upload/weather/d/" + w.get(1) + ".gif");
			m.put("weather_icon1", "http://api.k780.com:88/upload/weather/n/" + w.get(1) + ".gif");
			m.put("wind", w.get(4));
			m.put("winp", w.get(5));
			m.put("temp_high", w.get(2));
			m.put("temp_low", w.get(3));
			m.put("humi_high", "0");
			m.put("humi_low", "0");
			m.put("weatid", w.get(1));
			m.put("weatid1", "");
			l.add(m);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return l;
	}

	private Object[] find(String id) {
		for (Province p : provinces) {
			for (City c : p.cities) {
				for (District d : c.districts) {
					if (id.equals(d.weaid) || id.equals(p.code + c.code + d.code) || id.equals(d.cityno) || id.equals(d.name)) {
						return new Object[] { p, c, d };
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

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return m;
	}
}

package cn.norbedor.npk.entity.json;

import java.util.List;

/**
 * k780 weather.future reply: success "1" and result, one entry per day from today; on failure
 * success "0" and msg.
 */
public class WeatherInfoResponse extends Response {

	private String success;
	private List<Weather> result;

	public String getSuccess() {
		return success;
	}

	public List<Weather> getResult() {
		return result;
	}

	/**
	 * One day: days "yyyy-MM-dd", week, weather (its description), temperature "high℃/low℃",
	 * weather_icon (an image URL), wind and winp (its power).
	 */
	public static class Weather {

		private String days;
		private String week;
		private String temperature;
		private String weather;
		private String weather_icon;
		private String wind;
		private String winp;

		public String getDays() {
			return days;
		}

		public String getWeek() {
			return week;
		}

		public String getTemperature() {
			return temperature;
		}

		public String getWeather() {
			return weather;
		}

		public String getWeather_icon() {
			return weather_icon;
		}

		public String getWind() {
			return wind;
		}

		public String getWinp() {
			return winp;
		}

	}

}

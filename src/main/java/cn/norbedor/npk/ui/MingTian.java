/*
 * Fetches and shows the forecast in two chained requests. initView shows the loading dots and
 * looks the place up by its name. loadCityName then asks DataCenter for the forecast, using the
 * city's own id, and the reply arrives in loadData. loadData fills the main views with the day at
 * index 1 and the side list with every day. The chain depends on these callbacks running in this
 * order, and the dots stay up until loadData runs.
 */
package cn.norbedor.npk.ui;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.City;
import cn.norbedor.npk.entity.MingTianCelan;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.WeatherInfoResponse;
import cn.norbedor.npk.ui.base.BaseActivity;

/**
 * 明天: tomorrow's weather for the place picked in QuListViewActivity (key: its weather.com.cn
 * code, value: its name). The side panel lists every day of the forecast; the city opens the
 * pickers again.
 */
public class MingTian extends BaseActivity {

	private TextView mingtian_city;
	private ImageView mingtian_tianqi_icon;
	private TextView mingtiang_wendu;
	private TextView mingtian_tianqimiaoshu;
	private ListView mingtian_listview;
	/**
	 * Both come from the Intent extras: value is shown as the city and used for the name lookup,
	 * and key is the fallback id for the forecast.
	 */
	private String key, value;

	@Override
	protected void initView() {
		setContentView(R.layout.mingtian);
		findViewById(R.id.mingtian_back).setOnClickListener(clickListener);
		findViewById(R.id.mingtian_menu).setOnClickListener(clickListener);
		mingtian_city = (TextView) findViewById(R.id.mingtian_city);
		mingtian_city.setOnClickListener(clickListener);
		mingtian_tianqi_icon = (ImageView) findViewById(R.id.mingtian_tianqi_icon);
		mingtiang_wendu = (TextView) findViewById(R.id.mingtiang_wendu);
		mingtian_tianqimiaoshu = (TextView) findViewById(R.id.mingtian_tianqimiaoshu);
		mingtian_listview = (ListView) findViewById(R.id.mingtian_listview);
		key = getIntent().getStringExtra("key");
		value = getIntent().getStringExtra("value");
		mingtian_city.setText(value);
		// The dots stay up across both requests and close only at the start of loadData.
		showLoadingDialog();
		// Looks the place up by its name; loadCityName then starts the forecast request.
		Api.create().getCityNum(this, 1, value);
	}

	/**
	 * The k780 city of that name; one the list lacks is asked for by its weather.com.cn code,
	 * which k780 takes as well.
	 */
	@Override
	public void loadCityName(int what, City city) {
		// If the City has a weaid it is used, and if getWeaid() returns null the key extra is used
		// instead; the 2 travels with the request to loadData.
		DataCenter.getInstance().getWeatherIonf(this, city.getWeaid() != null ? city.getWeaid() : key, 2);
	}

	@Override
	public void loadData(int what, Response result) {
		// Dismissed before any check, so the dots also close on failure.
		dimissLoadingDialog();
		WeatherInfoResponse rep = (WeatherInfoResponse) result;
		// On a null reply or any success value other than "1", the server's msg is shown if there
		// is one, otherwise the generic text, and the views already on screen stay as they were.
		if (rep == null || !"1".equals(rep.getSuccess())) {
			showToast(rep != null && rep.getMsg() != null ? rep.getMsg() : "天气获取失败");
			return;
		}
		// The forecast starts with today.
		WeatherInfoResponse.Weather mingtian = rep.getResult().get(1);
		// The icon comes from the weather_icon URL through the app's bitmap manager.
		getApp().getBitmapManager(this).display(mingtian_tianqi_icon, mingtian.getWeather_icon());
		mingtiang_wendu.setText(mingtian.getTemperature());
		// Example: weather "Sunny", wind "N" and winp "3" give "Sunny N3", because wind and its
		// power are joined with no space.
		mingtian_tianqimiaoshu.setText(mingtian.getWeather() + " " + mingtian.getWind() + mingtian.getWinp());
		// The side list holds every day of the forecast, including today and tomorrow.
		List<MingTianCelan> celans = new ArrayList<MingTianCelan>();
		for (WeatherInfoResponse.Weather w : rep.getResult()) {
			MingTianCelan celan = new MingTianCelan();
			// Each row has two lines: date and weekday on the first, then the description and the
			// temperature.
			celan.setTextCela(w.getDays() + " " + w.getWeek() + "\n" + w.getWeather() + " " + w.getTemperature());
			celans.add(celan);
		}
		// getView is overridden so that the row text comes from getTextCela instead of the item's
		// toString, which ArrayAdapter would otherwise show.
		mingtian_listview.setAdapter(new ArrayAdapter<MingTianCelan>(this, R.layout.mingtiancelanitem,
				R.id.mingtiancelan_item_text, celans) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView text = (TextView) super.getView(position, convertView, parent);
				// Overwrites the toString text that super.getView put in.
				text.setText(getItem(position).getTextCela());
				return text;
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mingtian_back:
				finish();
				break;
			case R.id.mingtian_menu:
				// Toggles the side panel between shown and gone.
				mingtian_listview.setVisibility(mingtian_listview.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
				break;
			case R.id.mingtian_city:
				// Closed with the pickers once a new place is chosen.
				addActivity(MingTian.this);
				openActivity(ShengListView.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Nothing is refreshed on return; the forecast is loaded only once, from initView.
	 */
	@Override
	protected void resume() {

	}

	/**
	 * There is nothing of its own to free; BaseActivity.onDestroy already closes the dialogs.
	 */
	@Override
	public void destroy() {

	}

}

/*
 * Lists the districts under the area named by the "key" intent extra and opens MingTian for the
 * one picked. initView reads key and the title value, then getQu requests the list with code 1,
 * and the reply arrives in loadCityName, which installs the adapter and the click handler. Picking
 * an entry passes the parent key joined with the entry's key, then finishes the activities in
 * getActivity.
 */
package cn.norbedor.npk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.ShengFenResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.L;
import cn.norbedor.view.adapter.ShengFengAdapte;

import java.util.List;

/**
 * 区
 */

public class QuListViewActivity extends BaseActivity {
	private ListView sheng_listview;
	/**
	 * Parent area key; it stays null if the intent has no "key" extra, and getQu appends it to the
	 * request address.
	 */
	private String key;
	private String value;
	/**
	 * Null until loadCityName receives a non-empty list.
	 */
	private List<ShengFenResponse> listShengFenSub;

	/**
	 * Taps on the list are handled only after loadCityName has installed this listener, so
	 * listShengFenSub is set by then.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listShengFenSub != null) {
				ShengFenResponse shengFeng = listShengFenSub.get(position);
				Bundle bundle = new Bundle();
				// Keys are joined as plain text, e.g. parent "A" and entry "B" give "AB".
				String allKey = key + shengFeng.getKey();
				bundle.putString("key", allKey);
				bundle.putString("value", shengFeng.getValue());
				L.w(QuListViewActivity.class + "先择的区.." + shengFeng.getValue());
				L.w("所有的key,,, " + allKey);
				// This screen is registered with addActivity before MingTian opens; every activity
				// in the list from getActivity is then finished.
				addActivity(QuListViewActivity.this);
				openActivity(MingTian.class, bundle);
				List<Activity> activities = getActivity();
				for (int i = 0; i < activities.size(); i++) {
					Activity activity = activities.get(i);
					activity.finish();
				}
			}
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				QuListViewActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.shenglistview);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.about_us_zi);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setOnClickListener(backClickListener);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		sheng_listview = (ListView) findViewById(R.id.sheng_listview);
		// The title text is set only when a "value" extra is present.
		if (getIntent() != null) {
			if (getIntent().getStringExtra("key") != null) {
				key = getIntent().getStringExtra("key");
			}

			if (getIntent().getStringExtra("value") != null) {
				value = getIntent().getStringExtra("value");
				((TextView) findViewById(R.id.main_title_tv)).setText(value);
			}
		}
		getQu();
	}

	private void getQu() {
		// The request address is built from key, so key must be read from the intent before this
		// runs.
		String url = "http://www.weather.com.cn/data/city3jdata/station/" + key + ".html";
		L.w("区的url ,," + url);
		Api.create().getShengFeng(this, 1, url);
	}

	/**
	 * A null or empty reply leaves the list blank and without a click handler.
	 */
	public void loadCityName(int what, List<ShengFenResponse> listShengFen) {
		if (listShengFen != null && listShengFen.size() > 0) {
			ShengFengAdapte ada = new ShengFengAdapte(this, listShengFen);
			listShengFenSub = listShengFen;
			sheng_listview.setAdapter(ada);
			sheng_listview.setOnItemClickListener(onItemClickListener);
		}
	}

	/**
	 * Nothing is reloaded on return.
	 */
	@Override
	protected void resume() {

	}

	@Override
	public void destroy() {

	}

}

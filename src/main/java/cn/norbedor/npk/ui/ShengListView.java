/*
 * Lists provinces fetched from a fixed weather-service URL and opens ShiListViewActivity for the
 * tapped one. initView sets up the title bar, then getShengFeng passes this activity and the URL
 * to Api.create().getShengFeng with what 1. loadCityName binds a received list, and the click
 * listener forwards the chosen entry's key and value.
 */
package cn.norbedor.npk.ui;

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
import cn.norbedor.view.adapter.ShengFengAdapte;

import java.util.List;

public class ShengListView extends BaseActivity {

	private ListView sheng_listview;
	/**
	 * Kept so the click listener can map a position back to its entry; null until a non-empty list
	 * is bound.
	 */
	private List<ShengFenResponse> listShengFenSub;
	@Override
	protected void resume() {

	}

	@Override
	public void destroy() {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.shenglistview);
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.about_us_zi);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setOnClickListener(titleClickListener);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		// The image title is hidden so the text title "请选择省份" is shown in its place.
		titleView.setVisibility(View.GONE);
		TextView main_title_tv=(TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setVisibility(View.VISIBLE);
		main_title_tv.setText("请选择省份");
		sheng_listview=(ListView) findViewById(R.id.sheng_listview);
		getShengFeng();
		
	}
	/**
	 * 获取省份
	 */
	private void getShengFeng() {
		String url="http://www.weather.com.cn/data/city3jdata/china.html";
		Api.create().getShengFeng(this, 1, url);
	}
	/**
	 * 加载
	 * @param what
	 * @param listShengFen
	 */
	public void loadCityName(int what, List<ShengFenResponse> listShengFen) {
		// A null or empty list leaves the view empty and without a click listener.
		if (listShengFen!=null&&listShengFen.size()>0) {
			ShengFengAdapte ada=new ShengFengAdapte(this, listShengFen);
			listShengFenSub=listShengFen;
			sheng_listview.setAdapter(ada);
			sheng_listview.setOnItemClickListener(onItemClickListener);
		}
	}
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (listShengFenSub!=null) {
				ShengFenResponse shengFeng=listShengFenSub.get(position);
				Bundle bundle=new Bundle();
				// ShiListViewActivity reads "key" to build its request URL and shows "value" as
				// its title.
				bundle.putString("key", shengFeng.getKey());
				bundle.putString("value", shengFeng.getValue());
				openActivity(ShiListViewActivity.class, bundle);
				addActivity(ShengListView.this);
			}
		}
	};
	private View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				// The back button only finishes this screen.
				finish();
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Second step of a province-to-city picker. It lists the cities of the province whose key and
 * value arrive as intent extras, and opens QuListViewActivity for the tapped city. initView reads
 * the extras before calling getShi, because the request URL is built from key; value becomes the
 * title text. loadCityName binds a non-empty list, and the click listener joins the province key
 * with the city key.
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

public class ShiListViewActivity extends BaseActivity {

	private ListView sheng_listview;
	/**
	 * Kept so a tapped position maps back to its entry; null until a non-empty list is bound.
	 */
	private List<ShengFenResponse> listShengFenSub;
	/**
	 * Both stay null when the matching extra is absent; value is used only for the title.
	 */
	private String key,value;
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
		titleView.setVisibility(View.GONE);
		sheng_listview=(ListView) findViewById(R.id.sheng_listview);
		// The extras must be read here, before getShi, since the URL depends on key.
		if (getIntent()!=null) {
			if (getIntent().getStringExtra("key")!=null) {
				key=getIntent().getStringExtra("key");
			}
			if (getIntent().getStringExtra("value")!=null) {
				value=getIntent().getStringExtra("value");
				((TextView)findViewById(R.id.main_title_tv)).setText(value);
			}
		}
		getShi();
	}
	/**
	 * 市
	 */
	private void getShi() {
		 // The province key is put straight into the path: key "abc" gives .../provshi/abc.html,
		 // and a missing key gives the text "null".
		 String url="http://www.weather.com.cn/data/city3jdata/provshi/"+key+".html";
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
				// The next level's key joins both keys with nothing between: province "ab" and
				// city "cd" give "abcd".
				String allKey=key+shengFeng.getKey();
				bundle.putString("key", allKey);
				bundle.putString("value", shengFeng.getValue());
				openActivity(QuListViewActivity.class, bundle);
				addActivity(ShiListViewActivity.this);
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

	@Override
	protected void resume() {

	}
}

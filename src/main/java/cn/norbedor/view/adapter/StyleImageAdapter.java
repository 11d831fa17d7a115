/*
 * Backs a three-column grid of up to nine styles from which the user may mark at most three. On
 * construction, sortList fills the visible list: saved selections stay at their slots, and the
 * other slots are filled from allList through a wrapping cursor that skips repeated ids. getView
 * shows each style's image, name and selection flag. Tapping the image toggles the flag and
 * updates saveMap and the comma-joined aids string. The getters expose the same state the second
 * constructor accepts.
 */
package cn.norbedor.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.utils.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class StyleImageAdapter extends BaseAdapter {
	
	/**
	 * Loads each style's image into its ImageView in getView.
	 */
	private BitmapManager manager;
	
	/**
	 * Row height in pixels, computed once in init and applied to each newly inflated item.
	 */
	private int height;

	private Context context;
	
	/**
	 * Selected styles keyed by their position in list; onClick adds only while it holds fewer than
	 * three, and sortList puts each back at its key's slot.
	 */
	private HashMap<Integer, Style> saveMap;
	
	private List<Style> list;
	
	/**
	 * Pool that sortList draws from; index_list is the cursor into it.
	 */
	private List<Style> allList;
	
	/**
	 * Aids of the selected styles, each preceded by a comma; selecting aids 5 then 7 gives ",5,7".
	 */
	private String aids = "";
	
	/**
	 * Next position to draw from allList; exposed by getIndex and accepted by the second
	 * constructor so drawing can resume where it stopped.
	 */
	private int index_list;
	
	//构造器
	public StyleImageAdapter(BitmapManager manager, Context context, List<Style> allList, int width) {
		this.allList = allList;
		this.list = new ArrayList<Style>();
		this.saveMap = new HashMap<Integer, Style>();
		// init runs sortList, so allList, list and saveMap must be assigned before it.
		init(manager, context, width);
	}
	/**
	 * Saved styles stay at their positions and drawing resumes from index_list.
	 */
	public StyleImageAdapter(BitmapManager manager, Context context, List<Style> allList, List<Style> list, HashMap<Integer, Style> saveMap, String aids, int width, int index_list) {
		this.allList = allList;
		this.list = list;
		this.saveMap = saveMap;
		this.aids = aids;
		this.index_list = index_list;
		init(manager, context, width);
	}
	
	/**
	 * context must be an Activity because of the cast below.
	 */
	private void init(BitmapManager manager, Context context, int width) {
		sortList();
		this.manager = manager;
		this.context = context;
		// Column width is width minus the two gaps between three columns, divided by three with
		// integer division, plus one dp in pixels; width 720 and spacing 12 give (720 - 24) / 3 =
		// 232 plus one dp.
		int gradeItemSpace = (int) context.getResources().getDimension(R.dimen.style_gridview_horizontalspacing);
		// 根据平均图片宽度计算的Image控件的高度
		height = (int) (((width - gradeItemSpace * 2) / 3) + DensityUtil.dp2Px((Activity) context, 1.0F));
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only a freshly inflated view gets its height set; the child views are looked up again on
		// every call because nothing is cached in a tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.find_style_item_layout, null);
			RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.find_style_item_layout);
			// 设置父类的高度
			if (layout.getLayoutParams() != null) {
				layout.getLayoutParams().height = height;
			}
		}
		
		ImageView styleImageView = (ImageView) convertView.findViewById(R.id.find_style_item_iv);
		
		TextView styleNameView = (TextView) convertView.findViewById(R.id.find_style_item_tv);
		
		ImageView flagView = (ImageView) convertView.findViewById(R.id.find_style_item_flag_iv);
		
		manager.display(styleImageView , list.get(position).getImg());
		
		// 设置搭配名称
		styleNameView.setText(list.get(position).getName());
		
		// A new listener each time binds the click to this position and to this row's flag view.
		styleImageView.setOnClickListener(new OnClickListener(position, flagView));
		
		// Flag state is recomputed on each bind because a recycled view may still show another
		// row's flag.
		if (isSelected(list.get(position).getId(), position)) {
			flagView.setVisibility(View.VISIBLE);
		} else {
			flagView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Matches by id against every saved style, so a style counts as selected at whatever position
	 * it shows.
	 */
	private boolean isSelected(String id, int index) {
		Iterator<Map.Entry<Integer, Style>> iter = saveMap.entrySet().iterator();
		boolean isFlag = false;
		while (iter.hasNext()) {
			Map.Entry<Integer, Style> entry = iter.next();
			Style style = entry.getValue();
			if (style.getId().equals(id)) {
				isFlag = true;
				break;
			}
		}
		return isFlag;
	}
	
	/**
	 * Decides by the flag's current visibility rather than by saveMap, so the flag and the map
	 * must stay in step.
	 */
	private class OnClickListener implements View.OnClickListener {

		private int index;
		private ImageView flagView;
		
		public OnClickListener(int index, ImageView flagView) {
			this.index = index;
			this.flagView = flagView;
		}
		
		public void onClick(View view) {
			if (flagView.getVisibility() == View.VISIBLE) {
				flagView.setVisibility(View.INVISIBLE);
				// match the whole aid so that a longer aid sharing its prefix is kept
				aids = (aids + ",").replaceFirst("," + list.get(index).getAid() + ",", ",");
				aids = aids.substring(0, aids.length() - 1);
				// Removes by position key, matching how saveMap.put stored it.
				saveMap.remove(index);
			} else {
				// 小于3个才能添加
				if (saveMap.size() < 3) {
					flagView.setVisibility(View.VISIBLE);
					aids = aids + "," + list.get(index).getAid();
					saveMap.put(index, list.get(index));
				}
			}
		}
		
	}
	
	/**
	 * Fills up to 9 slots. Selected positions keep their style, and the other slots take the
	 * next style from allList whose id is not already in list or saveMap. It draws at most once
	 * around allList, so with fewer distinct ids than slots the grid holds fewer.
	 */
	private void sortList() {
		list.clear();
		for (int i = 0; i < 9; i ++) {
			Style style = null;
			Iterator<Map.Entry<Integer, Style>> iter = saveMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Style> entry = iter.next();
				int selectPosition = entry.getKey();
				if (selectPosition == i) {
					style = entry.getValue();
				}
			}
			// Each draw advances the cursor, and draws is capped at allList.size() so a pool of
			// repeated ids cannot loop forever; an empty allList makes no draw and ends the fill.
			if (style == null) {
				int draws = 0;
				while ((style == null || isContain(style)) && draws++ < allList.size()) {
					style = getStyleFromAll();
				}
				// Breaking here ends the whole fill, so later slots, including saved ones, are not
				// added.
				if (style == null || isContain(style)) {
					break;
				}
			}
			list.add(style);
		}
	}
	
	public List<Style> getAllList() {
		return allList;
	}
	
	public List<Style> getList() {
		return list;
	}
	
	public HashMap<Integer, Style>  getMap() {
		return saveMap;
	}
	
	public int getIndex() {
		return index_list;
	}
	
	/**
	 * Returns the style at the cursor, then advances it. The cursor wraps to 0 once it passes the
	 * last style, so with 10 styles it yields 0 to 9 and then 0 again.
	 */
	private Style getStyleFromAll() {
		Style style = allList.get(index_list);
		index_list ++;
		if (index_list >= allList.size()) {
			index_list = 0;
		}
		return style;
	}
	
	/**
	 * Checks by id against both the filled list and the saved styles, so a drawn style cannot
	 * repeat one already shown or one reserved for a later slot.
	 */
	private boolean isContain(Style style) {
		for(int i = 0; i < list.size(); i++) {
			Style styleTemp = list.get(i);
			if (styleTemp.getId().equals(style.getId())) {
				return true;
			}
		}
		Iterator<Map.Entry<Integer, Style>> iter = saveMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Style> entry = iter.next();
			Style val = entry.getValue();
			if (val.getId().equals(style.getId())) {
				return true;
			}
		}
		return false;
	}
	
	public String getAids() {
		return aids;
	}
	
	public int getSelectedCount() {
		return saveMap.size();
	}


}

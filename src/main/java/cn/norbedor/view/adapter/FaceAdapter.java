/*
 * Builds an in-memory list of face images from named asset files and serves them to a list or grid
 * widget. The constructor does all the loading up front: for each name, getFaces decodes the
 * bitmap from the assets face folder and derives a bracketed key with convert, then keeps name,
 * key and bitmap together in a Face. getView then only wraps each stored bitmap in a centered 40
 * by 40 image. getFaceSign lets a caller read back the sign of the Face at a clicked position. The
 * input list is read only once, so later changes to it never reach the adapter.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norbedor.npk.entity.Face;
import cn.norbedor.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FaceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Filled once in the constructor, in the same order as the names given, so each position
	 * matches one input name.
	 */
	private List<Face> list;

	public FaceAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = getFaces(list);
	}

	/**
	 * A null list throws here, and an empty list gives an empty adapter. Every name gets a Face
	 * even when its bitmap could not be loaded, so a stored bitmap may be null.
	 */
	private List<Face> getFaces(List<String> list) {
		List<Face> faces = new ArrayList<Face>();
		for (int i = 0; i < list.size(); i++) {
			Bitmap bitmap = loadBitmap(list.get(i));
			// The key is the name reduced by TextUtil.getFileName and then mapped by convert. A
			// name that convert does not know still gets the key "[]".
			String key = convert(TextUtil.getFileName(list.get(i)));
			Face face = new Face(list.get(i), key, bitmap);
			faces.add(face);
		}
		return faces;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		// A new layout and image view are built on every call and convertView is ignored, so
		// recycled rows are never reused.
		LinearLayout layout = new LinearLayout(context);
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// LayoutParams take pixels, so the image is 40 by 40 pixels at any screen density. FIT_XY
		// stretches the bitmap to fill that box.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
		params.gravity = Gravity.CENTER;
		// A null bitmap from a failed load leaves the image empty instead of failing.
		view.setImageBitmap(list.get(position).getBitmap());
		layout.addView(view, params);
		layout.setGravity(Gravity.CENTER);
		return layout;
	}

	private Bitmap loadBitmap(String fileName) {
		Bitmap bitmap = null;
		try {
			// Names are opened relative to the face folder of the app's assets; for example
			// "aoman.png" opens face/aoman.png.
			BufferedInputStream buf = new BufferedInputStream(context.getAssets().open("face/" + fileName), 1024);
			// decodeStream returns null rather than throwing when the data is not a decodable
			// image.
			bitmap = BitmapFactory.decodeStream(buf);
			buf.close();
		} catch (IOException e) {
			// A missing or unreadable asset is only logged. The method then returns null and
			// getFaces still builds a Face for that name.
			e.printStackTrace();
		}
		return bitmap;
	}

	public String getFaceSign(int position) {
		return this.list.get(position).getSign();
	}

	/**
	 * Maps a fixed set of names to a label and wraps it in square brackets. Matching is exact and
	 * case-sensitive: "aoman" gives its label in brackets, while "Aoman" or an unknown name gives
	 * "[]". A null name throws a NullPointerException at the first equals call.
	 */
	public static String convert(String name) {
		String result = "";
		if (name.equals("aoman"))
			result = "傲慢";
		else if (name.equals("baiyan"))
			result = "白眼";
		else if (name.equals("bishi"))
			result = "鄙视";
		else if (name.equals("bizui"))
			result = "闭嘴";
		else if (name.equals("cahan"))
			result = "擦汗";
		else if (name.equals("caidao"))
			result = "菜刀";
		else if (name.equals("chajin"))
			result = "差劲";
		else if (name.equals("cheer"))
			result = "欢庆";
		else if (name.equals("chong"))
			result = "虫子";
		else if (name.equals("ciya"))
			result = "呲牙";
		else if (name.equals("da"))
			result = "捶打";
		else if (name.equals("dabian"))
			result = "大便";
		else if (name.equals("dabing"))
			result = "大兵";
		else if (name.equals("dajiao"))
			result = "大叫";
		else if (name.equals("daku"))
			result = "大哭";
		else if (name.equals("dangao"))
			result = "蛋糕";
		else if (name.equals("dao"))
			result = "刀";
		else if (name.equals("deyi"))
			result = "得意";
		else if (name.equals("diaoxie"))
			result = "凋谢";
		else if (name.equals("er"))
			result = "饿";
		else if (name.equals("fadai"))
			result = "发呆";
		else if (name.equals("fadou"))
			result = "发抖";
		else if (name.equals("fan"))
			result = "饭";
		else if (name.equals("fanu"))
			result = "发怒";
		else if (name.equals("feiwen"))
			result = "飞吻";
		else if (name.equals("fendou"))
			result = "奋斗";
		else if (name.equals("gangga"))
			result = "尴尬";
		else if (name.equals("geili"))
			result = "给力";
		else if (name.equals("gouyin"))
			result = "勾引";
		else if (name.equals("guzhang"))
			result = "鼓掌";
		else if (name.equals("haha"))
			result = "哈哈";
		else if (name.equals("haixiu"))
			result = "害羞";
		else if (name.equals("haqian"))
			result = "哈欠";
		else if (name.equals("hua"))
			result = "花";
		else if (name.equals("huaixiao"))
			result = "坏笑";
		else if (name.equals("huishou"))
			result = "挥手";
		else if (name.equals("huitou"))
			result = "回头";
		else if (name.equals("jidong"))
			result = "激动";
		else if (name.equals("jingkong"))
			result = "惊恐";
		else if (name.equals("jingya"))
			result = "惊讶";
		else if (name.equals("kafei"))
			result = "咖啡";
		else if (name.equals("keai"))
			result = "可爱";
		else if (name.equals("kelian"))
			result = "可怜";
		else if (name.equals("ketou"))
			result = "磕头";
		else if (name.equals("kiss"))
			result = "示爱";
		else if (name.equals("ku"))
			result = "酷";
		else if (name.equals("kuaikule"))
			result = "难过";
		else if (name.equals("kulou"))
			result = "骷髅";
		else if (name.equals("kun"))
			result = "困";
		else if (name.equals("lanqiu"))
			result = "篮球";
		else if (name.equals("lenghan"))
			result = "冷汗";
		else if (name.equals("liuhan"))
			result = "流汗";
		else if (name.equals("liulei"))
			result = "流泪";
		else if (name.equals("liwu"))
			result = "礼物";
		else if (name.equals("love"))
			result = "爱心";
		else if (name.equals("ma"))
			result = "骂人";
		else if (name.equals("nanguo"))
			result = "不开心";
		else if (name.equals("no"))
			result = "不好";
		else if (name.equals("ok"))
			result = "很好";
		else if (name.equals("peifu"))
			result = "佩服";
		else if (name.equals("pingpang"))
			result = "乒乓球";
		else if (name.equals("pizui"))
			result = "撇嘴";
		else if (name.equals("qiang"))
			result = "强";
		else if (name.equals("qinqin"))
			result = "亲亲";
		else if (name.equals("qioudale"))
			result = "糗大了";
		else if (name.equals("qiu"))
			result = "球";
		else if (name.equals("quantou"))
			result = "拳头";
		else if (name.equals("ruo"))
			result = "弱";
		else if (name.equals("se"))
			result = "色";
		else if (name.equals("shandian"))
			result = "闪电";
		else if (name.equals("shengli"))
			result = "胜利";
		else if (name.equals("shuai"))
			result = "衰";
		else if (name.equals("shuijiao"))
			result = "睡觉";
		else if (name.equals("taiyang"))
			result = "太阳";
		else if (name.equals("pijiu"))
			result = "啤酒";
		// The brackets are added even when no branch matched, so the result is never an empty
		// string.
		return "[" + result + "]";
	}

}

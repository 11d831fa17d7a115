/*
 * Binds a list of Theme records to rows showing the title, the author, the formatted creation time
 * and the post count followed by a reply label. getView inflates a row only when none is recycled,
 * and stores a ViewHolder in the view's tag so later binds reuse the looked-up TextViews. getTid
 * maps a position back to its thread id.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Theme;
import cn.norbedor.utils.DateUtils;

import java.util.List;

public class ThreadAdapter extends BaseAdapter{

	private List<Theme> list;
	private Context context;
	
	public ThreadAdapter(Context context, List<Theme> list) {
		this.list = list;
		this.context = context;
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
		// The holder is created only with a new view; a recycled view already carries one in its
		// tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.thread_item_layout, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.thread_item_title_tv);
			holder.authorView = (TextView) convertView.findViewById(R.id.thread_item_author_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.thread_item_time_tv);
			holder.replyView = (TextView) convertView.findViewById(R.id.thread_item_count_tv);
			convertView.setTag(holder);			
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.titleView.setText(list.get(position).getTitle());
		holder.authorView.setText(list.get(position).getUser_name());
		holder.timeView.setText(DateUtils.getFormatDate(list.get(position).getCreate_time()));
		holder.replyView.setText(list.get(position).getPost_count() + "回复");
		return convertView;
	}
	
	class ViewHolder {
		TextView titleView;
		TextView authorView;
		TextView timeView;
		TextView replyView;
	}
	/**
	 * position must lie within list, as list.get requires.
	 */
	public String getTid(int position) {
		return list.get(position).getTid();
	}

}

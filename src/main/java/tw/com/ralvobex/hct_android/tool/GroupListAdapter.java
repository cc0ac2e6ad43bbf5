/*
 * Binds a list of strings to the rows of a ListView, one row per string, each shown in a custom
 * font taken from the app's assets. Rows are built from the item layout and reuse recycled views
 * through a ViewTag holder stored in the view's tag, so the TextView lookup happens only when a
 * row is first inflated.
 */
package tw.com.ralvobex.hct_android.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.ralvobex.hct_android.ListActivity;
import tw.com.ralvobex.hct_android.R;

public class GroupListAdapter extends BaseAdapter{
	private List<String> list = new ArrayList<String>();
	private LayoutInflater myInflater;
	private Context context;
	private LayoutChange layoutChange = new LayoutChange();
	private Typeface font;
	
	public GroupListAdapter(ListActivity context, List<String> list) {
		layoutChange.setActivity(context);
		this.context = context;
		myInflater = LayoutInflater.from(context);
		this. list = list;
		// The font is loaded once per adapter and then applied to every row bound in getView.
		font = Typeface.createFromAsset(context.getAssets(), "fonts/cuyuan.ttc");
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
		ViewTag viewTag;
		if (convertView == null) {
			convertView = myInflater.inflate(R.layout.item, null);
			viewTag = new ViewTag();
			viewTag.textView = (TextView)convertView.findViewById(R.id.textView);
			convertView.setTag(viewTag);
		}
		else {
			// A recycled row already carries its holder, so the findViewById lookup is skipped.
			viewTag = (ViewTag)convertView.getTag();
		}
		viewTag.textView.setTypeface(font);
		viewTag.textView.setText(list.get(position));
		return convertView;
	}
	public class ViewTag {
		public TextView textView = null;
	}
}

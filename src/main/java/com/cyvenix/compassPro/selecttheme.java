/*
 * Shows the compass themes as a list of name and preview image, and when one is tapped returns its
 * index to the calling activity as the "position" extra with RESULT_OK. Names come from the themes
 * string array and are paired by index with drawables in datarow. CustomListAdapter draws one row
 * per ThemeInfo. Row position, themeNames index and the returned index are the same number, so the
 * caller must read them in this order.
 */
package com.cyvenix.compassPro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class selecttheme extends Activity {
	private ListView lv;
	public static final String PREFS_NAME = "CompassTheme";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.themelist);

		try {
			lv = findViewById(R.id.ListView01);

			// The array needs at least ten entries; with fewer, the index below throws, the catch
			// shows a toast, and the list gets no adapter.
			final String[] themeNames = getResources().getStringArray(
					R.array.themes);
			final List<ThemeInfo> datarow = new ArrayList<ThemeInfo>();
			// The order of these adds fixes the meaning of each returned position, e.g. tapping
			// the third row returns 2 and names themeNames[2].
			datarow.add(new ThemeInfo(themeNames[0], R.drawable.default_));
			datarow.add(new ThemeInfo(themeNames[1], R.drawable.classical));
			datarow.add(new ThemeInfo(themeNames[2], R.drawable.spongebob));
			datarow.add(new ThemeInfo(themeNames[3], R.drawable.aqua_world));
			datarow.add(new ThemeInfo(themeNames[4], R.drawable.brown));
			datarow.add(new ThemeInfo(themeNames[5], R.drawable.golden));
			datarow.add(new ThemeInfo(themeNames[6], R.drawable.shining_silver));
			datarow.add(new ThemeInfo(themeNames[7], R.drawable.blue_magnet));
			datarow.add(new ThemeInfo(themeNames[8], R.drawable.gold_cross));
			datarow.add(new ThemeInfo(themeNames[9], R.drawable.jack_sparrow));

			lv.setAdapter(new CustomListAdapter(selecttheme.this, datarow));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					Toast.makeText(getApplicationContext(),
							"Selected theme is : " + themeNames[position],
							Toast.LENGTH_SHORT).show();
					Intent returnIntent = new Intent();
					// The caller reads this int extra under the key "position".
					returnIntent.putExtra("position", position);
					setResult(RESULT_OK, returnIntent);
					// finish closes the list at once, so only one theme can be picked per launch.
					finish();
				}
			});
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	//Theme class
	class ThemeInfo {
		/**
		 * Display name for the row text, paired with the drawable resource id shown as its
		 * preview.
		 */
		private String theme;
		private int imgResource;

		public String getTheme() {
			return theme;
		}

		public void setTheme(String value) {
			theme = value;
		}

		public int getImgResource() {
			return imgResource;
		}

		public void setImgResource(int value) {
			imgResource = value;
		}
		
		public ThemeInfo(String theme, int img) {
			this.theme = theme;
			imgResource = img;
		}
	}

	// Custom adapter
	class CustomListAdapter extends BaseAdapter {
		private List<ThemeInfo> datarow = null;
		private Activity activity;

		public CustomListAdapter(Activity activity, List<ThemeInfo> list) {
			this.activity = activity;
			datarow = list;
		}

		public int getCount() {
			return datarow.size();
		}

		public Object getItem(int position) {
			return datarow.get(position);
		}

		public long getItemId(int position) {
			// ThemeInfo does not override hashCode, so each row's id comes from its object
			// identity and changes whenever the list is rebuilt.
			return datarow.get(position).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			try {
				// A recycled row is reused when the list passes one; a new row is inflated only
				// when convertView is null.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.row, null);
				} else
					view = convertView;

				// Setting text and image on every call matters because a recycled row still shows
				// the data of its earlier item.
				ThemeInfo info = (ThemeInfo) getItem(position);

				if (info != null) {
					TextView text = view
							.findViewById(R.id.TextView01);
					text.setText(info.getTheme());
					ImageView img = view
							.findViewById(R.id.ImageView02);
					img.setImageResource(info.getImgResource());
				}
			} catch (Exception e) {
				// On failure a toast is shown and the row is returned as is, which is null if
				// inflation itself failed.
				Toast.makeText(getApplicationContext(), e.toString(),
				Toast.LENGTH_SHORT).show();
			}
			return view;
		}
	}
}

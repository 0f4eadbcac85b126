/*
 * Shows eleven categories as a checkable list with icons and saves which ones the user leaves
 * unchecked to the default shared preferences. onCreate reads a comma-separated "itemChecked"
 * string of 1/0 flags into itemChecked, or marks every category checked when nothing is saved yet.
 * The adapter's row checkboxes read and update itemChecked by position, and refuse to uncheck a
 * box while another is already unchecked. The OK button writes the flags back and passes the
 * unchecked indexes to markCategories, which stores their localized names under "categories". Both
 * OK and the back key close the screen with the slide-up animation, but only OK saves.
 */
package com.torvazo;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.TsMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Categories extends ListActivity {

	private LayoutInflater mInflater;
	private Vector<RowData> data;
	RowData rd;
	String[] title;
	String[] iconImg;
	Resources res;
	Typeface latoreg, latobla, latobol;
	Integer[] imgid;
	CustomAdapter adapter;
	List<TsMessage> messages = null;
	/**
	 * Holds one flag per category in title order, true when checked. onCreate, the row listeners
	 * in getView and the OK button all share it, and index i always means title[i].
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();
	/**
	 * Scratch count, rebuilt on each uncheck attempt; it is only meaningful inside that listener.
	 */
	int countUnChecked = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);
		
		res = getResources();
		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");

		TextView header = (TextView) findViewById(R.id.categoriessheader);
		header.setTypeface(latobol);
		
		TextView bottomborder = (TextView) findViewById(R.id.bottomborder);
		// bottomborder gets latoreg only when DBParams.dbLang is not "ro"; for "ro" it keeps the
		// typeface set in the layout.
		if(!DBParams.dbLang.equals("ro"))
			bottomborder.setTypeface(latoreg);
		
		// Order matters: indexes in title, itemChecked and the GetCategoryName switch line up, so
		// index 7 is history in all three.
		title = new String[11];

		title[0] = this.getResources().getString(R.string.science);
		title[1] = this.getResources().getString(R.string.sport);
		title[2] = this.getResources().getString(R.string.music);
		title[3] = this.getResources().getString(R.string.geography);
		title[4] = this.getResources().getString(R.string.entertainment);
		title[5] = this.getResources().getString(R.string.literature);
		title[6] = this.getResources().getString(R.string.philosophy);
		title[7] = this.getResources().getString(R.string.history);
		title[8] = this.getResources().getString(R.string.animals);
		title[9] = this.getResources().getString(R.string.films);
		title[10] = this.getResources().getString(R.string.art);

		// Initialize itemChecked[] value from preferences()
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Log.i("flow", "after prefs");
		String items = prefs.getString("itemChecked", "");
		Log.i("flow", "after prefs.getString");
		// With no saved string (first run), all eleven categories start checked.
		if (items.equals("")) {
			for (int i = 0; i < title.length; i++) {
				itemChecked.add(true);
			}
		} else {
			// Entries ending in "0" become unchecked and anything else checked. The saved string
			// ends with a comma, but String.split drops the trailing empty item, so
			// "1,0,1,1,1,1,1,1,1,1,1," reads back as eleven flags.
			String itemCheckArray[] = items.split(",");
			for (int i = 0; i < itemCheckArray.length; i++) {
				if (itemCheckArray[i].endsWith("0")) {
					itemChecked.add(false);
				} else {
					itemChecked.add(true);
				}
			}
		}

		// End initialization of categories from preferences

		ImageButton ok = (ImageButton) findViewById(R.id.ok);
		Log.i("flow", "after ImageButton ok");
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				ArrayList<String> catInts = new ArrayList<String>();
				final StringBuilder sb = new StringBuilder();

				// Example: with only index 2 unchecked this builds "1,1,0,1,1,1,1,1,1,1,1," and
				// catInts ["2"]. The comma is added whenever i < 11, which covers every one of the
				// eleven indexes, including the last.
				for (int i = 0; i < itemChecked.size(); i++) {
					if (!itemChecked.get(i)) {
						sb.append("0");
						catInts.add(String.valueOf(i));
					} else {
						sb.append("1");
					}
					if (i < 11)
						sb.append(",");
				}

				// commit writes synchronously, so the flags are stored before markCategories and
				// finish run.
				prefs.edit().putString("itemChecked", sb.toString()).commit();
				markCategories(catInts);
				Log.i("flow", sb.toString());
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			}
		});
		Log.i("flow", "after set ImageButton ok");
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new Vector<RowData>();

		// itemChecked.get(i) needs an entry for every title index, so a saved string must hold at
		// least eleven entries.
		for (int i = 0; i < title.length; i++) {
			try {
				rd = new RowData(itemChecked.get(i), title[i]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.add(rd);
		}

		// getView is overridden and inflates R.layout.category itself, so R.layout.list and
		// R.id.title only reach the ArrayAdapter constructor.
		adapter = new CustomAdapter(this, R.layout.list, R.id.title, data);
		setListAdapter(adapter);
		getListView().setTextFilterEnabled(true);
	}

	/**
	 * Row clicks do nothing; the checked state changes only through the checkbox listeners.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without writing prefs, so checkbox changes made since opening are not
		// stored. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
				return true;
			} catch (Exception e) {
				// ignore
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One list row: the localized title and its initial checked flag. getView takes the live state
	 * from itemChecked, not from mIsChecked.
	 */
	class RowData {
		protected int mId;
		protected String mTitle;
		public Boolean mIsChecked;

		RowData(Boolean isChecked, String title) {
			mTitle = title;
			mIsChecked = isChecked;
		}
	}

	class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, int resource, int textViewResourceId, List<RowData> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Reuses convertView when given and keeps its child views in a ViewHolder tag. It then
		 * sets the title, loads the icon from the drawable named by getImageName, and sets the
		 * checkbox state from itemChecked.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			RowData rowData = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			TextView title = holder.gettitle();
			title.setTypeface(latobol);

			title.setText(rowData.mTitle);

			ImageView icon = holder.getImage();
			icon.setImageResource(res.getIdentifier(getImageName(rowData.mTitle), "drawable", getPackageName()));

			final CheckBox cBox = (CheckBox) convertView.findViewById(R.id.check);
			// Each bind sets a fresh listener, replacing the one left from the row's previous
			// position. That way position always refers to the row now shown.
			cBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					CheckBox cb = (CheckBox) v.findViewById(R.id.check);

					if (cb.isChecked()) {
						Log.i("flow", "ok check");
						cBox.setChecked(true);
						itemChecked.set(position, true);
					} else if (!cb.isChecked()) {
						Log.i("flow", "cancel check");
						countUnChecked = 0;
						for (int j = 0; j < itemChecked.size(); j++) {
							if (!(itemChecked.get(j)))
								countUnChecked++;
						}
						Log.i("flow", "countUnChecked:" + String.valueOf(countUnChecked));
						if (countUnChecked < 1) {
							cBox.setChecked(false);
							itemChecked.set(position, false);
						} else {
							cBox.setChecked(true);
							itemChecked.set(position, true);
							Toast.makeText(Categories.this, getResources().getString(R.string.cancel_categories), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			Log.i("flow", "cBox.setChecked: " + itemChecked.get(position));
			// setChecked does not fire the OnClickListener, so restoring the state here leaves
			// itemChecked unchanged.
			cBox.setChecked((itemChecked.get(position)));
			
			return convertView;
		}

		/**
		 * Looks each child view up once per row view and keeps it for later binds of that view.
		 */
		private class ViewHolder {

			private View mRow;
			private TextView title = null;
			private CheckBox checkBox = null;
			private ImageView icon = null;

			public ViewHolder(View row) {
				mRow = row;
			}

			public TextView gettitle() {
				if (null == title) {
					title = (TextView) mRow.findViewById(R.id.title);
				}
				return title;
			}

			public CheckBox getCb() {
				if (null == checkBox) {
					checkBox = (CheckBox) mRow.findViewById(R.id.check);
				}
				return checkBox;
			}

			public ImageView getImage() {
				if (null == icon) {
					icon = (ImageView) mRow.findViewById(R.id.category_icon);
				}
				return icon;
			}
		}

		/**
		 * Maps a title in any of the listed languages to a drawable name; a title matching none
		 * falls back to "literature". The titles come from string resources, so a new translation
		 * shows literature's icon unless its words are added here.
		 */
		private String getImageName(String cat) {

			return cat.equals("Science") || cat.equals("Ciências") || cat.equals("Ciencias") || cat.equals("Science") || cat.equals("Ştiinţă")
					|| cat.equals("Scienze") ? "science" : cat.equals("Sports") || cat.equals("Esportes") || cat.equals("Deportes") || cat.equals("Sports")
					|| cat.equals("Sport") || cat.equals("Sport") ? "sports" : cat.equals("Music") || cat.equals("Música") || cat.equals("Música")
					|| cat.equals("Musique") || cat.equals("Muzică") || cat.equals("Musica") ? "music" : cat.equals("Geography") || cat.equals("Geografia")
					|| cat.equals("Geografía") || cat.equals("Géographie") || cat.equals("Geografie") || cat.equals("Geografia") ? "geography" : cat.equals("Entertainment")
					|| cat.equals("Entretenimento") || cat.equals("Entretenimiento") || cat.equals("Divertissement") || cat.equals("Divertisment")
					|| cat.equals("Intrattenimento") ? "entertainment" : cat.equals("Literature") || cat.equals("Literatura") || cat.equals("Literatura")
					|| cat.equals("Littérature") || cat.equals("Literatură") || cat.equals("Letteratura") ? "literature" : cat.equals("Philosophy")
					|| cat.equals("Filosofia") || cat.equals("Filosofía") || cat.equals("Philosophie") || cat.equals("Filosofie") || cat.equals("Filosofia") ? "philosophy"
					: cat.equals("History") || cat.equals("História") || cat.equals("Historia") || cat.equals("Histoire") || cat.equals("Istorie")
							|| cat.equals("Storia") ? "history" : cat.equals("Animals") || cat.equals("Animais") || cat.equals("Animales") || cat.equals("Animaux")
							|| cat.equals("Animale") || cat.equals("Animali") ? "animals" : cat.equals("Films") || cat.equals("Filmes") || cat.equals("Peliculas")
							|| cat.equals("Cinéma") || cat.equals("Filme") || cat.equals("Film") ? "films" : cat.equals("Art") || cat.equals("Arte") || cat.equals("Arte")
							|| cat.equals("Art") || cat.equals("Artă") || cat.equals("Arte") ? "art" : "literature";
		}
	}

	/**
	 * Stores names only when one or two indexes are unchecked, as 'Name' or 'Name1','Name2' in the
	 * current locale. Zero or more than two store an empty string.
	 */
	private void markCategories(ArrayList<String> categories) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int size = categories.size();

		if (size == 1) {
			String CategoryName = GetCategoryName(Integer.parseInt(categories.get(0)));
			prefs.edit().putString("categories", "'" + CategoryName + "'").commit();
		} else if (size == 2) {
			String CategoryName = GetCategoryName(Integer.parseInt(categories.get(0)));
			String concatCat = "'" + CategoryName + "'";
			CategoryName = GetCategoryName(Integer.parseInt(categories.get(1)));
			concatCat += ",'" + CategoryName + "'";
			prefs.edit().putString("categories", concatCat).commit();
		} else
			prefs.edit().putString("categories", "").commit();
	}

	/**
	 * Maps 0 to 10 to the same string resources as title; any other value yields "".
	 */
	private String GetCategoryName(int cat) {

		String category = "";

		switch (cat) {

		case 0:
			category = this.getResources().getString(R.string.science);
			break;
		case 1:
			category = this.getResources().getString(R.string.sport);
			break;
		case 2:
			category = this.getResources().getString(R.string.music);
			break;
		case 3:
			category = this.getResources().getString(R.string.geography);
			break;
		case 4:
			category = this.getResources().getString(R.string.entertainment);
			break;
		case 5:
			category = this.getResources().getString(R.string.literature);
			break;
		case 6:
			category = this.getResources().getString(R.string.philosophy);
			break;
		case 7:
			category = this.getResources().getString(R.string.history);
			break;
		case 8:
			category = this.getResources().getString(R.string.animals);
			break;
		case 9:
			category = this.getResources().getString(R.string.films);
			break;
		case 10:
			category = this.getResources().getString(R.string.art);
			break;
		}
		return category;
	}

}

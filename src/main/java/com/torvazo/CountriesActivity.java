package com.torvazo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.torvazo.Bll.SharedPreferencesManager;

/**
 * Country picker opened by GameOverPopup and Winner. The tapped country is saved under "country"
 * in the default SharedPreferences, which those screens read when they resume.
 */
public class CountriesActivity extends Activity {

	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectcountry);

		ListView countryList = (ListView) findViewById(R.id.countrylist);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.countries));
		countryList.setAdapter(adapter);

		EditText searchBox = (EditText) findViewById(R.id.search_box);
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The position is in the filtered list, so the adapter gives the country that was tapped.
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferencesManager.saveData(CountriesActivity.this, "country", adapter.getItem(position));
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			}
		});
	}

	/**
	 * Back closes the screen without saving a country.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

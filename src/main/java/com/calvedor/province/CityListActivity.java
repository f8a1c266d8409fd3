package com.calvedor.province;

import android.os.Bundle;

/**
 * City choice screen; only the unused initCityChannel methods open it, so it shows just its title.
 */
public class CityListActivity extends TitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		setTitleBar("选择城市");
	}
}

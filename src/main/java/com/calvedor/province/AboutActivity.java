/*
 * Shows the static about screen from its layout, under a fixed title passed to setTitleBar.
 */
package com.calvedor.province;

import android.os.Bundle;

public class AboutActivity extends TitleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitleBar("关于我们");
	}

}

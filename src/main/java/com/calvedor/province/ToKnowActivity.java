/*
 * Shows the toknow layout and titles it with the intent's name extra, which is blank when absent.
 */
package com.calvedor.province;

import android.os.Bundle;

public class ToKnowActivity extends TitleActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_toknow);
		setTitleBar(getIntent().getStringExtra("name"));
	}
}

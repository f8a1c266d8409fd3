/*
 * Fills the title view with the given text, blank for null; call it after setContentView supplies
 * that view.
 */
package com.calvedor.province;

import android.widget.TextView;

import com.calvedor.province.base.BaseActivity;

public class TitleActivity extends BaseActivity{
	protected void setTitleBar(String s){
        TextView tv = (TextView) this.findViewById(R.id.title);
        tv.setText(s==null?"":s);
	}

}

/*
 * Carries a response whose payload maps string keys to lists of HuDongItem, the same shape HuDong
 * holds, though the two types are not interchangeable.
 */
package com.calvedor.province.bean;

import java.util.HashMap;
import java.util.List;

public class TitleNewsData extends BaseData{

	
	
	private HashMap<String,List<HuDongItem>> object;



	public HashMap<String, List<HuDongItem>> getObject() {
		return object;
	}



	public void setObject(HashMap<String, List<HuDongItem>> object) {
		this.object = object;
	}
}

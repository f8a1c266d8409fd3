/*
 * Carries a response whose payload maps string keys to lists of HuDongItem; the getter hands back
 * the stored map itself, so changing it changes this object.
 */
package com.calvedor.province.bean;

import java.util.HashMap;
import java.util.List;

public class HuDong extends BaseData{
	
	
	private HashMap<String,List<HuDongItem>> object;

	public HashMap<String, List<HuDongItem>> getObject() {
		return object;
	}

	public void setObject(HashMap<String, List<HuDongItem>> object) {
		this.object = object;
	}




	
}

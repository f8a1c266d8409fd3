/*
 * Carries a response whose payload, object, is a list of GovernmentInfo entries, next to the
 * fields inherited from BaseData.
 */
package com.calvedor.province.bean;

import java.util.List;

public class GovernmentInfoData extends BaseData{
	private List<GovernmentInfo> object;

	public List<GovernmentInfo> getObject() {
		return object;
	}

	public void setObject(List<GovernmentInfo> object) {
		this.object = object;
	}
	
}

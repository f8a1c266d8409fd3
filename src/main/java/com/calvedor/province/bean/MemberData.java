/*
 * Carries a response whose payload, object, is a list of Member entries, beside the BaseData
 * fields.
 */
package com.calvedor.province.bean;

import java.util.List;

public class MemberData extends BaseData{
	private List<Member> object;

	public List<Member> getObject() {
		return object;
	}

	public void setObject(List<Member> object) {
		this.object = object;
	}
	
}

/*
 * Holds a response whose payload, object, is a list of ChannelItem entries, alongside whatever
 * BaseData carries.
 */
package com.calvedor.province.bean;

import java.util.List;

public class ChannelList extends BaseData {
	private List<ChannelItem> object;

	public List<ChannelItem> getObject() {
		return object;
	}

	public void setObject(List<ChannelItem> object) {
		this.object = object;
	}
	
}

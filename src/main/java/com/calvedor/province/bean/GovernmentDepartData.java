/*
 * Wraps a response whose payload is an Inner holding a map from string keys to lists of Depart
 * entries.
 */
package com.calvedor.province.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class GovernmentDepartData extends BaseData{
    public class Inner{
    	/**
    	 * Gson fills this map from the JSON key "channel" instead of the field name, so the field
    	 * can be renamed but the annotation must stay.
    	 */
    	@SerializedName("channel")
    	HashMap<String,List<Depart>> depart;

		public HashMap<String, List<Depart>> getDepart() {
			return depart;
		}

		public void setDepart(HashMap<String, List<Depart>> depart) {
			this.depart = depart;
		}
    	
    }

    private Inner object;

	public Inner getObject() {
		return object;
	}

	public void setObject(Inner object) {
		this.object = object;
	}
}

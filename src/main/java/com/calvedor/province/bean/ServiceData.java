/*
 * Models a response whose Channel payload holds a HuDongItem news list and a map from string keys
 * to DepartContainer entries, each giving a name, an id and a child list of Depart. Reading a
 * department list takes getObject(), then getChannel().get(key), then getChildChannel(), and any
 * step can yield null.
 */
package com.calvedor.province.bean;

import java.util.HashMap;
import java.util.List;

public class ServiceData extends BaseData{
	
	private Channel object;
	
    public class Channel{
    	private HashMap<String,DepartContainer> channel;
        public HashMap<String, DepartContainer> getChannel() {
			return channel;
		}



		public void setChannel(HashMap<String, DepartContainer> channel) {
			this.channel = channel;
		}



		public List<HuDongItem> getNews() {
			return news;
		}



		public void setNews(List<HuDongItem> news) {
			this.news = news;
		}



		private List<HuDongItem> news;
    }
    
    /**
     * DepartContainer, like Channel, is a non-static inner class, so it can only be built through
     * a ServiceData instance.
     */
    public class DepartContainer{

		private List<Depart> childChannel;



		public List<Depart> getChildChannel() {
			return childChannel;
		}



		public void setChildChannel(List<Depart> childChannel) {
			this.childChannel = childChannel;
		}



		public String getName() {
			return name;
		}



		public void setName(String name) {
			this.name = name;
		}



		public String getId() {
			return id;
		}



		public void setId(String id) {
			this.id = id;
		}



		private String name;



		private String id;
    	
    }




	public Channel getObject() {
		return object;
	}



	public void setObject(Channel object) {
		this.object = object;
	}
}

/*
 * Models a response whose Inner payload holds a list of Depart entries under channel and a list of
 * HuDongItem entries under news.
 */
package com.calvedor.province.bean;

import java.io.Serializable;
import java.util.List;

public class OpenData extends BaseData{
	
	
	private Inner object;

	public Inner getObject() {
		return object;
	}

	public void setObject(Inner object) {
		this.object = object;
	}



    /**
     * Inner declares Serializable and a public no-argument constructor; being non-static, it still
     * needs an OpenData instance to be constructed.
     */
    public class  Inner implements Serializable{
        public  Inner()
        {}
        private List<Depart> channel;

        public List<Depart> getChannel() {
            return channel;
        }

        public void setChannel(List<Depart> channel) {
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
}

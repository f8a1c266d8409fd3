/*
 * Models a response with one Inner payload that groups several collections: a string list named
 * news_sort, a keyed map of news lists, a channel list and two NewsItem lists. Only yw_news is
 * read from a JSON key that differs from its field name.
 */
package com.calvedor.province.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class IndexData extends BaseData {
    /**
     * Inner is a non-static inner class, so Java code outside IndexData has to build one through
     * an IndexData instance, as in indexData.new Inner().
     */
    public class Inner {
    	List<String> news_sort;
		public List<String> getNews_sort() {
			return news_sort;
		}

		public void setNews_sort(List<String> news_sort) {
			this.news_sort = news_sort;
		}
		/**
		 * Gson fills yw_news from the JSON key "news"; the other Inner fields are matched by their
		 * own names, so renaming any of them changes which key is read.
		 */
		@SerializedName("news")
		List<NewsItem> yw_news;

		public List<NewsItem> getYw_news() {
			return yw_news;
		}

		public void setYw_news(List<NewsItem> yw_news) {
			this.yw_news = yw_news;
		}
		Map<String, List<NewsItem>> normal_news;

		public Map<String, List<NewsItem>> getNormal_news() {
			return normal_news;
		}

		public void setNormal_news(Map<String, List<NewsItem>> normal_news) {
			this.normal_news = normal_news;
		}
		
        List<ChannelItem> channels;

        public List<ChannelItem> getChannels() {
            return channels;
        }

        public void setChannels(List<ChannelItem> channels) {
            this.channels = channels;
        }

        List<NewsItem> lbt_news;

        public List<NewsItem> getLbt_news() {
            return lbt_news;
        }

        public void setLbt_news(List<NewsItem> lbt_news) {
            this.lbt_news = lbt_news;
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

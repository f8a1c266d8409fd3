/*
 * Models a response whose Inner payload pairs a ChannelItem list with a NewsItem list; it matches
 * LeaderData's Inner minus the leader, yet the types differ, so neither can stand in for the
 * other.
 */
package com.calvedor.province.bean;

import java.util.List;

public class NewsAndChannelData extends BaseData{
	public class Inner{
		List<ChannelItem> channels;

		public List<ChannelItem> getChannels() {
			return channels;
		}
		List<NewsItem> news;
		

		public List<NewsItem> getNews() {
			return news;
		}

		public void setNews(List<NewsItem> news) {
			this.news = news;
		}

		public void setChannels(List<ChannelItem> channels) {
			this.channels = channels;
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

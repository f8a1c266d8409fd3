/*
 * Models a response whose Inner payload bundles a channel list, a news list and one Leader; each
 * accessor stores or returns the very reference it is given, with no copying and no null checks.
 */
package com.calvedor.province.bean;

import java.util.List;

public class LeaderData extends BaseData {
	public class Inner{
		List<ChannelItem> channels;

		public List<ChannelItem> getChannels() {
			return channels;
		}
		List<NewsItem> news;
		

		public List<NewsItem> getNews() {
			return news;
		}
		Leader leader;

		public Leader getLeader() {
			return leader;
		}

		public void setLeader(Leader leader) {
			this.leader = leader;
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

/*
 * Carries a response whose Inner payload holds two strings, summary and store; both start null and
 * stay null until set or filled from input.
 */
package com.calvedor.province.bean;

public class NewsInfoEntity extends BaseData{

	private Inner object;

	public Inner getObject() {
		return object;
	}

	public void setObject(Inner object) {
		this.object = object;
	}

	public class Inner{
		private String summary;
        private String store;
		public String getSummary() {
			return summary;
		}
		public void setSummary(String summary) {
			this.summary = summary;
		}
        public String getStore() {
            return store;
        }

        public void setStore(String store) {
            this.store = store;
        }
	}
	
}

/*
 * Loads the device's channel list from the portal API, shows it as check boxes and posts the
 * checked ids back. onCreate wires the list and the save button, then getData asks the server;
 * callback refills channels and seeds chosen from each item's selected flag. The adapter reads
 * both and changes chosen on each tap, and save walks channels to build the id string.
 * saveCallback closes the screen with RESULT_OK only on a successful answer.
 */
package com.calvedor.province;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.calvedor.province.bean.ChannelItem;
import com.calvedor.province.bean.ChannelList;
import com.calvedor.province.data.GetDataFromServer;
import com.calvedor.province.data.GetDataFromServerInterface;
import com.calvedor.province.tool.NetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick the home page's channels. Saving sends the chosen ids in list order and
 * returns RESULT_OK, so IndexFragment reloads; leaving with back returns nothing.
 */
public class ChannelActivity extends TitleActivity {
	/**
	 * Set in onCreate before getData runs, and used as the Context for toasts, the inflater and
	 * the service.
	 */
	Activity activity;
	ListView mListView;
	/**
	 * Kept in the server's order; save walks this list rather than the set, so the ids go out in
	 * list order.
	 */
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();
	/** Ids of the checked channels. */
	private Set<String> chosen = new HashSet<String>();
	/**
	 * Created before getData, so the callback's notifyDataSetChanged always has an adapter to
	 * reach.
	 */
	private ChannelAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_channel);
		setTitleBar("栏目管理");
		mListView = (ListView) findViewById(R.id.mListView);
		adapter = new ChannelAdapter();
		mListView.setAdapter(adapter);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				save();
			}
		});
		// Runs after the adapter is attached, so the rows appear as soon as the answer arrives.
		getData();
	}

	private void getData() {
		// With no network nothing is requested and the list stays empty; a tap on save then sends
		// an empty id string.
		if (!NetUtils.isConnected(activity)) {
			Toast toast = Toast.makeText(activity, "无法连接到网络", Toast.LENGTH_LONG);
			VdsAgent.showToast(toast);
			return;
		}
		showTip();
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		// deviceId was filled by BaseActivity.onCreate, which ran in super.onCreate above.
		Call<ChannelList> call = gdf.getChannelList(deviceId);
		call.enqueue(callback);
	}

	private void save() {
		// The chosen ids in list order, e.g. "3070000,2010000".
		StringBuilder cids = new StringBuilder();
		for (ChannelItem item : channels) {
			// A HashSet has no order, so membership is tested here while walking channels; ids in
			// chosen that are not in channels are never sent.
			if (chosen.contains(item.getId())) {
				// The comma goes before every id but the first, so one chosen channel gives just
				// its id with no comma.
				if (cids.length() > 0) {
					cids.append(",");
				}
				cids.append(item.getId());
			}
		}
		// The loading dialog stays up until saveCallback hides it on either outcome.
		showTip();
		GetDataFromServerInterface gdf = GetDataFromServer.getInstance(activity).getService();
		Call<Object> call = gdf.manageChannel(deviceId, cids.toString());
		call.enqueue(saveCallback);
	}

	private Callback<ChannelList> callback = new Callback<ChannelList>() {
		@Override
		public void onResponse(Call<ChannelList> call, Response<ChannelList> response) {
			hideTip();
			// Both collections are cleared first, so a reload replaces the rows instead of adding
			// to them.
			channels.clear();
			chosen.clear();
			// A missing body or object leaves the list empty rather than throwing.
			if (response.body() != null && response.body().getObject() != null) {
				channels.addAll(response.body().getObject());
			}
			// The server's selected flags give the starting checks; after this, only taps change
			// chosen.
			for (ChannelItem item : channels) {
				if (item.isSelected()) {
					chosen.add(item.getId());
				}
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Call<ChannelList> call, Throwable t) {
			hideTip();
			Toast toast = Toast.makeText(activity, "获取栏目失败", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
			t.printStackTrace();
		}
	};

	private Callback<Object> saveCallback = new Callback<Object>() {
		@Override
		public void onResponse(Call<Object> call, Response<Object> response) {
			hideTip();
			// Only an HTTP 2xx answer counts as saved; the body is not read.
			if (response.isSuccessful()) {
				setResult(RESULT_OK);
				finish();
			} else {
				Toast toast = Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT);
				VdsAgent.showToast(toast);
			}
		}

		@Override
		public void onFailure(Call<Object> call, Throwable t) {
			hideTip();
			Toast toast = Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
			t.printStackTrace();
		}
	};

	private class ChannelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public ChannelItem getItem(int position) {
			return channels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChannelItem item = getItem(position);
			// A recycled row is reused as it is; only a new row is inflated, and the check box is
			// looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.channel_item, null);
			}
			CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
			check.setText(item.getName());
			// The check state comes from chosen, not from the view, so a recycled row shows the
			// state of the channel it now holds.
			check.setChecked(chosen.contains(item.getId()));
			// Rebound on every bind so a recycled row changes the channel it now shows.
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// The click has already toggled the box, so isChecked is the new state to
					// record.
					if (((CheckBox) v).isChecked()) {
						chosen.add(item.getId());
					} else {
						chosen.remove(item.getId());
					}
				}
			});
			return convertView;
		}
	}
}

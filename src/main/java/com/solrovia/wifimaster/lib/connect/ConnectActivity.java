package com.solrovia.wifimaster.lib.connect;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.event.EventDispatcher;
import com.solrovia.wifimaster.lib.event.EventListener;
import com.solrovia.wifimaster.lib.event.EventType;
import com.solrovia.wifimaster.lib.event.data.WifiEventData;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.ui.PullDownListView;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;

/**
 * The connect screen: the scan list in sections under a header with the connection state, or the
 * header alone while the list is empty. It follows the Wi-Fi events and answers the detail
 * screen's results.
 */
public class ConnectActivity extends Activity {
	private static final EventType[] EVENTS = { EventType.WIFI_STATE_CHANGED, EventType.WIFI_CONNECTED,
			EventType.WIFI_DISCONNECTED, EventType.AUTHENTICATING_ERROR };
	private WifiConnectAdapter adapter;
	private View firstHeaderView;
	private PullDownListView listView;
	/** The joined network the success dialog was last shown for. */
	private AccessPoint announcedNetwork;
	private boolean scanned;

	/** Held here because EventDispatcher keeps only a soft reference. */
	private final EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(EventType type, Intent intent) {
			switch (type) {
				case WIFI_STATE_CHANGED:
					int state = intent.getIntExtra("WIFI_STATE_CHANGED", WifiManager.WIFI_STATE_UNKNOWN);
					if (state == WifiManager.WIFI_STATE_ENABLED || state == WifiManager.WIFI_STATE_DISABLED) {
						adapter.reload(true);
					}
					break;
				case WIFI_CONNECTED:
					adapter.setConnectState("CONNECTED");
					adapter.refreshList();
					showConnectSuccess();
					break;
				case WIFI_DISCONNECTED:
					adapter.setConnectState("DISCONNECTED");
					adapter.refreshList();
					break;
				case AUTHENTICATING_ERROR:
					WifiEventData data = (WifiEventData) intent.getSerializableExtra("SUPPLICANT_STATE_CHANGED");
					if (data != null && data.accessPoint != null) {
						adapter.onConnectResult(false, data.accessPoint);
					}
					break;
				default:
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_layout);
		adapter = new WifiConnectAdapter(this);
		adapter.setActivity(this);
		firstHeaderView = findViewById(R.id.connect_empty_view);
		listView = findViewById(R.id.pulllistview);
		View headerView = getLayoutInflater().inflate(R.layout.connect_header_view, listView, false);
		adapter.bindHeaderViews(firstHeaderView, headerView);
		adapter.setListView(listView);
		listView.addHeaderView(headerView, null, false);
		listView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.list_section, listView, false));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		// The adapter counts rows from its first item, the list from its first header view.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.onItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
			}
		});
		listView.setOnRefreshListener(new PullDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				adapter.reload(true);
			}
		});
		for (EventType type : EVENTS) {
			EventDispatcher.addListener(type, eventListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!WifiConnector.getInstance(this).isWifiEnabled()) {
			adapter.resetHeader(firstHeaderView, 0);
		}
		// The first showing scans and looks the keys up; later ones merge a scan into the list.
		if (scanned) {
			adapter.loadData();
		} else {
			scanned = true;
			adapter.reload(true);
		}
	}

	@Override
	protected void onDestroy() {
		for (EventType type : EVENTS) {
			EventDispatcher.removeListener(type, eventListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1 || data == null) {
			return;
		}
		AccessPoint item = (AccessPoint) data.getSerializableExtra("CONNECT_ITEM");
		if (item == null) {
			return;
		}
		WifiConnector connector = WifiConnector.getInstance(this);
		switch (resultCode) {
			case 11:
				adapter.showPasswordDialog(item);
				break;
			case 12:
				connector.removeNetwork(item);
				adapter.reload(true);
				break;
			case 13:
				adapter.onConnectResult(connector.connectNetwork(item), item);
				break;
			case 14:
				connector.disableNetwork(item);
				adapter.reload(true);
				break;
			default:
		}
	}

	/**
	 * Shows the success dialog once for each network the connector joined.
	 */
	private void showConnectSuccess() {
		WifiConnector connector = WifiConnector.getInstance(this);
		AccessPoint joined = connector.getCurrentNetwork();
		// Only a network joined through the connector comes back as the same object on each call;
		// a saved network joined elsewhere is built anew.
		if (joined == null || joined != connector.getCurrentNetwork() || joined == announcedNetwork) {
			return;
		}
		announcedNetwork = joined;
		FullVersionUtils.showConnectSuccessDialog(this);
	}
}

/*
 * Confirm handler of the share dialog, which connects to the item with the entered password
 * through connectDefault. If a header exists, it is set to a connecting state. The item's password
 * list is then set to the entered text, the current network is disabled and the item's network is
 * removed before connecting.
 */
package com.solrovia.wifimaster.lib.connect;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;
import com.wifi.support.core.model.ApInfo;

import java.util.ArrayList;

final class ShareConfirmListener implements DialogInterface.OnClickListener {
	private WifiConnectAdapter owner;
	private final AccessPoint wifiItem;
	private final EditText passwordInput;

	ShareConfirmListener(WifiConnectAdapter outer, AccessPoint wifiItem, EditText passwordInput) {
		this.owner = outer;
		this.wifiItem = wifiItem;
		this.passwordInput = passwordInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// sharedItem is static, so it belongs to the adapter class as a whole and holds the last
		// item confirmed from any instance.
		WifiConnectAdapter.sharedItem = wifiItem;
		if (owner.headerView != null) {
			TextView nameText = owner.headerView
					.findViewById(R.id.item_name);
			TextView statusText = owner.headerView.findViewById(R.id.item_desc);
			ImageView iconView = owner.headerView
					.findViewById(R.id.item_icon);
			ImageView connectedIV = owner.headerView.findViewById(R.id.wifiConnectedIV);
			nameText.setText(wifiItem.getSsid());
			statusText.setText(owner.context.getResources().getText(R.string.mobowifi_connect_status_connecting));
			statusText.setTextColor(owner.context.getResources().getColor(R.color.connect_save_desc));
			iconView.setImageResource(R.drawable.wifi_connecting);
			connectedIV.setVisibility(View.GONE);
			FullVersionUtils.startFrameAnimation(iconView);
		}
		String password = passwordInput.getText().toString();
		ArrayList<ApInfo> passwordList = new ArrayList<>();
		passwordList.add(new ApInfo(0, password));
		wifiItem.setPwdList(passwordList);
		AccessPoint connectedNetwork = WifiConnector.getInstance(owner.context)
				.getConnectedNetwork();
		if (connectedNetwork != null) {
			WifiConnector.getInstance(owner.context).disableNetwork(connectedNetwork);
		}
		// The order is: disable the current network, remove the item's network, then connect. The
		// "wifi_share" event is logged only after the result has been reported.
		WifiConnector.getInstance(owner.context).removeNetwork(wifiItem);
		boolean connected = WifiConnector.getInstance(owner.context).connectDefault(wifiItem);
		owner.onConnectResult(connected, wifiItem);
		WifiDataUtil.onEvent(owner.context, "wifi_share");
	}
}

/*
 * OK handler of the password input dialog, which connects to the chosen network with the typed
 * password. If a header exists, it is first set to a connecting state. The typed text then becomes
 * the item's password list, the current network is disabled and the item is forced to type 0.
 * Finally connectNetwork's result goes to owner.onConnectResult.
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

final class InputOkListener implements DialogInterface.OnClickListener {
	private WifiConnectAdapter owner;
	private final EditText input;
	private final AccessPoint wifiItem;

	InputOkListener(WifiConnectAdapter outer, EditText input, AccessPoint wifiItem) {
		this.owner = outer;
		this.input = input;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The text is used exactly as typed; it is not trimmed or checked here.
		String pwd = input.getText().toString();
		WifiDataUtil.onEvent(owner.context, "input_dialog_ok");
		if (owner.headerView != null) {
			TextView nameText = owner.headerView.findViewById(R.id.item_name);
			TextView statusText = owner.headerView.findViewById(R.id.item_desc);
			ImageView iconView = owner.headerView.findViewById(R.id.item_icon);
			nameText.setText(wifiItem.getSsid());
			statusText.setText(owner.context.getResources().getText(R.string.mobowifi_connect_status_connecting));
			statusText.setTextColor(owner.context.getResources().getColor(R.color.connect_save_desc));
			iconView.setImageResource(R.drawable.wifi_connecting);
			owner.headerView.findViewById(R.id.wifiConnectedIV).setVisibility(View.GONE);
			FullVersionUtils.startFrameAnimation(iconView);
		}
		ArrayList<ApInfo> passwordList = new ArrayList<>();
		// The item's password list becomes a new one-element list that holds just this password.
		passwordList.add(new ApInfo(0, pwd));
		wifiItem.setPwdList(passwordList);
		AccessPoint connectedAp = WifiConnector.getInstance(owner.context).getConnectedNetwork();
		if (connectedAp != null) {
			WifiConnector.getInstance(owner.context).disableNetwork(connectedAp);
		}
		// Type is set to 0 before connecting, whatever type the item had before.
		wifiItem.setType(0);
		boolean connected = WifiConnector.getInstance(owner.context).connectNetwork(wifiItem);
		owner.onConnectResult(connected, wifiItem);
	}
}

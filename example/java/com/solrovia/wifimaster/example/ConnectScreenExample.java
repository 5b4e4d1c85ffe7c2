package com.solrovia.wifimaster.example;

import static com.solrovia.wifimaster.lib.DeviceFixture.scan;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovia.stub.VendorServer;
import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.ConnectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host app's part: the device sees a few networks, the app starts the library and opens the
 * connect screen. Prints what the screen shows and saves it as target/connect-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectScreenExample {

	@Test
	public void showConnectScreen() throws Exception {
		VendorServer server = VendorServer.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			WifiManager wifiManager = app.getSystemService(WifiManager.class);
			wifiManager.setWifiEnabled(true);
			shadowOf(wifiManager).setScanResults(Arrays.asList(scan("CafeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -45),
					scan("Lobby", "02:00:00:00:01:01", "[ESS]", -60), scan("HomeNet", "66:77:88:99:AA:BB", "[WPA2-PSK-CCMP][ESS]", -55),
					scan("Attic", "02:00:00:00:01:02", "[WPA-PSK-TKIP][ESS]", -75)));

			MoboWiFiLib.init(app, true);
			// Shown before it resumes: the scan it starts fills the list on the main looper.
			ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class).create().start()
					.postCreate(null).visible().resume().get();
			ListView list = screen.findViewById(R.id.pulllistview);
			long end = System.currentTimeMillis() + 10000;
			// The rows come in, then the key lookup on the stub server marks the network it has
			// keys for.
			while (!screenText(list).contains("Shared key") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			System.out.println(screenText(list));

			View decor = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/connect-screen.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** The header's name and state, then each row as [section] name - description. */
	private static String screenText(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.item_progressbar) != null) {
				text.append("Header: ").append(shown(child, R.id.item_name)).append(" - ")
						.append(shown(child, R.id.item_desc)).append('\n');
			} else if (child.findViewById(R.id.connect_item_layout) != null) {
				String section = shown(child, R.id.connect_item_category);
				if (!section.isEmpty()) {
					text.append('[').append(section).append("]\n");
				}
				text.append("  ").append(shown(child, R.id.item_name)).append(" - ")
						.append(shown(child, R.id.item_desc)).append('\n');
			}
		}
		return text.toString();
	}

	private static String shown(View parent, int id) {
		TextView view = parent.findViewById(id);
		return view.isShown() ? view.getText().toString() : "";
	}
}

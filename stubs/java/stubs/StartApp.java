// The start: runs the app under Robolectric (the host here) with the speaker, host and content
// server stand-ins, from SplashActivity to Home, and prints what Home shows.
// mvn -q test -Dtest=StartApp [-Dspeaker=none]
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.activities.HomeActivity;
import com.garnelix.ue.ueminiboom.activities.SplashActivity;
import com.garnelix.ue.ueminiboom.fragments.UERedRockFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
public class StartApp {

	@Test
	public void start() {
		boolean withSpeaker = !"none".equals(System.getProperty("speaker"));
		App app = App.getInstance();
		try (Host host = new Host(app, withSpeaker ? new Speaker() : null)) {
			HomeActivity home = launch(host).get();
			System.out.println(describe(home));
		}
	}

	/** Launches the app as the launcher does and follows it to Home, once Home shows its state. */
	public static ActivityController<HomeActivity> launch(Host host) {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		App app = App.getInstance();
		host.idleUntil(() -> {
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
		}, 20000);
		splash.pause(); // Splash has finished itself; the OS ends it around Home's start
		ActivityController<HomeActivity> home =
				Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		splash.stop().destroy();
		View getOne = home.get().findViewById(R.id.home_get_one_link);
		host.idleUntil(() -> !getOne.isEnabled() || app.getRedRockDevice() == null
				|| app.getRedRockDevice().getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED, 20000);
		host.idleFor(1000);
		return home;
	}

	static int colour(HomeActivity home) {
		return ((UERedRockFragment) home.getSupportFragmentManager().findFragmentById(R.id.redrock)).getDeviceColor();
	}

	/** What Home shows: connected or not, the speaker's colour name and the version label. */
	public static String describe(HomeActivity home) {
		boolean connected = !home.findViewById(R.id.home_get_one_link).isEnabled();
		String version = ((TextView) home.findViewById(R.id.home_version)).getText().toString();
		return "Home: " + (connected ? "connected" : "disconnected")
				+ "\nSpeaker colour: " + App.getInstance().getSpeakerColorName(colour(home))
				+ "\nVersion: " + version;
	}
}

// The start: runs the app under Robolectric (the host here) with the speaker, host and content
// server stand-ins, from SplashActivity to Home, and prints what Home shows.
// mvn -q test -Dtest=StartApp [-Dspeaker=none]
package stubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkShadowBluetoothDevice.class)
@LazyApplication(LazyLoad.ON) // the content server is up before App.onCreate syncs with it
public class StartApp {

	@Test
	public void start() {
		boolean withSpeaker = !"none".equals(System.getProperty("speaker"));
		try (ContentServer content = new ContentServer()) {
			App app = (App) RuntimeEnvironment.getApplication();
			try (Host host = new Host(app, withSpeaker ? new Speaker() : null)) {
				HomeActivity home = launch(host).get();
				System.out.println(describe(home));
			}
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
		ActivityController<HomeActivity> home = follow(splash, HomeActivity.class);
		splash.destroy(); // the splash has finished itself; the OS ends it
		View getOne = home.get().findViewById(R.id.home_get_one_link);
		host.idleUntil(() -> !getOne.isEnabled() || app.getRedRockDevice() == null
				|| app.getRedRockDevice().getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED, 20000);
		host.idleFor(1000);
		return home;
	}

	/**
	 * Builds the screen that the one of from has started, as the OS does: from pauses, the new
	 * screen shows, then from stops.
	 */
	public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> next) {
		Intent intent = shadowOf(App.getInstance()).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		from.pause();
		ActivityController<T> controller = Robolectric.buildActivity(next, intent).setup();
		from.stop();
		return controller;
	}

	public static int colour(HomeActivity home) {
		return ((UERedRockFragment) home.getSupportFragmentManager().findFragmentById(R.id.redrock)).getDeviceColor();
	}

	/**
	 * What Home shows: connected or not, the speaker's colour name, the firmware-update star and
	 * the version label.
	 */
	public static String describe(HomeActivity home) {
		boolean connected = !home.findViewById(R.id.home_get_one_link).isEnabled();
		String version = ((TextView) home.findViewById(R.id.home_version)).getText().toString();
		return "Home: " + (connected ? "connected" : "disconnected")
				+ "\nSpeaker colour: " + App.getInstance().getSpeakerColorName(colour(home))
				+ "\nFirmware update star: " + (home.findViewById(R.id.home_star).getAlpha() > 0.5f ? "shown" : "hidden")
				+ "\nVersion: " + version;
	}
}

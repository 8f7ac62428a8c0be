package de.galvalio.pkr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

public class SplashActivity extends Activity {
	private static String TAG = SplashActivity.class.getName();
	/**
	 * Value in seconds; it is multiplied by 1000 for sleep, so 3 gives 3000 ms.
	 */
	private static long SLEEP_TIME = 3;	// Sleep for some time

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		// Locks the splash screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Start timer and launch main activity
		IntentLauncher launcher = new IntentLauncher();
		launcher.start();
	}

	private class IntentLauncher extends Thread {
		/**
		 * Sleep for some time and than start new activity.
		 */
		@Override
		public void run() {
			try {
				// Sleeping
				Thread.sleep(SLEEP_TIME * 1000);
			} catch (Exception e) {
				// If the sleep is interrupted, the main activity still starts, just earlier.
				Log.e(TAG, e.getMessage());
			}
			// Back during the wait finishes this splash, and a recreated splash starts its own
			// launcher, so this one then opens nothing.
			if (isFinishing() || isChangingConfigurations()) {
				return;
			}

			// Start main activity
			Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
			SplashActivity.this.startActivity(intent);
			// Finishing removes the splash screen from the back stack, so Back from the main
			// screen does not return here.
			SplashActivity.this.finish();
		}
	}
}

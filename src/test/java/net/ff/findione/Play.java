package net.ff.findione;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The game's start, with Robolectric as its host: it launches the manifest's launcher activity on a
 * 480x800 screen and plays the device's part, which Robolectric leaves out (a stand-in): the
 * surface is created and destroyed, its holder hands MySurfaceView's draw loop a canvas on a
 * Bitmap, and the music gets media info. The player's steps come from -Dsteps, separated by ';':
 * tap X Y, back, wait SECONDS, home, return. After each step the last frame goes to target/play/.
 * Run: mvn -q test -Dtest=Play -Dsteps="tap 240 240; back"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Play.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	/** The surface: a canvas on a Bitmap of the view's size, locked while the game draws. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		class Holder extends FakeSurfaceHolder {
			final ReentrantLock lock = new ReentrantLock();
			Bitmap frame;
			volatile int posted;
			volatile boolean live;

			@Override
			public Canvas lockCanvas() {
				lock.lock();
				if (frame == null)
					frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posted++;
				lock.unlock();
			}
		}
	}

	static ActivityController<? extends Activity> game;
	static MediaPlayer music;

	/** Starts the game as the launcher does, then creates its surface. */
	static void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		surface(true);
	}

	static MySurfaceView view() {
		return ffActivity.instance.findViewById(R.id.view3d);
	}

	static void surface(boolean created) throws InterruptedException {
		Screen.Holder holder = (Screen.Holder) view().getHolder();
		holder.live = created;
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created)
				callback.surfaceCreated(holder);
			else
				callback.surfaceDestroyed(holder);
		}
		// The draw loop ends within one frame once the surface is gone.
		if (!created)
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().equals("thread_one"))
					thread.join();
	}

	static void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			ffActivity.instance.dispatchTouchEvent(event);
			event.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void back() {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
			ffActivity.instance.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The game leaves the screen: paused, its surface destroyed, stopped. */
	static void home() throws InterruptedException {
		game.pause();
		surface(false);
		game.stop();
	}

	static void comeBack() throws InterruptedException {
		game.restart().resume();
		surface(true);
	}

	/** The last frame the game drew; while the surface lives, one wholly drawn after this call. */
	static Bitmap frame() throws InterruptedException {
		Screen.Holder holder = (Screen.Holder) view().getHolder();
		for (int wanted = holder.posted + 2, n = 0; holder.live && holder.posted < wanted && n < 500; n++)
			Thread.sleep(10);
		holder.lock.lock();
		try {
			return holder.frame.copy(Bitmap.Config.ARGB_8888, false);
		} finally {
			holder.lock.unlock();
		}
	}

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		launch();
		File dir = new File("target/play");
		dir.mkdirs();
		String[] steps = ("start;" + System.getProperty("steps", "")).split(";");
		for (int n = 0; n < steps.length; n++) {
			String[] word = steps[n].trim().split("\\s+");
			switch (word[0]) {
			case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
			case "back": back(); break;
			case "wait": Thread.sleep((long) (Float.parseFloat(word[1]) * 1000)); break;
			case "home": home(); break;
			case "return": comeBack(); break;
			}
			File file = new File(dir, String.format("%02d.png", n));
			try (FileOutputStream out = new FileOutputStream(file)) {
				frame().compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("step " + n + ": " + steps[n].trim() + " -> " + file);
			if (ffActivity.instance.isFinishing()) {
				System.out.println("the game closed");
				break;
			}
		}
		surface(false);
	}
}

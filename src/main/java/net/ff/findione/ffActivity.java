package net.ff.findione;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The game's start: shows layout main, whose MySurfaceView runs the menu and the rounds.
 */
public class ffActivity extends Activity {
	public static ffActivity instance;
	// Saved progress: "big" is the highest unlocked level.
	public static SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		sp = getSharedPreferences("findione", MODE_PRIVATE);
		// On the very first start only level 1 is open.
		if (!sp.contains("big"))
			sp.edit().putInt("big", 1).commit();
		setContentView(R.layout.main);
		// The back key goes to the focused view, where MySurfaceView.onKeyDown handles it.
		findViewById(R.id.view3d).requestFocus();
	}
}

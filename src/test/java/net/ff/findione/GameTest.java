package net.ff.findione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of the game, played through its start as a player plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Play.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@Before
	public void start() throws Exception {
		Play.launch();
	}

	@After
	public void end() throws Exception {
		Play.surface(false);
	}

	@Test
	public void firstStartShowsMenuWithOnlyLevelOneLitAndLoopsMusic() throws Exception {
		Bitmap frame = Play.frame();
		GameMenu menu = Play.view().gameMenu;
		int row = menu.bmLevelOne.getHeight() + menu.pY;
		assertEquals(menu.bmLevelOne.getPixel(5, 5), frame.getPixel(menu.oneX + 5, menu.oneY + 5));
		for (int k = 1; k < 5; k++)
			assertEquals(menu.bmLevelTwoDark.getPixel(5, 5), frame.getPixel(menu.oneX + 5, menu.oneY + k * row + 5));
		assertTrue(Play.music.isLooping());
		assertTrue(shadowOf(Play.music).isReallyPlaying());
	}
}

/*
 * Plays the game through Play's launcher with real touch and key events on the 480x800 screen,
 * then checks saved preferences, fields of GameMenu and GameCase and pixels of the drawn frame.
 * The helpers turn layout fields into tap points. The game loop runs on its own thread, so waitFor
 * polls under the round's lock. Each test begins with Play.launch, and the @After method destroys
 * the surface so the draw thread ends before the next test starts.
 */
package net.ff.findione;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The jobs of the game, played through its start as a player plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Play.Screen.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * Same file name and mode that ffActivity opens, so a test can seed progress before launch and
	 * read it back afterwards.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("findione", Context.MODE_PRIVATE);
	}

	static GameCase round() {
		return Play.view().gameCase;
	}

	static void openLevel(int level) {
		GameMenu menu = Play.view().gameMenu;
		int h = menu.bmLevelOne.getHeight();
		// Menu rows stack down from oneY, each one image height plus the pY gap. With h 80 and pY
		// 20, level 3 taps oneY + 2*100 + 40, the middle of its row.
		Play.tap(menu.oneX + menu.bmLevelOne.getWidth() / 2, menu.oneY + (level - 1) * (h + menu.pY) + h / 2);
	}

	/** Taps the middle of a difference on the top or the bottom picture. */
	static void tapDifference(HRect rect, boolean bottom) {
		GameCase round = round();
		// HRect coordinates are relative to a picture, so only y gets the chosen picture's top
		// added; x needs no offset.
		Play.tap(rect.x + rect.w / 2, rect.y + rect.h / 2 + (bottom ? round.downImageY : round.upImageY));
	}

	static void findAll() {
		// Looping over a copy means any change to remainingVec during the taps does not disturb
		// the loop.
		for (HRect rect : new ArrayList<HRect>(round().remainingVec))
			tapDifference(rect, false);
	}

	static void tapHint() {
		GameCase round = round();
		// Taps 10 pixels inside the hint button's top left rather than its middle.
		Play.tap(round.bmTishiX + 10, round.bmTishiY + 10);
	}

	/** Taps the dialog at an offset from its top left. */
	static void tapDialog(int x) {
		GameCase round = round();
		// The y offset is fixed at 155; tests pick a dialog button with x values of 60, 150 or
		// 200.
		Play.tap(round.drawBitmapX + x, round.drawBitmapY + 155);
	}

	/**
	 * Waits for the game's own loop, which runs logic ten times a second; the round's lock keeps a
	 * round change from being seen half done.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 50 tries 100 ms apart, about five seconds, before the test fails.
		for (int n = 0; n < 50; n++) {
			synchronized (round()) {
				if (condition.getAsBoolean())
					return;
			}
			Thread.sleep(100);
		}
		fail();
	}

	static boolean played(int resource) {
		// soundPool is private, so it is read by reflection; wasResourcePlayed is true for any
		// play since the pool was made.
		SoundPool pool = ReflectionHelpers.getField(Play.view(), "soundPool");
		return shadowOf(pool).wasResourcePlayed(resource);
	}

	@After
	public void end() throws Exception {
		// Destroying the surface makes Play.surface join the "thread_one" draw loop, so no game
		// thread outlives the test.
		Play.surface(false);
	}

	@Test
	public void firstStartShowsMenuWithOnlyLevelOneLitAndLoopsMusic() throws Exception {
		Play.launch();
		assertEquals(1, prefs().getInt("big", -1));
		Bitmap frame = Play.frame();
		GameMenu menu = Play.view().gameMenu;
		int row = menu.bmLevelOne.getHeight() + menu.pY;
		// Compares one pixel 5 in from each row's top left: row 0 must match the lit image, rows 1
		// to 4 the dark one.
		assertEquals(menu.bmLevelOne.getPixel(5, 5), frame.getPixel(menu.oneX + 5, menu.oneY + 5));
		for (int k = 1; k < 5; k++)
			assertEquals(menu.bmLevelTwoDark.getPixel(5, 5), frame.getPixel(menu.oneX + 5, menu.oneY + k * row + 5));
		assertTrue(Play.music.isLooping());
		assertTrue(shadowOf(Play.music).isReallyPlaying());
	}

	@Test
	public void menuOpensLitRowAtSavedRoundIgnoresDarkRowsAndGapsAndBackCloses() throws Exception {
		prefs().edit().putInt("1smallL", 2).commit();
		Play.launch();
		GameMenu menu = Play.view().gameMenu;
		// This tap falls in the gap halfway down pY below row 1, and level 2 is still dark, so
		// neither tap may leave the menu.
		Play.tap(menu.oneX + 10, menu.oneY + menu.bmLevelOne.getHeight() + menu.pY / 2);
		openLevel(2);
		assertEquals(Play.view().GAME_MENU, Play.view().gameState);
		openLevel(1);
		assertEquals(Play.view().GAMEING, Play.view().gameState);
		// The seeded "1smallL" of 2 makes the round open at saved round 2.
		assertEquals(2, round().smallL);
		assertTrue(played(R.raw.touch));
		// The first back leaves the round for the menu; only the second, from the menu, finishes
		// the activity.
		Play.back();
		assertFalse(ffActivity.instance.isFinishing());
		Play.back();
		assertTrue(ffActivity.instance.isFinishing());
	}

	@Test
	public void levelOneRoundHasThreeDifferencesAndLevelFiveListsBothPictures() throws Exception {
		prefs().edit().putInt("big", 5).commit();
		Play.launch();
		openLevel(1);
		assertEquals(3, round().faultCount);
		assertEquals(0, round().findedVec.size());
		Play.back();
		openLevel(5);
		assertEquals(Arrays.asList("e01a.jpg", "e02a.jpg"), round().upImageFileNames);
		assertEquals(Arrays.asList("e01b.jpg", "e02b.jpg"), round().downImageFileNames);
	}

	@Test
	public void findingOutlinesBothPicturesAndTurnsAMarkerWhileAMissCostsTenSeconds() throws Exception {
		Play.launch();
		openLevel(1);
		GameCase round = round();
		HRect rect = round.remainingVec.get(0);
		tapDifference(rect, true);
		assertEquals(Arrays.asList(rect), round.findedVec);
		assertTrue(played(R.raw.right));
		Bitmap frame = Play.frame();
		for (int top : new int[] {round.upImageY, round.downImageY}) {
			int y = top + rect.y + rect.h / 2;
			// An outline means a pixel on the rect's left edge is at least 30 redder than one 3
			// pixels inside, and this must hold on both pictures.
			assertTrue(Color.red(frame.getPixel(rect.x, y)) > Color.red(frame.getPixel(rect.x + 3, y)) + 30);
		}
		int marker = round.bmSmalla.getWidth();
		// Markers sit along the top right, starting four marker widths from the right edge; with
		// SW 480 and width 30, slot is 480 - 120 + 15 = 375. The first slot shows bmSmalla for the
		// found difference, the next bmSmallb.
		int slot = Play.view().SW - marker * 4 + marker / 2;
		assertEquals(round.bmSmalla.getPixel(marker / 2, marker / 2), frame.getPixel(slot, marker / 2));
		assertEquals(round.bmSmallb.getPixel(marker / 2, marker / 2), frame.getPixel(slot + marker, marker / 2));

		// Point (1, upImageY + 1) lies in no difference, so this is a miss: nothing is found,
		// "wrong" plays and time reads 50.
		Play.tap(1, round.upImageY + 1);
		assertEquals(1, round.findedVec.size());
		assertTrue(played(R.raw.wrong));
		assertEquals(50, round.time);
		// With only 9 seconds left, a miss leaves the time unchanged.
		round.time = 9;
		Play.tap(1, round.upImageY + 1);
		assertEquals(9, round.time);
	}

	@Test
	public void hintRevealsFirstDifferenceAndSavesCountUntilUsedUp() throws Exception {
		Play.launch();
		openLevel(1);
		GameCase round = round();
		HRect first = round.remainingVec.get(0);
		tapHint();
		assertEquals(Arrays.asList(first), round.findedVec);
		// One hint leaves 2 and saves that count under the level's "1canTishi" key.
		assertEquals(2, round.canTishi);
		assertEquals(2, prefs().getInt("1canTishi", -1));
		tapHint();
		tapHint();
		// Three hints find all three differences, so the round moves on; the button is then drawn
		// with the helpb image.
		waitFor(() -> round.smallL == 2);
		assertEquals(0, round.canTishi);
		Bitmap usedUp = BitmapFactory.decodeResource(Play.view().getResources(), R.drawable.helpb);
		assertEquals(usedUp.getPixel(2, 2), Play.frame().getPixel(round.bmTishiX + 2, round.bmTishiY + 2));
		// With no hints left, a tap changes nothing in the fresh round.
		tapHint();
		assertEquals(0, round.findedVec.size());
		assertEquals(3, round.remainingVec.size());
	}

	@Test
	public void lastRoundOfHighestLevelUnlocksNextAndContinueOpensIt() throws Exception {
		Play.launch();
		openLevel(1);
		GameCase round = round();
		findAll();
		waitFor(() -> round.smallL == 2);
		findAll();
		// Finishing both rounds of the highest level shows dialog type 2 and raises "big" to 2;
		// the button at 60 starts level 2 at round 1.
		waitFor(() -> round.isTK);
		assertEquals(2, round.dialogType);
		assertEquals(2, prefs().getInt("big", -1));
		tapDialog(60);
		assertFalse(round.isTK);
		assertEquals(2, round.bigL);
		assertEquals(1, round.smallL);
	}

	@Test
	public void levelFivePlaysEachPictureOnceAgainstTheClock() throws Exception {
		prefs().edit().putInt("big", 5).commit();
		Play.launch();
		openLevel(5);
		GameCase round = round();
		int first = round.smallL;
		assertEquals(60, round.time);
		// The clock runs down in level 5, and each new picture starts again at 60.
		waitFor(() -> round.time < 60);
		findAll();
		waitFor(() -> round.smallL != first);
		assertEquals(60, round.time);
		findAll();
		waitFor(() -> round.isTK);
		assertEquals(3, round.dialogType);
		// After both pictures, the played list is cleared to an empty string, and the button at
		// 150 returns to the menu.
		assertEquals("", prefs().getString("5random", null));
		tapDialog(150);
		assertEquals(Play.view().GAME_MENU, Play.view().gameState);
	}

	@Test
	public void timeOutResetsSavedRoundAndOffersRetryOrMenu() throws Exception {
		prefs().edit().putInt("big", 5).putInt("5smallL", 2).commit();
		Play.launch();
		openLevel(5);
		GameCase round = round();
		// Time is set under the round's lock because the game loop thread also reads and changes
		// it.
		synchronized (round) {
			round.time = 1;
		}
		waitFor(() -> round.isTK);
		assertEquals(1, round.dialogType);
		// Running out of time resets the saved round to 1; the button at 60 retries with a full 60
		// seconds.
		assertEquals(1, prefs().getInt("5smallL", -1));
		tapDialog(60);
		assertFalse(round.isTK);
		assertEquals(60, round.time);
		synchronized (round) {
			round.time = 10;
		}
		// A miss with 10 seconds left runs the clock out and brings the time-out dialog again; the
		// button at 200 goes to the menu.
		Play.tap(1, round.upImageY + 1);
		waitFor(() -> round.isTK);
		assertEquals(1, round.dialogType);
		tapDialog(200);
		assertEquals(Play.view().GAME_MENU, Play.view().gameState);
	}

	@Test
	public void backInARoundSavesItAndTheMenuShowsLevelsUnlockedMeanwhile() throws Exception {
		prefs().edit().putInt("1smallL", 2).commit();
		Play.launch();
		openLevel(1);
		GameCase round = round();
		tapHint();
		Play.back();
		assertEquals(2, prefs().getInt("1smallL", -1));
		assertEquals(2, prefs().getInt("1canTishi", -1));
		openLevel(1);
		assertEquals(2, round.smallL);
		assertEquals(2, round.canTishi);
		findAll();
		waitFor(() -> round.isTK);
		Play.back();
		GameMenu menu = Play.view().gameMenu;
		int rowTwo = menu.oneY + menu.bmLevelOne.getHeight() + menu.pY + 5;
		// Row two must now use the lit image, because finishing level 1 inside the round unlocked
		// level 2.
		assertEquals(menu.bmLevelTwo.getPixel(5, 5), Play.frame().getPixel(menu.oneX + 5, rowTwo));
	}

	@Test
	public void levelFiveSavesPlayedPicturesOnlyWhileSomeRemain() throws Exception {
		prefs().edit().putInt("big", 5).commit();
		Play.launch();
		openLevel(5);
		Play.back();
		assertEquals("", prefs().getString("5random", null));
		openLevel(5);
		GameCase round = round();
		int first = round.smallL;
		findAll();
		waitFor(() -> round.smallL != first);
		Play.back();
		// One character per picture, '1' once played: if picture 1 came first the string is "10",
		// otherwise "01", and level 5 reopens on the other picture.
		assertEquals(first == 1 ? "10" : "01", prefs().getString("5random", null));
		openLevel(5);
		assertNotEquals(first, round.smallL);
	}

	@Test
	public void leavingAndComingBackPausesMusicAndKeepsTheRound() throws Exception {
		Play.launch();
		openLevel(1);
		GameCase round = round();
		tapDifference(round.remainingVec.get(0), false);
		Play.home();
		assertFalse(shadowOf(Play.music).isReallyPlaying());
		Play.comeBack();
		assertTrue(shadowOf(Play.music).isReallyPlaying());
		assertEquals(Play.view().GAMEING, Play.view().gameState);
		assertEquals(1, round.findedVec.size());
		findAll();
		waitFor(() -> round.smallL == 2);
	}

	@Test
	public void differenceDataStopsAtABadTokenAndAMissingFileGivesNone() throws Exception {
		Play.launch();
		MySurfaceView view = spy(Play.view());
		Resources resources = mock(Resources.class);
		AssetManager assets = mock(AssetManager.class);
		doReturn(resources).when(view).getResources();
		when(resources.getAssets()).thenReturn(assets);
		// The third token of the second line is "x", so parsing stops there and keeps only the
		// first rect, whose h is 4.
		when(assets.open("bad.txt")).thenReturn(new ByteArrayInputStream("1 2 3 4\n5 6 x 8".getBytes()));
		Vector<HRect> rects = view.getFromAssets("bad.txt");
		assertEquals(1, rects.size());
		assertEquals(4, rects.get(0).h);
		// An asset that does not exist gives an empty vector, not an exception.
		assertEquals(0, Play.view().getFromAssets("myphoto/z01.txt").size());
	}

	@Test
	public void roundCountTakesOnlyPictureFilesOfTheLevelAndRoundsDown() throws Exception {
		Play.launch();
		AssetManager real = ffActivity.instance.getAssets();
		AssetManager assets = mock(AssetManager.class);
		// The five names starting with "a" are picture files in mixed extensions; half of five,
		// rounded down, gives the expected 2 rounds. The txt file, the bare name and the "b" file
		// are left out.
		when(assets.list("myphoto")).thenReturn(new String[] {"a01a.jpg", "a01b.png", "a02a.bmp", "a02b.bmp",
				"a03a.jpg", "a03.txt", "a04", "b01a.jpg"});
		when(assets.open(anyString())).thenAnswer(call -> real.open(call.getArgument(0)));
		ffActivity activity = ffActivity.instance;
		// GameCase reaches the assets through ffActivity.instance, so a spy there hands it the
		// mocked list while open still reads real files.
		ffActivity.instance = spy(activity);
		doReturn(assets).when(ffActivity.instance).getAssets();
		assertEquals(2, new GameCase(1, 1).smallLMaxNum);
		// Puts the real activity back so later code sees the real assets.
		ffActivity.instance = activity;
	}
}

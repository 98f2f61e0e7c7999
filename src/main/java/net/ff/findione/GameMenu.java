/*
 * Shows a column of five level buttons over a full-screen background and starts the chosen level.
 * Each button is drawn dark first and then overdrawn bright once the saved progress in `level` is
 * high enough. When a finger lifts inside an unlocked button, it plays a touch sound and either
 * creates or re-initialises the shared GameCase. It passes the level and its saved sub-level, then
 * switches MySurfaceView to the playing state.
 */
package net.ff.findione;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class GameMenu {
	/**
	 * Vertical gap in pixels between buttons: button i (0 to 4) starts at oneY + i*(pY + button
	 * height), so with a height of 100 the third button's top is oneY + 260.
	 */
	int pY=30;
	/**
	 * Saved unlock progress, -1 when nothing is stored; button n is treated as unlocked when level
	 * > n-1, e.g. level 3 unlocks buttons 1 to 3.
	 */
	int level;
	int oneY,oneX;
	/**
	 * These field initializers run before the constructor and go through MySurfaceView.instance,
	 * so that must already be assigned when a GameMenu is built.
	 */
	Bitmap bmLevelOne=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n01);
	Bitmap bmLevelTwo=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n02);
	Bitmap bmLevelThree=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n03);
	Bitmap bmLevelFour=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n04);
	Bitmap bmLevelFive=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n05);
	Bitmap bmLevelTwoDark=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n02b);
	Bitmap bmLevelThreeDark=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n03b);
	Bitmap bmLevelFourDark=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n04b);
	Bitmap bmLevelFiveDark=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.n05b);
	Bitmap bmBG=BitmapFactory.decodeResource(MySurfaceView.instance.getResources(),R.drawable.bg);
	
	public GameMenu()
	{
		// Stretches the background to the measured view size, so SW and SH must be set beforehand.
		bmBG=Bitmap.createScaledBitmap(bmBG, MySurfaceView.instance.SW, MySurfaceView.instance.SH, true);
		oneY=MySurfaceView.instance.SH/2-bmLevelOne.getWidth();
		// Centres the column horizontally: SW 480 and a 200-pixel-wide button give oneX 140.
		oneX=MySurfaceView.instance.SW/2-bmLevelOne.getWidth()/2;
		init();
	}

	public void logic()
	{
		
	}

	public void init()
	{
		// Also called from the back-key path, so a level unlocked during play shows bright on
		// return.
		level=ffActivity.sp.getInt("big",-1);
	}

	public void draw(Canvas canvas,Paint paint)
	{
		canvas.drawBitmap(bmBG,0,0,paint);
		// The first image is always drawn bright; the others are drawn dark and then painted over
		// only when unlocked.
		canvas.drawBitmap(bmLevelTwoDark,oneX,pY+oneY+bmLevelOne.getHeight(),paint);
		canvas.drawBitmap(bmLevelThreeDark,oneX,oneY+pY*2+bmLevelOne.getHeight()*2,paint);
		canvas.drawBitmap(bmLevelFourDark,oneX,oneY+pY*3+bmLevelOne.getHeight()*3,paint);
		canvas.drawBitmap(bmLevelFiveDark,oneX,oneY+pY*4+bmLevelOne.getHeight()*4,paint);
		canvas.drawBitmap(bmLevelOne,oneX,oneY,paint);
		if(level>1)
		canvas.drawBitmap(bmLevelTwo,oneX,pY+oneY+bmLevelOne.getHeight(),paint);
		if(level>2)
		canvas.drawBitmap(bmLevelThree,oneX,oneY+pY*2+bmLevelOne.getHeight()*2,paint);
		if(level>3)
		canvas.drawBitmap(bmLevelFour,oneX,oneY+pY*3+bmLevelOne.getHeight()*3,paint);
		if(level>4)
		canvas.drawBitmap(bmLevelFive,oneX,oneY+pY*4+bmLevelOne.getHeight()*4,paint);
	}

	
	public boolean onTouchEvent(MotionEvent event)
	{
		
		// Bounds use strict comparisons, so a tap exactly on an edge or in the pY gap between
		// buttons selects nothing.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			float x = event.getX();
			float y = event.getY();
			int bigIndex=0;
			boolean isIntoGame=false;
			if(x>oneX&&x<oneX+bmLevelOne.getWidth()&&y>oneY&&y<oneY+bmLevelOne.getHeight())
				{
				// A hit on a locked button leaves isIntoGame false, so the tap is ignored.
				if(level>0)
				{bigIndex=1;
				isIntoGame=true;}
				}
			else if(x>oneX&&x<oneX+bmLevelOne.getWidth()&&y>pY+oneY+bmLevelOne.getHeight()&&y<pY+oneY+bmLevelOne.getHeight()*2)
				{
				if(level>1)
					{bigIndex=2;
					isIntoGame=true;}
				}
			else if(x>oneX&&x<oneX+bmLevelOne.getWidth()&&y>pY*2+oneY+bmLevelOne.getHeight()*2&&y<pY*2+oneY+bmLevelOne.getHeight()*3)
				{
				if(level>2)
					{bigIndex=3;
					isIntoGame=true;}
				}
			else if(x>oneX&&x<oneX+bmLevelOne.getWidth()&&y>pY*3+oneY+bmLevelOne.getHeight()*3&&y<pY*3+oneY+bmLevelOne.getHeight()*4)
				{
				if(level>3)
					{bigIndex=4;
					isIntoGame=true;}
				}
			else if(x>oneX&&x<oneX+bmLevelOne.getWidth()&&y>pY*4+oneY+bmLevelOne.getHeight()*4&&y<pY*4+oneY+bmLevelOne.getHeight()*5)
				{
				if(level>4)
					{bigIndex=5;
					isIntoGame=true;}
				}
			if(isIntoGame)
			{
				MySurfaceView.instance.playEffect(MySurfaceView.instance.TOUCH);
				if(MySurfaceView.instance.gameCase == null)//第一次进入游戏界面
				{
					// Sub-level progress is stored per level under the level number followed by
					// smallL, e.g. 3smallL, defaulting to 1.
					MySurfaceView.instance.gameCase = new GameCase(bigIndex,ffActivity.sp.getInt(bigIndex+"smallL", 1));
				}
				else
				{
					MySurfaceView.instance.gameCase.init(bigIndex,ffActivity.sp.getInt(bigIndex+"smallL", 1));
					// After re-initialising the reused GameCase, its timer is set separately
					// through initTime.
					MySurfaceView.instance.gameCase.time=MySurfaceView.instance.gameCase.initTime(bigIndex);
				}
				MySurfaceView.instance.gameState = MySurfaceView.instance.GAMEING;
			}
		}
		// Every event is reported as consumed, whatever its action.
		return true;
	}


	
}

/*
 * Hosts the game on a SurfaceView: it owns the render thread, looping music, three sound effects,
 * the menu and the game case. gameState routes drawing, logic, touches and the back key to one of
 * them. surfaceCreated measures the view, runs myInit on first creation, then starts a loop that
 * draws and updates roughly every 100 ms until surfaceDestroyed clears flag. It also parses
 * rectangle lists from asset text files.
 */
package net.ff.findione;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Vector;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable
{  
	/**
	 * Assigned in myInit just before the menu is built, because GameMenu's field initializers read
	 * it.
	 */
	public static MySurfaceView instance=null;
	private SurfaceHolder sfh;
	public Paint paint;
	private Thread th;
	/**
	 * Loop condition for run; set before the thread starts and cleared when the surface is
	 * destroyed.
	 */
	private boolean flag;
	private Canvas canvas;

	public GameMenu gameMenu;
	public GameCase gameCase;
	
	public final int GAME_MENU=1;
	public final int GAMEING=2;
	/**
	 * Stays 0 until myInit runs, then holds GAME_MENU or GAMEING.
	 */
	public int gameState;
	
	private SoundPool soundPool; private int rightID,wrongID,touchID;  
	public final int RIGHT=1,WRONG=2,TOUCH=3;  
	
	public int SW,SH;
	private MediaPlayer player;
	public MySurfaceView(Context context, AttributeSet attrs) {  
		 super(context, attrs);  
		 sfh = this.getHolder();   //实例化SurfaceHolder
		 sfh.addCallback(this);   //设置SurfaceHolder事件监听器
		 paint = new Paint();  //实例化画笔
		 paint.setAntiAlias(true); //设置抗锯齿
		 paint.setTextSize(20);  //设置画笔字体大小
		 setLongClickable(true);  //设置可长按
		 setKeepScreenOn(true);  //设置屏幕常亮
		 setFocusable(true);//获取焦点
		 setFocusableInTouchMode(true);//设置触屏模式
		 player = MediaPlayer.create(context, R.raw.music);
		 player.setLooping(true);
		 
		 // Up to four effects can sound at once on the music stream.
		 soundPool = new SoundPool(4,AudioManager.STREAM_MUSIC,100);//构造音池  
	     rightID = soundPool.load(context,R.raw.right,1); 
	     wrongID = soundPool.load(context,R.raw.wrong,1); 
	     touchID = soundPool.load(context,R.raw.touch,1); 
	}  
	
	public void surfaceCreated(SurfaceHolder holder) {  
		ffActivity.instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		player.start();//创建SurfaceView时执行该函数（初始化），如切屏时

		// Size is read here because the view is only measured once its surface exists, and
		// GameMenu scales with these values.
		SW=this.getWidth();
		SH=this.getHeight();
		
		// When the surface is recreated, the existing state and menu are kept; only a fresh thread
		// is started.
		if (gameState==0)//初始化状态为0 游戏第一次启动才初始化
			myInit();
		flag=true;  
		th = new Thread(this,"thread_one");                                                                                                                                                                                                                                                                                              
		th.start(); //开启
	}  

	public void playEffect(int type) {  
        // Each sound plays once at normal rate.
        switch (type) {  
        case RIGHT:  
            // Arguments are left and right volume, priority 1, no loop and normal rate; the
            // right-answer sound uses 60 where the others use 50.
            this.soundPool.play(rightID,  
                    60,  
                    60,  
                    1,  
                    0,  
                    1);  
            break;  
        case WRONG:  
            this.soundPool.play(wrongID,  
                    50,  
                    50,  
                    1,  
                    0,  
                    1);  
            break;  
        case TOUCH:  
            this.soundPool.play(touchID,  
                    50,  
                    50,  
                    1,  
                    0,  
                    1);  
            break;  
        default:  
            break;  
        }  
    }  
	
	//游戏启动初始化
	public void myInit()
	{
		instance=this;
		gameState=GAME_MENU;//游戏状态初始化为菜单
		gameMenu = new GameMenu();//菜单需要初始化
		gameCase=null;//游戏用例刚开始为空，进入关卡时候再进行初始化
	}

	
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {  	
	} 

	public void surfaceDestroyed(SurfaceHolder holder) {  
		flag=false;   //销毁SurfaceView时执行该函数
		// Music is paused rather than released so surfaceCreated can start it again.
		player.pause();
	}  
	
	// The view leaves its window when the activity is destroyed, after its surface is gone.
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		player.release();
		soundPool.release();
	}
	
	public boolean onTouchEvent(MotionEvent event) {  
		// Only finger lifts are forwarded to the current screen.
		if(event.getAction() == MotionEvent.ACTION_UP){  
		switch(gameState)
		{
		case GAME_MENU:
			gameMenu.onTouchEvent(event);
			break;
		case GAMEING:
			gameCase.onTouchEvent(event);
			break;
		}
	}
	return true;  
	} 
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key is reported as handled; only a back press does anything.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
		{
			switch(gameState)
			{
			case GAME_MENU:
				ffActivity.instance.finish();
				break;
			case GAMEING:
				if(gameCase!=null)
					gameCase.quit();
				// Re-reads saved progress so the menu reflects levels unlocked during play.
				gameMenu.init();
				gameState=GAME_MENU;
				break;	
			}
		}
		return true;
	}
	
	public void draw()
	{
		try {
			// lockCanvas can return null when the surface is not ready; the finally block only
			// posts a canvas that was obtained.
			canvas = sfh.lockCanvas(); //获取Canvas对象
			if(canvas != null)
			{
				canvas.drawColor(Color.BLACK);
				switch(gameState)
				{
				case GAME_MENU:
					gameMenu.draw(canvas,paint); //绘制菜单
					break;
				case GAMEING:
					if(gameCase!=null)
					gameCase.draw(canvas,paint);
					break;	
				}
			}
		} catch (Exception e) {
			// Any failure while drawing is logged and that frame is skipped.
			Log.v("ee", "draw is Error!");
		} finally {
			if(canvas != null)
			{
				sfh.unlockCanvasAndPost(canvas); // 解锁Canvas并提交修改并显示
			}
		}
	}  

	public void logic()
	{
		switch(gameState)
		{
		case GAME_MENU:
			gameMenu.logic();
			break;
		case GAMEING:
			if(gameCase!=null)
				gameCase.logic();
			break;	
		}
	}
	
	public void run()
	{
		while(flag)
		{  
			// Draw runs before logic, so each frame shows the state left by the previous logic
			// step; with the 100 ms sleep this gives at most about ten updates a second.
			draw();
			logic();

			try
			{   
				Thread.sleep(100);
			} 
			catch(Exception e){
			}
		}
	}
	
	/**
	 * Reads the whole asset, joins lines with spaces and reads groups of four integers as x, y, w,
	 * h. For example "10 20 30 40" then "5 5 8 8" becomes two HRects.
	 */
	public Vector<HRect> getFromAssets(String fileName) {  
		Vector<HRect>  rects=new  Vector<HRect>();
		try { 
			InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open(fileName) ); 
			BufferedReader bufReader = new BufferedReader(inputReader); 
			String line=""; 
			String str = ""; 
			while((line = bufReader.readLine()) != null) 
			str += line+" ";
			bufReader.close();
			
			String []temp=str.split(" ");
			// Tokens beyond the last full group of four are ignored.
			int num=temp.length/4;
			for(int i=0;i<num;i++)
			{
				int x,y,w,h;
				x=Integer.valueOf(temp[i*4+0]);
				y=Integer.valueOf(temp[i*4+1]);
				w=Integer.valueOf(temp[i*4+2]);
				h=Integer.valueOf(temp[i*4+3]);		
				rects.add(new HRect(x,y,w,h));
			}
			return rects;
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
		return rects;
	}
}

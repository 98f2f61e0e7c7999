/*
 * Runs one spot-the-difference round. init loads a pair of asset images for a big/small level and
 * scales them, together with the difference rectangles read from a matching text file, to the
 * surface. It also restores hint counts and random-play progress from ffActivity.sp. onTouchEvent
 * moves tapped or hinted rectangles from remainingVec to findedVec, and logic counts down the
 * timer. Once every rectangle is found, logic starts the next small level or raises a result
 * dialog, while draw paints the current state. init, draw, onTouchEvent and logic all lock on this
 * instance, and quit stores progress for a later init.
 */
package net.ff.findione;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public class GameCase {

	// 使用图片的目录
	String filePath = "myphoto";
	/**
	 * Collects each randomly chosen level number or list index, only for logging.
	 */
	String tempDebugRamdomString = "";
	

	Bitmap orgbmUpImage, orgbmDownImage,bmBG;
	Bitmap bmUpImage, bmDownImage;
	Bitmap bmSmalla, bmSmallb;
	Bitmap bmTishi;

	/**
	 * True for big levels 5 and above, which play their small levels in random order and run the
	 * countdown.
	 */
	boolean isRandomPlaye = false;
	Random random;
	/**
	 * One flag per small level of the current big level at index smallL-1, mirrored in the
	 * "<big>random" preference string.
	 */
	boolean[] isPhotoUsed;
	String randomData;
	
	/**
	 * Both level numbers are 1-based; bigL also prefixes stored keys such as "<bigL>canTishi" and
	 * "<bigL>smallL".
	 */
	int bigL; //大关数
	int smallL; //小关数
	int upImageX = 0;
	/**
	 * Top of the upper image, also added to rectangle y values when drawing or hit-testing on it;
	 * 40 on short screens.
	 */
	int upImageY = 60;

	// 比例
	float scaleNumW, scaleNumH;

	// 条目列表
	Vector<HRect> remainingVec;
	// 已经找到的点列表
	Vector<HRect> findedVec;

	// 原始图片的宽/高
	int orgbmImageWidth;
	int orgbmImageHeight;

	/**
	 * Vertical gap between the two images; zero on short screens.
	 */
	int py = 10;

	DisplayMetrics myDisplayMetrics;

	/**
	 * Counts logic calls; every tenth call removes one second.
	 */
	int count;

	/**
	 * Top of the lower image: upImageY plus py plus the scaled upper image height.
	 */
	int downImageY;

	Paint paintTime;
	Paint paint320;
	Paint paintDialog;
	String text, titile, okStr, cancelStr;

	/**
	 * Set when the surface height is 480 or less; selects smaller text, offsets and gaps.
	 */
	boolean is320;

	Bitmap dialogBg;

	Bitmap dialogBg2;
	
	//判定条件
	int faultCount;
	int findCount;
	/**
	 * Remaining seconds, reset from initTime.
	 */
	int time;
	
	//看是否全部显示
	boolean isShowAllDifferents = false;
	
	//可用提示次数
	int canTishi = 0;
	/**
	 * Hint icon position; onTouchEvent tests taps against the same box.
	 */
	int bmTishiX = 5;
	int bmTishiY = 3;

	int _fontLevelX;
	int _fontLevelY;
	
	/**
	 * While true a result dialog is shown, logic skips the timer and completion check, and taps
	 * reach only the dialog buttons.
	 */
	boolean isTK;
	int drawBitmapX;
	int drawBitmapY;
	Matrix bmUpMatrix;
	Matrix bmDownMatrix;
	
	
	ArrayList<String> upImageFileNames;
	ArrayList<String> downImageFileNames;
	/**
	 * 1 means time ran out, 2 a big level finished, 3 all levels finished.
	 */
	int dialogType;
	/**
	 * Number of image pairs found for bigL; bounds the small level numbers.
	 */
	int smallLMaxNum; //本大关的小关数

	public GameCase(int big,int small) {		
		init(big,small);	
	}

	/**
	 * Can be called again on the same object: it rebuilds paints, images, rectangles and counters,
	 * replacing the previous round.
	 */
	public synchronized void init(int big, int small) {

		_fontLevelY = 30;
		if (MySurfaceView.instance.SH <= 480) {
			is320 = true;
			py = 0;
			upImageY = 40;
			_fontLevelY = 15;

		}
		paintTime = new Paint();
		paintTime.setTextSize(30);
		paintTime.setColor(Color.RED);
		paintTime.setAntiAlias(true);

		paint320 = new Paint();
		paint320.setTextSize(15);
		paint320.setColor(Color.BLACK);
		paint320.setAntiAlias(true);

		paintDialog = new Paint();
		if (is320) {
			paintDialog.setTextSize(15);
		} else {
			paintDialog.setTextSize(20);
		}

		paintDialog.setColor(Color.WHITE);
		paintDialog.setAntiAlias(true);
		
		isRandomPlaye = big >=5;

		myDisplayMetrics = new DisplayMetrics();
				
		// bigL starts at 0, so the first call always lists the assets; later calls for the same
		// big level reuse the earlier smallLMaxNum.
		if(big!=bigL){
			if(upImageFileNames==null){
				upImageFileNames = new ArrayList<String>();
			}else{
				upImageFileNames.clear();
			}
			if(downImageFileNames==null){
				downImageFileNames = new ArrayList<String>();
			}else{
				downImageFileNames.clear();
			}
					
			smallLMaxNum = getThisBigLPhotoInfos(big,upImageFileNames,downImageFileNames);
		}
		
		//生成随机的游戏索引
		if(isRandomPlaye){
			// The stored string holds one '0' or '1' per small level, so "0100" marks small level
			// 2 as played. When it is empty, a new flag array is made and a random small level
			// from 1 to smallLMaxNum replaces the passed one. Otherwise the passed small level is
			// kept and only the flags are restored.
			randomData = ffActivity.sp.getString(big+"random", "");
			random = new Random(System.nanoTime());
			if("".equals(randomData)){				
				isPhotoUsed = new boolean[smallLMaxNum];
				random.setSeed(System.nanoTime());
				small = random.nextInt(smallLMaxNum)+1;
				tempDebugRamdomString+=small+",";
				Log.i("TT随机数", "新开一局 "+small);
			}else{
				isPhotoUsed = new boolean[randomData.length()];
				for(int n=0;n<randomData.length();n++){
					if('1'==randomData.charAt(n)){
						isPhotoUsed[n] = true;
					}					
				}
				
			}				
		}
		bigL = big;
		smallL = small;
		bmBG = BitmapFactory.decodeResource(MySurfaceView.instance
				.getResources(), R.drawable.bg1);
		bmBG = Bitmap.createScaledBitmap(bmBG, MySurfaceView.instance.SW,
				MySurfaceView.instance.SH, true);
		// Must run before the next lines, which read bmUpImage's size and remainingVec.
		initData(big, small);

		upImageX = MySurfaceView.instance.SW / 2 - bmUpImage.getWidth() / 2;

		downImageY = upImageY + py + bmUpImage.getHeight();

		findedVec = new Vector<HRect>();	
		
		// Fixed at the start as the number of differences; logic compares the found count against
		// it.
		faultCount = remainingVec.size();
		//初始化提示次数
		if(smallL==1 && !isRandomPlaye){
			canTishi = 3;
		}else if(isRandomPlaye && ("".equals(randomData))){
			canTishi = 3;
		}else{
			canTishi = ffActivity.sp.getInt(bigL+"canTishi", 3);
		}
		
		if(canTishi>0){
			bmTishi = BitmapFactory.decodeResource(MySurfaceView.instance
					.getResources(), R.drawable.helpa);
		}else{
			bmTishi = BitmapFactory.decodeResource(MySurfaceView.instance
					.getResources(), R.drawable.helpb);
		}
		 
		
		 _fontLevelX = bmTishiX + bmTishi.getWidth()+17;
		 
		


		// a,b标志的加载和处理
		bmSmalla = BitmapFactory.decodeResource(MySurfaceView.instance
				.getResources(), R.drawable.smalla);
		bmSmallb = BitmapFactory.decodeResource(MySurfaceView.instance
				.getResources(), R.drawable.smallb);
		// 如果屏幕维度小于标志要放的总体维度的话 - 缩放
		if (upImageY / 2 < bmSmalla.getHeight() && faultCount > 4) {
			bmSmalla = Bitmap.createScaledBitmap(bmSmalla,
					(int) (upImageY / 2f), (int) (upImageY / 2f), true);
			bmSmallb = Bitmap.createScaledBitmap(bmSmallb,
					(int) (upImageY / 2f), (int) (upImageY / 2f), true);
		}

		count = 0;
		time = initTime(bigL);
		
		if(is320){
			_fontLevelX -=10;
			if(_fontLevelX<0)_fontLevelX =0 ;
		}
		

		
		isTK = false;
		//强制不缩放
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the dialog bitmaps at their stored pixel size, the same space as the fixed button
		// offsets used in draw and onTouchEvent.
		options.inScaled = false;
		
		
		dialogBg = BitmapFactory.decodeResource(MySurfaceView.instance
				.getResources(), R.drawable.dialog,options);	
		dialogBg2 = BitmapFactory.decodeResource(MySurfaceView.instance
				.getResources(), R.drawable.dialog2,options);
		Log.i("解析出的对话框大小","W:"+dialogBg.getWidth()+" H:"+dialogBg.getHeight());
		
		// Centres the dialog; this corner is the origin for every dialog text and button offset.
		drawBitmapX = MySurfaceView.instance.SW / 2 - dialogBg.getWidth() / 2;
		drawBitmapY = MySurfaceView.instance.SH / 2 - dialogBg.getHeight() / 2;
		
		
		bmUpMatrix = new Matrix();
		bmDownMatrix = new Matrix();
		
		Log.i("upImageY",""+upImageY);
		MybitmapUtils.normal(bmUpMatrix, 0, upImageY);
		MybitmapUtils.normal(bmDownMatrix, 0, downImageY);
	

	}

	/**
	 * Lists the asset folder and keeps image files whose extension contains jpg, png or bmp and
	 * whose first letter maps to this big level, 'a' to 1, 'b' to 2 and so on. Names containing
	 * "a." go to the upper list, others to the lower. Each pair is counted twice, so the total is
	 * halved: ten matching files give 5, seven give 3. If listing fails, 0 is returned.
	 */
	private int getThisBigLPhotoInfos(int big,
			ArrayList<String> upImageFileNames,
			ArrayList<String> downImageFileNames) {
		int tempSmallLMaxNum = 0;
		try {
			String[] files = ffActivity.instance.getAssets().list(filePath);
			Log.i("Asstes Files",""+Arrays.toString(files));
			for(int n=0;n<files.length;n++){
				int index = files[n].lastIndexOf('.');
				if(index==-1){					
					continue;
				}else{
					String fileType = files[n].substring(index);
					if(!fileType.contains("jpg")&&!fileType.contains("png")&&!fileType.contains("bmp")){
						continue;
					}
					Log.i("fileNameChar0***",""+files[n]);
					char c = files[n].charAt(0);
					if(c >= 'a' && c <= 'z'){
						int tempBigL = (c-'a')+1;
						Log.i("LEVLE", "tempBigL:"+tempBigL+"   NowLevel"+big);
						if(tempBigL==big){
							Log.i("找到一张图片",files[n]+"   c:"+c+"    解析出的tempBigL:"+tempBigL+" -  当前bigL:"+big);
							if(files[n].contains("a.")){
								upImageFileNames.add(files[n]);
							}else{
								downImageFileNames.add(files[n]);
							}
							tempSmallLMaxNum++;
						}
					}

				}
			}
			tempSmallLMaxNum/=2;//顶部与底部数量是一样的
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("解析出本级图片组数","bigL:"+bigL+"   bogLevel:"+big+" -- "+tempSmallLMaxNum);
		return tempSmallLMaxNum;

	}

	/**
	 * 渲染
	 */
	public void draw(Canvas canvas, Paint paint) {

		synchronized (this) {
			canvas.drawBitmap(bmBG, 0, 0, paint);
			// Both images are placed by the matrices set up at the end of init from upImageY and
			// downImageY.
			canvas.drawBitmap(bmUpImage,bmUpMatrix, paint);
			canvas.drawBitmap(bmDownImage, bmDownMatrix, paint);
			canvas.drawBitmap(bmTishi, bmTishiX, bmTishiY, paint);
			canvas.drawText("X"+this.canTishi, bmTishiX+bmTishi.getWidth(), bmTishiY+bmTishi.getHeight(), paint);
			// 输出点阵条目
			int i;
			// Rectangles hold coordinates relative to the image, so each found one is outlined on
			// both images by adding upImageY or downImageY.
			for (i = 0; i < findedVec.size(); i++) {
				HRect rect = findedVec.elementAt(i);
				Paint pa = new Paint();
				pa.setColor(Color.RED);
				pa.setStyle(Style.STROKE);

				canvas.drawRect(new Rect(rect.x, rect.y + upImageY, rect.x
						+ rect.w, rect.y + rect.h + upImageY), pa);
				canvas.drawRect(new Rect(rect.x, rect.y + downImageY, rect.x
						+ rect.w, rect.y + rect.h + downImageY), pa);

			}
			
			if(isShowAllDifferents){
				for(i = 0; i < remainingVec.size(); i++){
					HRect rect = remainingVec.elementAt(i);
					Paint pa = new Paint();
					pa.setColor(Color.RED);
					pa.setStyle(Style.STROKE);

					canvas.drawRect(new Rect(rect.x, rect.y + upImageY, rect.x
							+ rect.w, rect.y + rect.h + upImageY), pa);
					canvas.drawRect(new Rect(rect.x, rect.y + downImageY, rect.x
							+ rect.w, rect.y + rect.h + downImageY), pa);
				}
			}
						
			//画时间
			if(bigL>4){
				canvas.drawText("Time:  ", _fontLevelX+22,
					_fontLevelY + 15, paint);
				canvas.drawText("       "+time+"s", _fontLevelX+37,
					_fontLevelY + 18, paintTime);
	
			}
			// 画a,b标
			for (i = 0; i < faultCount; i++) {
				canvas.drawBitmap(bmSmallb,
						MySurfaceView.instance.SW - bmSmallb.getWidth()
								- bmSmallb.getWidth() * 3 + (i % 4)
								* bmSmallb.getWidth(), (i / 4)
								* bmSmallb.getHeight(), paint);
			}
			for (i = 0; i < findedVec.size(); i++) {
				
				canvas.drawBitmap(bmSmalla,
						MySurfaceView.instance.SW - bmSmalla.getWidth()
								- bmSmalla.getWidth() * 3 + (i % 4)
								* bmSmalla.getWidth(), (i / 4)
								* bmSmalla.getHeight(), paint);
			}

			// 对话框
			if (isTK) {
				if(dialogType==1){
					titile = " ";
					text = "时间到";
					okStr = "再来一次";
					cancelStr = "返回菜单";
					
					canvas.drawBitmap(dialogBg, drawBitmapX, drawBitmapY, paintDialog);
					
					
					canvas.drawText(okStr, drawBitmapX+45, drawBitmapY+165,
							paint);
					canvas.drawText(cancelStr, drawBitmapX+180, drawBitmapY+165,
							paint);
					
					
				}else if(dialogType==2){
					titile = " ";
					text = "恭喜通关";
					okStr = "继续挑战";
					cancelStr = "返回菜单";
					
					canvas.drawBitmap(dialogBg, drawBitmapX, drawBitmapY, paintDialog);
					
					
					canvas.drawText(okStr, drawBitmapX+45, drawBitmapY+165,
							paint);
					canvas.drawText(cancelStr, drawBitmapX+180, drawBitmapY+165,
							paint);
					
				}else if(dialogType==3){
					titile = " ";
					text = "太厉害了，全部通关!";
					
					okStr = "返回菜单";
					canvas.drawBitmap(dialogBg2, drawBitmapX, drawBitmapY, paintDialog);
							
					canvas.drawText(okStr, drawBitmapX+ 110, drawBitmapY+165,
							paint);
														
				}
				
								
				canvas.drawText(titile, drawBitmapX + 90, drawBitmapY + 55,
						paintDialog);
				canvas.drawText(text, drawBitmapX+20, drawBitmapY + 110,
						paintDialog);
				
				
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {

			// Only ACTION_UP acts, and the event is always reported as handled.
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float y = event.getY();
				//提示框
				if (isTK) {					
					// Inside the button band, the left button restarts this big level at small 1
					// for type 1 or opens the next big level for type 2. The right button returns
					// to the menu, and type 3 has a single centred menu button.
					if (y > drawBitmapY+133 && y < drawBitmapY+176) {
						if(dialogType!=3){
							if (x > drawBitmapX+12 && x < drawBitmapX+147) {
								if(dialogType==1){
									this.init(bigL, 1);
								}else if(dialogType==2){
									this.init(bigL+1, 1);
								}
							} else if (x > drawBitmapX+152 && x < drawBitmapX+287) {
								
								MySurfaceView.instance.gameMenu.init();
								// 回到游戏菜单
								MySurfaceView.instance.gameState = MySurfaceView.instance.GAME_MENU;
								
							}
						}else{
							if (x > drawBitmapX+90 && x < drawBitmapX+220) {
								
								MySurfaceView.instance.gameMenu.init();
								MySurfaceView.instance.gameState = MySurfaceView.instance.GAME_MENU;
								
							}
							
						}
						
					}
				} else {
					// Taps below upImageY are guesses; a tap hits a rectangle when it lies inside
					// it on either image.
					if (y > upImageY) {
						boolean isFind = false;
						for (int i = 0; i < remainingVec.size(); i++) {
							HRect rect = remainingVec.elementAt(i);
							if ((x >= rect.x && x < rect.x + rect.w)
									&& (y >= rect.y + upImageY && y < rect.y
											+ rect.h + upImageY)
									|| (x >= rect.x && x < rect.x + rect.w)
     									&& (y >= rect.y + downImageY && y < rect.y
											+ rect.h + downImageY)) {
								// The matched area moves out of remainingVec so it cannot be counted
								// twice.
								findedVec.addElement(rect); // 添加一个新的点条目
								remainingVec.removeElementAt(i);
								isFind = true;
								// 找到差异点音效
								MySurfaceView.instance.playEffect(MySurfaceView.instance.RIGHT);
							}
						}
						// A miss costs 10 seconds only when at least 10 remain, so 15 becomes 5
						// and 7 stays 7.
						if (!isFind) {
							
							//点错了，音效播放
							MySurfaceView.instance.playEffect(MySurfaceView.instance.WRONG);
							if (time >= 10)
								time-=10;
						}

					}
					
					// Tested separately from the guess branch and needs both a hint left and an
					// unfound rectangle.
					if(canTishi>0 && x>bmTishiX && x<bmTishiX+bmTishi.getWidth() && y>bmTishiY && (y<bmTishiY+bmTishi.getHeight())){
						if(remainingVec!= null && remainingVec.size()>0){
							//提示图标 音效
							MySurfaceView.instance.playEffect(MySurfaceView.instance.TOUCH);
							
							// The icon switches to helpb when this is the last hint, and the
							// stored count is written already decremented.
							if(canTishi-1<=0){
								bmTishi = BitmapFactory.decodeResource(MySurfaceView.instance
										.getResources(), R.drawable.helpb);
							}
							ffActivity.sp.edit().putInt(bigL+"canTishi", canTishi-1).commit();
							// A hint reveals the first unfound rectangle.
							HRect rect = remainingVec.elementAt(0);
							findedVec.addElement(rect); // 添加一个新的点条目
							remainingVec.removeElementAt(0);
							canTishi--;
						}
											
					}
					
				}

				break;
			default:
				break;
			}

			return true;

		}
	}

	public void logic() {
		synchronized (this) {
			if (!isTK) {
				// A miss with exactly 10 seconds left leaves 0, which must still time out.
				if (time >= 0) {
					// Each call is one tick, and ten ticks take one second off the clock.
					count++;
					if (count % 10 == 0) {
						count = 0;
						if (bigL > 4) {
							time--;
							// On time-out the clock is reset, "tishi<bigL>" is set to 1, dialog 1
							// opens and the stored resume point for this big level returns to 1.
							if (time <= 0) {
								time = initTime(bigL);
								ffActivity.sp.edit().putInt("tishi" + bigL, 1)
										.commit();
								isTK = true;
								dialogType = 1;
								ffActivity.sp.edit()
								.putInt(bigL + "smallL", 1).commit();
							}

						}
					}
				}
				// g is the stored "big" value, -1 if absent; only when bigL equals it does
				// finishing advance or unlock progress.
				int g = ffActivity.sp.getInt("big", -1);
				
				findCount = findedVec.size();

				Log.i("找到点的数量/总共的数量", findCount+" / "+faultCount);

				if (findCount==faultCount) {
					//保存提示次数
					ffActivity.sp.edit().putInt(bigL + "canTishi",canTishi).commit();
					Log.i("bigL == g","bigL:"+bigL+"  "+g);
					Log.i("smallL -- smallLMaxNum",smallL+" -- "+smallLMaxNum);
					//让大关全部玩完
					if (bigL == g) {
						if (isRandomPlaye) {							
							//找到未被玩过的图片							
							ArrayList<Integer> tempNextSmallL = new ArrayList<Integer>();
							// Marks the current level as played, then collects the unplayed
							// numbers, so flags [true,false,true,false] give candidates 2 and 4.
							// The flags are saved before the pick; once all are played the saved
							// string becomes empty, so the next init starts a fresh run.
							isPhotoUsed[smallL-1] = true;
							for(int n=0;n<smallLMaxNum;n++){
								if(!isPhotoUsed[n]){
									Log.i("没玩过的随机图","" +(n+1));
									tempNextSmallL.add(n+1);
								}						
							}														
							saveRandomPlayeIndex();
							if(tempNextSmallL.size()>0){
								random.setSeed(System.nanoTime());
								int index = random.nextInt(tempNextSmallL.size());
								tempDebugRamdomString += index+",";
								
								Log.i("RANDOM",""+tempDebugRamdomString);
								init(bigL,tempNextSmallL.get(index));
							}else{
								// 架设已通过  游戏结束
								ffActivity.sp.edit().putInt("big", 5).commit();
								isTK = true;
								dialogType= 3;
							}
							
						} else {						
							//非随机模式 游戏将顺序进行
							if (smallL  < smallLMaxNum) {
								init(bigL, smallL+1);
							} else if (smallL == smallLMaxNum) {
								// 最后一关 还需要返回到游戏菜单界面
								if (g == 5) {
									ffActivity.sp.edit().putInt("big", 5)
											.commit();
									
									MySurfaceView.instance.gameMenu.init();
									MySurfaceView.instance.gameState = MySurfaceView.instance.GAME_MENU;
								} else {
									ffActivity.sp.edit().putInt("big", bigL+1).commit();
									isTK = true;
									dialogType= 2;
								}
							}
						}
					} else {
						//进入下一局
						if (smallL < smallLMaxNum ) {
							init(bigL, smallL+1);
						} else if ((smallL == smallLMaxNum) ) {
							isTK = true;
							dialogType= 2;
						}
					}
					//清理记录
					ffActivity.sp.edit().putInt(bigL + "smallL", 1)
					.commit();
				}
				
				

			}

		}
	}

	/**
	 * 初始化 bigL 关结点数据
	 * 
	 * @param bigL 大关数
	 * @param smallL 小关数
	 */
	public void initData(int bigL, int smallL) {




		String filename = "";
		String bitmapFilename = "";
		//图片名字
		if (bigL == 1) {
			bitmapFilename = "a";
		} else if (bigL == 2) {
			bitmapFilename = "b";
		} else if (bigL == 3) {
			bitmapFilename = "c";
		} else if (bigL == 4) {
			bitmapFilename = "d";
		} else if (bigL == 5) {
			bitmapFilename = "e";
		}
		
		// Small levels get two digits: 7 gives "07" and 12 gives "12", so big 2, small 3 loads
		// "b03a.jpg" and "b03b.jpg".
		if (smallL > 9) {			
			bitmapFilename += smallL;
		} else {			
			bitmapFilename += "0" + smallL;
		}
		
		// 取出当前级别的两张图片
		try {
			BitmapFactory.Options op=new BitmapFactory.Options();  
	        op.inScaled=false;		
			
			InputStream in = ffActivity.instance
					.getAssets().open(filePath + File.separatorChar
							+ bitmapFilename + "a.jpg");
			orgbmUpImage = BitmapFactory.decodeStream(in,null,op);
			in.close();
			in = ffActivity.instance
					.getAssets().open(filePath + File.separatorChar
							+ bitmapFilename + "b.jpg");
			orgbmDownImage = BitmapFactory.decodeStream(in,null,op);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 原始图片大小
		orgbmImageWidth = orgbmUpImage.getWidth();
		orgbmImageHeight = orgbmUpImage.getHeight();

		// Each image fills the surface width and half of the height left below upImageY and py,
		// with the axes scaled separately. Example: a 480×800 surface, upImageY 60, py 10 and a
		// 960×730 image give maxHeight 365, both factors 0.5 and a 480×365 result.
		int maxWidth = MySurfaceView.instance.getWidth();
		int maxHeight = (MySurfaceView.instance.getHeight() - upImageY - py) / 2;

		float scaleW = (float) maxWidth / orgbmImageWidth;
		float scaleH = (float) maxHeight / orgbmImageHeight;
		// 记录缩放比例
		scaleNumW = scaleW;
		scaleNumH = scaleH;

		
		int scaleToWidth = (int)(orgbmImageWidth * scaleNumW);
		int scaleToHeight = (int)(orgbmImageHeight * scaleNumH);

		Log.i("原始图片大小", " W:"+orgbmImageWidth+" H:"+orgbmImageHeight);
		Log.i("最大相框大小", " W:"+maxWidth+" H:"+maxHeight);
		Log.i("缩放后应有大小", " W:"+scaleToWidth+" H:"+scaleToHeight);
		
		
		Log.i("缩放比例", "scaleW:"+scaleW+"   scaleH:"+scaleH);
		// 缩放
		bmUpImage = Bitmap.createScaledBitmap(orgbmUpImage, scaleToWidth,
				scaleToHeight, true);
		bmDownImage = Bitmap.createScaledBitmap(orgbmDownImage, scaleToWidth,
				scaleToHeight, true);

		// 加载数据文件
		filename += filePath + File.separatorChar;
		switch (bigL) {
		case 1:
			filename += "a";
			break;
		case 2:
			filename += "b";
			break;
		case 3:
			filename += "c";
			break;
		case 4:
			filename += "d";
			break;
		case 5:
			filename += "e";
			break;
		}

		if (smallL > 9) {
			filename += smallL + ".txt";
		} else {
			filename += "0" + smallL + ".txt";
		}
		
		Log.i("坐标数据文件加载",""+filename);
		remainingVec = MySurfaceView.instance.getFromAssets(filename);

		// 更新remainingVec的数据
		for (int n = 0; n < remainingVec.size(); n++) {
			HRect temp = remainingVec.get(n);
			temp.x = (int)(temp.x * scaleNumW);
			temp.y = (int)(temp.y * scaleNumH);
			temp.w = (int)(temp.w * scaleNumW);
			temp.h = (int)(temp.h * scaleNumH);
		}

	}

	public void quit() {
		// Stores the resume point, the remaining hints and, in random mode, the played flags.
		ffActivity.sp.edit().putInt(bigL + "smallL", smallL).commit();
		//保存提示次数
		ffActivity.sp.edit().putInt(bigL + "canTishi", canTishi).commit();
		if(isRandomPlaye){
			saveRandomPlayeIndex();
		}
	}

	private void saveRandomPlayeIndex(){
		StringBuffer sb = new StringBuffer();
		for(int n=0;n<isPhotoUsed.length;n++){
			sb.append(isPhotoUsed[n]?"1":"0");			
		}
		// When every flag is equal (all played, none played or no levels), an empty string is
		// stored, which init treats as a new run. For example, [true,false,true] is stored as
		// "101" and [true,true] as "".
		if(!(sb.toString().contains("1") && sb.toString().contains("0"))){
			sb.delete(0, sb.length());
		}	
		Log.i("sb.toString()",""+sb.toString());
		ffActivity.sp.edit().putString(bigL+"random", sb.toString()).commit();
	}
	public int initTime(int bigL) {
		// Every big level gets 60 seconds, both at the start and after a time-out.
		return 60;
	}

}

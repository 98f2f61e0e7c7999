/*
 * Builds Matrix transforms for drawing a bitmap at x, y, either unchanged or flipped horizontally
 * in place.
 */
package net.ff.findione;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public  class  MybitmapUtils{ 
	
	public static void  inversion(Bitmap  orgBitmap) { 
		}
	
		public static void  mirro(Matrix matrix,Bitmap bitmap,int x,int y)
		{ 
			// Maps a point at x+p to x+width-p, e.g. x 10, width 40: 10 lands at 50.
			matrix.postTranslate(-x, -y);  
			matrix.postScale(-1f, 1f); 

			matrix.postTranslate(bitmap.getWidth()+x, y);  
		}
		
		public static void  normal(Matrix matrix,int x,int y)
		{ 
			matrix.postTranslate(x, y);  
		}
   
}

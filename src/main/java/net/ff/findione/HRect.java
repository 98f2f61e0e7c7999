package net.ff.findione;

/**
 * One difference area, x y w h in pixels from the top left of a picture.
 */
public class HRect {
	public int x, y, w, h;

	public HRect(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}

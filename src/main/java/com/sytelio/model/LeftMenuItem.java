/*
 * Holds one left-menu entry: a title resource id, a normal and a highlighted image resource id,
 * and two display flags that start false.
 */
package com.sytelio.model;

public class LeftMenuItem {
	
	public int titleRes;
	public int imageRes;
	public int imageHighlightRes;	
	public boolean haveBG;
	public boolean haveUnderLine;
	
	public LeftMenuItem(int titleRes, int imageRes, int imageHighlightRes) {
		this.titleRes = titleRes;
		this.imageRes = imageRes;
		this.imageHighlightRes = imageHighlightRes;
		haveBG= false;
		haveUnderLine = false;
	}

}

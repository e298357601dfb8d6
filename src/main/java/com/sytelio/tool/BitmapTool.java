/*
 * Bitmap helpers for chroma keying and image files. adjustColorToTransparent clears pixels that
 * match a key colour through match, then softens the edges of what remains. resizeBitmap rotates,
 * scales and crops an image to a centred square. overlay draws one bitmap over another, and
 * createFolder and saveBitmap handle the files. The threshold fields set the colour tolerance for
 * the sensitivity index that match receives.
 */
package com.sytelio.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.sytelio.SyteLioApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTool
{
	/**
	 * Sensitivity index 0 takes the HIGH pair (gray 30, difference 15), the tightest tolerance.
	 * Index 1 takes MID (60, 20), index 2 takes LOW (100, 30), and any other index keeps MID.
	 */
	static int MID_THRESHOLD = 60;
	static int HIGH_THRESHOLD = 30;
	static int LOW_THRESHOLD = 100;
	
	static int MID_DIFF_THRESHOLD = 20;
	static int HIGH_DIFF_THRESHOLD = 15;
	static int LOW_DIFF_THRESHOLD = 30;
	/**
	 * Scales the shorter side to newW while keeping the aspect ratio. Both scale factors come out
	 * equal, so the scale is uniform and applying it after the rotation causes no distortion. For
	 * example, 640x480 with newW 320 gives newH 320 and newW 426.67, a factor of 0.667 on both
	 * axes.
	 */
	public static Bitmap resizeBitmap(Bitmap origin, float newW ,float rotate)
	{		
		float newH = newW;
		
		int h = origin.getHeight();
		int w = origin.getWidth();
		if(h > w)
			newH = newW/(float)w*(float)h;
		else
			newW = newH/(float)h*(float)w;
		
		Matrix matrix = new Matrix(); 
		matrix.postRotate(rotate); 
		matrix.postScale(newW/(float)w, newH/(float)h); 
		
		
		Bitmap resizedBitmap = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, false);
		Bitmap squareIamge;
		// Crops the centre square of the rotated, scaled image. From 426x320 this takes x = 213 -
		// 160 = 53 and a 320x320 square.
		if(resizedBitmap.getWidth()>=resizedBitmap.getHeight())
			squareIamge = Bitmap.createBitmap(resizedBitmap,resizedBitmap.getWidth()/2-resizedBitmap.getHeight()/2, 0, resizedBitmap.getHeight(),resizedBitmap.getHeight());
		else
			squareIamge = Bitmap.createBitmap(resizedBitmap,0, resizedBitmap.getHeight()/2-resizedBitmap.getWidth()/2, resizedBitmap.getWidth(),resizedBitmap.getWidth());
		// A crop of the whole bitmap may be the bitmap itself, which must stay usable.
		if (squareIamge != resizedBitmap)
			resizedBitmap.recycle();
		return squareIamge;
	}
	
	
	/**
	 * Empties an existing folder by deleting its direct entries, deletes the folder, then creates
	 * it again. If a subfolder still holds files, it and the folder stay, and mkdir finds the old
	 * folder in place.
	 */
	public static void createFolder(String path) 
	{
		File f = new File(path);
		if(f.exists()) 
		{
			String[] files = f.list();
			File tmp;
			for(int i = 0; i < files.length; i++) 
			{
				tmp = new File(f, files[i]);
				tmp.delete();
			}
			f.delete(); 
	    }
		f.mkdir();
	}
	
	/**
	 * Replaces any existing file with a PNG. The quality value of 100 is ignored for this lossless
	 * format. Errors are printed rather than thrown, and the stream is closed in finally whether
	 * or not compression worked.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) 
	{
		FileOutputStream fos = null;
		try
		{
			File file = new File(path);
			if(file.exists())
				file.delete();
			fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos!=null)
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
		
	/**
	 * newROI supplies a reference colour whose average channel value becomes the gray level.
	 * chromaColor supplies the channel differences that match compares against. The first pass
	 * must finish before the second, because the second looks at neighbours that the first has
	 * already cleared.
	 */
	public static Bitmap adjustColorToTransparent(Bitmap originBitmap,int[] newROI,int[] chromaColor)
	{
		Bitmap matAlpha = Bitmap.createBitmap(originBitmap.getWidth(),originBitmap.getHeight(),Bitmap.Config.ARGB_8888);
		int w = originBitmap.getWidth();
		int h = originBitmap.getHeight();
		// Fully transparent black, written over every matched pixel.
		int tranColor = Color.argb(0,0,0,0);
		int sensitivityLevel = SyteLioApplication.getInstance().getColorIndex();
		int gray = (int) ((newROI[0] + newROI[1] + newROI[2])/3.0F);
		int[] mat = new int[w*h];
		originBitmap.getPixels(mat, 0, originBitmap.getWidth(), 0, 0, originBitmap.getWidth(), originBitmap.getHeight());
		int alpha = 0;

		for(int i = 0;i < w;i++) 
		{
			for(int t = 0;t < h;t++)
			{
				// Row-major index that fits the stride w passed to getPixels and setPixels.
				int p = (t*w) + i;
				int pixel = mat[p];
				
				if(match(pixel, gray,chromaColor,sensitivityLevel))
					mat[p] = tranColor;				
			}
		}
				
		// Soften the edge: opaque pixels next to a transparent one get a low alpha
		for(int i = 0;i < w;i++) 
		{
			for(int t = 0;t < h;t++)
			{
				int p = (t*w) + i;
				int alphaPixelValue = mat[p];
				alpha = Color.alpha(alphaPixelValue);
				if(alpha!=0) 
				{
					int red = Color.red(alphaPixelValue);
					int green = Color.green(alphaPixelValue);
					int blue = Color.blue(alphaPixelValue);
					
					if(i!=0 && Color.alpha(mat[(t*w)+(i-1)]) == 0)
					{
						// An alpha of 20 is not 0, so softened pixels never count as transparent
						// neighbours, and the softening stays one pixel deep.
						mat[p] = Color.argb(20, red, green, blue);
					}
					else
					if(t!=0 && Color.alpha(mat[((t-1)*w)+(i)]) == 0) 
					{
						mat[p] = Color.argb(20, red, green, blue);
					}
					else
					if(i!=(w-1) && Color.alpha(mat[(t*w)+(i+1)]) == 0) 
					{
						mat[p] = Color.argb(20, red, green, blue);
					}
					else
					if(t!=(h-1) && Color.alpha(mat[((t+1)*w)+(i)]) == 0) 
					{
						mat[p] = Color.argb(20, red, green, blue);
					}
				}
			}
		}
		matAlpha.setPixels(mat, 0, w, 0, 0, w, h);
		return matAlpha;
	}
	
	/**
	 * Matches when the pixel's average channel value is near grayLevel and both of its r-g and r-b
	 * differences are near chromaColor[1] and chromaColor[2], so chromaColor needs at least three
	 * elements. Example at index 1, with grayLevel 100 and pixel (50,200,40): gray 96 differs by
	 * 4, under 60. r-g is -150 and r-b is 10, so chromaColor {x,-150,10} matches.
	 */
	public static boolean match(int colorPixel,int grayLevel,int[] chromaColor,int sensitivityIndex)
	{
		int r = Color.red(colorPixel);
		int g = Color.green(colorPixel);
		int b = Color.blue(colorPixel);
		int gray = (int) ((r+g+b)/3.0F);
		int baseThreshold = MID_THRESHOLD;
		int baseDiffThreshold = MID_DIFF_THRESHOLD;
		switch (sensitivityIndex) {
			case 0:
				baseThreshold = HIGH_THRESHOLD;
				baseDiffThreshold = HIGH_DIFF_THRESHOLD;
				break;
	
			case 1:
				baseThreshold = MID_THRESHOLD;
				baseDiffThreshold = MID_DIFF_THRESHOLD;
				break;
	
			case 2:
				baseThreshold = LOW_THRESHOLD;
				baseDiffThreshold = LOW_DIFF_THRESHOLD;
				break;
		}
		
		if(Math.abs(grayLevel - gray)<baseThreshold)
			if(Math.abs((r-g) - chromaColor[1]) < baseDiffThreshold && 
			   Math.abs((r-b) - chromaColor[2]) < baseDiffThreshold)
				return true;
		return false;
	}
	
	/**
	 * The result takes bmp1's size. bmp2 is drawn from the top-left corner on top of it, and
	 * anything beyond bmp1's bounds is clipped.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) 
	{
	    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(bmp1, 0, 0, null);
	    canvas.drawBitmap(bmp2, 0, 0, null);
	    return bmOverlay;
	}
}

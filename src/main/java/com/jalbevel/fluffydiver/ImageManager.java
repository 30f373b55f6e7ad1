/*
 * Turns text into an ARGB pixel array for callers that draw it themselves, and sends scaled bitmap
 * pixels to a native routine that writes an image file. With line breaking off, createImage keeps
 * the string on one row. With it on, createImage splits the string into rows by width, newlines
 * and a mode. It then sizes a bitmap to the widest row and the row count, and draws each row,
 * first as a black outline if asked and then as a white fill. The font is loaded from assets when
 * the class is first initialized.
 */
package com.jalbevel.fluffydiver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ImageManager {

	public final static long imageFileCasheSize = 1024;
	/**
	 * This runs at class initialization, so FluffyDiver.instance must already be set before this
	 * class is first used.
	 */
	public static Typeface typeFace = Typeface.createFromAsset(FluffyDiver.instance.getAssets(), "fonts/NanumGothicBold.ttf");
	public static native void nCreateImageFile(String strFullPath, int nWidth, int nHeight, int[] colors);
	/**
	 * Scales any bitmap to 60x60 without keeping its aspect ratio and hands the pixels, row by
	 * row, to the native writer.
	 */
	public static void createImageFile(String filePath, Bitmap bitmap)
	{
		Bitmap b = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
		int width =  b.getWidth();
    		int height =   b.getHeight();
 
    	int[] rgba = new int[width * height];
 
    	//get pixels
    	b.getPixels(rgba, 0, width, 0, 0, width, height);
    	nCreateImageFile(filePath, width, height, rgba);
	}
	
	public static ImageInfo createImage(String str, int textSize, String fontName, int nNextLine, int nMode, int nMaxWidth, int nMaxHeight, int nAlign, boolean isStroke)
	{

		int nTextLength = str.length();	
		String line = "";	

		Paint P = new Paint();
		P.setTextSize(textSize);
		P.setColor(Color.WHITE);
		P.setAntiAlias(true);
		P.setTypeface(typeFace);
	
		int width = 0;
		int height = 0;

		Rect result = new Rect();
		ArrayList<String> list = new ArrayList<String>();
		Bitmap bm = null;
		
		// Only the value 1 turns on line breaking; any other value draws the whole string as one
		// row.
		if(nNextLine == 1)
		{	
			float px = 0.0f;
			int countDown = nTextLength;
			// breakText returns how many leading characters fit within nMaxWidth.
			int countUp = P.breakText(str, true, nMaxWidth, null);
			
			// When all but at most one character fit and there is no newline, the string becomes a
			// single row whatever the mode.
			if (countUp >= nTextLength - 1 && !str.contains("\n")) // 모드와 상관없이 둘 다 동일함
			{ 
				list.add(str);
			} 
			else 
			{
				switch (nMode){
				case 1:
				case 0: // Word wrap, 중간에 글자 짤릴 수 있음, 넘치면 다음줄에 이어서 나오되, \n 안에 들어가야 함;
					line = str;
					px = P.measureText(line);
					
					if(nTextLength > 0 && px > nMaxWidth)
					{ 

						// Each pass cuts one row off the front of line and then measures the
						// remainder again.
						while(countDown > 0 && px > nMaxWidth){
							String temp;
							// When every character but the last fits, the whole remainder becomes
							// the final row, unless it still contains a newline.
							if(countUp == countDown - 1) {
								temp = line;
								if(!temp.contains("\n")) {
									list.add(temp);
									break;
								}
							}else{
								try{
									// The row breaks at the last space before the cut point. For
									// "aaaa bbbb cccc" with 12 characters fitting, index 12 is not
									// a space, so the cut moves back to the space at 9. The row
									// becomes "aaaa bbbb", and the next row starts with " cccc".
									// If there is no space after index 0, the cut stays at
									// countUp.
									if(countUp < line.length() && Character.toString(line.charAt(countUp)).equals(" ")){
										temp = line.substring(0, countUp);										
									}else{ // 한줄에 꽉 차는데 공백이 없어서 자를 수 없는 경우까지 해당됨 ;
											temp = line.substring(0, countUp);
											
											temp = temp.lastIndexOf(" ") > 0 ? line.substring(0, countUp = temp.lastIndexOf(" ")) : line.substring(0, countUp);
									}
								}catch (Exception e) {
									e.printStackTrace();
									temp = line.substring(0, countUp);
								}
							}
								
							// A newline inside the cut row ends the row there, and the next row
							// starts right after it; an empty row is replaced by a single space.
							if(temp.contains("\n")) { // temp 에 포함된 \n 에서 자름 ;
								countUp = temp.indexOf("\n") + 1;
								temp = line.substring(0, temp.indexOf("\n"));
								if(temp.equals("")) {
									temp = " ";
								}
							}
							list.add(temp);
							
							line = line.substring(countUp);
							countDown = line.length();
							countUp = P.breakText(line, true, nMaxWidth, null);
							px = P.measureText(line);
							// Remaining text that fits gives the last rows, one per newline; px is
							// now within nMaxWidth, so the loop ends.
							if(px <= nMaxWidth) // 남은 줄이 폭 안에 들어가면 마지막 줄로 추가 ;
							{
								list.addAll(Arrays.asList(line.split("\n", -1)));
							}
						}
					}else{
						// Text that fits the width but holds newlines is split at each one; split
						// with -1 keeps trailing empty strings, so a trailing newline gives an
						// empty last row.
						if(str.contains("\n")){
						
							countUp = str.indexOf("\n") + 1;
							String temp = str.substring(0, str.indexOf("\n"));
							list.add(temp);
							list.addAll(Arrays.asList(str.substring(countUp, str.length()).split("\n", -1)));
						}
					}
					break;
					
				// Keeps only the first countUp characters.
				case 2: // 제한: 수가 넘치는 글자는 버린다 ;
					list.add(str.substring(0, countUp));
					break;
				case 3:	// 역방향 줄임
					// For "abcdefgh" with countUp 5, this gives "...bcde".
					list.add("...".concat(str.substring(1, countUp)));
					break;
				case 4: // 뒤쪽 줄임
				case 5:
					// For "abcdefgh" with countUp 5, this gives "abcd...".
					list.add(str.substring(0, countUp - 1).concat("..."));
					break;
				default:
					list.add(str);
					break;
				}
			}
			
			int nActualWidth = 0;
			int nActualHeight = 0;
			Iterator<String> iter = list.iterator();
			while(iter.hasNext())
			{
				String tempstr = iter.next();
				P.getTextBounds(tempstr, 0, tempstr.length(), result);
				// Each row takes textSize + 4 pixels of height, so 3 rows at size 20 make 72.
				nActualHeight += (textSize + 4);
				// The bounds terms cancel out, so each row's width is its measured advance, with a
				// minimum of 1.
				int temp = result.width() + ((int)P.measureText(tempstr) - result.width());
				int nWidth = temp > 0 ? temp : 1;
				if(nWidth > nActualWidth)
				{
					nActualWidth = nWidth;
				}
			}
			
			// Rows wider than nMaxWidth are clipped at the bitmap's right edge.
			if(nActualWidth > nMaxWidth)
			{
				nActualWidth = nMaxWidth;
			}
			
			width = nActualWidth;
			height = nActualHeight;
			
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		else
		{
			// A single row is as wide as its measured advance (at least 1) and textSize + 4 pixels
			// tall.
			list.add(str);
			P.getTextBounds(str, 0, str.length(), result);
			width = result.width() + ((int)P.measureText(str) - result.width());
			width = width > 0 ? width : 1;
			height = textSize + 4;
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		
		Canvas tempcanvas = new Canvas(bm);
		
		Paint.Align align = Paint.Align.LEFT;
		int startPositionX = 0;
		// Rows start 2 pixels from the top; drawing at startPositionY - result.top puts the top of
		// each row's glyphs at startPositionY.
		int startPositionY = 2;
		
		// The x anchor is 0 for left, the middle for center and the right edge for right; any
		// other value keeps left alignment at 0.
		switch(nAlign)
		{
		case 0:
			align = Paint.Align.LEFT;
			startPositionX = 0;
			break;
		case 1:
			align = Paint.Align.CENTER;
			startPositionX = (int) (bm.getWidth() * 0.5);
			break;
		case 2:
			align = Paint.Align.RIGHT;
			startPositionX = bm.getWidth();
			break;
		}
		P.setTextAlign(align);
		
		if(isStroke)
		{
			// The outline pass draws a 2-pixel black stroke, then resets the paint to white fill
			// and moves Y back to the top so the fill lands on the same rows.
			P.setARGB(255, 0, 0, 0);
	        P.setStyle(Paint.Style.STROKE);
	        P.setStrokeWidth(2);
	        
			Iterator<String> iter2 = list.iterator();
			while(iter2.hasNext())
			{
				String tempstr = iter2.next();
				P.getTextBounds(tempstr, 0, tempstr.length(), result);
				tempcanvas.drawText(tempstr, startPositionX, startPositionY - result.top, P);
				startPositionY += (textSize + 4);
			}
			
			P.setTypeface(typeFace);
		   	P.setColor(Color.WHITE);
		   	P.setStyle(Paint.Style.FILL);
		   	P.setStrokeWidth(0);	   	
			startPositionY = 2;
		}
		
		Iterator<String> iter3 = list.iterator();
		while(iter3.hasNext())
		{
			String tempstr = iter3.next();
			P.getTextBounds(tempstr, 0, tempstr.length(), result);
			tempcanvas.drawText(tempstr, startPositionX, startPositionY - result.top, P);
			startPositionY += (textSize + 4);
		}
	
		int nWidth = bm.getWidth();
		int nHeight = bm.getHeight();
		int[] buffersrc = new int[nWidth * nHeight];
		// The pixels are copied out row by row, giving width * height ARGB ints.
		bm.getPixels(buffersrc, 0, nWidth, 0, 0, nWidth, nHeight);
		ImageInfo imageInfo = new ImageInfo(nWidth, nHeight, buffersrc);
		
		return imageInfo;
	}
}

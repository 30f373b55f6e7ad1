/*
 * Holds a rendered image as a width, a height and a row-major array of int pixels, plus an
 * optional tag string; the accessors read and replace these fields directly.
 */
package com.jalbevel.fluffydiver;

public class ImageInfo 
{
	public int width = 0;
	public int height = 0;
	/**
	 * ImageManager fills this with width * height ARGB values; the constructor stores the caller's
	 * array reference rather than a copy.
	 */
	public int[] imageBuffers = null;
	public String tag = null;
	
	public ImageInfo(){}
	
	public ImageInfo(int Width, int Height, int[] ImageBuffers)
	{
		this.width = Width;
		this.height = Height;
		this.imageBuffers = ImageBuffers;
	}
	
	public int getWidth() 
	{
		return width;
	}
	public void setWidth(int w) 
	{
		this.width = w;
	}
	public int getHeight() 
	{
		return height;
	}
	public void setHeight(int h) 
	{
		this.height = h;
	}

	public int[] getImageBuffers() 
	{
		return imageBuffers;
	}

	public void setImageBuffers(int[] imageBuffers) 
	{
		this.imageBuffers = imageBuffers;
	}
	
	public void setTag(String inTag) 
	{
		tag = inTag;
	}

	public String getTag() 
	{
		return tag;
	}
	
}

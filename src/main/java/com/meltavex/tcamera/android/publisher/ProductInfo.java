/*
 * Plain data holder for a produced item. On top of UploadItem it adds public title, description,
 * author and source strings that default to empty, plus private name, path, size and timing fields
 * reached through accessors.
 */
package com.meltavex.tcamera.android.publisher;

public class ProductInfo extends UploadItem
{
	public String title = "";
	public String description = "";
	public String author = "";
	public String source = "";

	private String name;

	private String iconPath;

	private String thumbPath;

	private String filePath2;

	private int width;

	private int height;

	private int duration;

	private int frameCount;

	public final void setName(final String name)
	{
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}

	public void setIconPath(final String path)
	{
		this.iconPath = path;
	}

	public final void setThumbPath(final String path)
	{
		this.thumbPath = path;
	}

	public final void setFilePath2(final String path)
	{
		this.filePath2 = path;
	}

	/**
	 * Returns the value stored by setFilePath2.
	 */
	public final String getFilePath()
	{
		return this.filePath2;
	}

	public final String getThumbPath()
	{
		return this.thumbPath;
	}

	public final void setWidth(final int width)
	{
		this.width = width;
	}

	public final int getWidth()
	{
		return width;
	}

	public void setHeight(final int height)
	{
		this.height = height;
	}

	public int getHeight()
	{
		return height;
	}

	public void setDuration(final int duration)
	{
		this.duration = duration;
	}

	public int getDuration()
	{
		return duration;
	}

	/**
	 * This class has no setter for frameCount, so it stays 0 here.
	 */
	public int getFrameCount()
	{
		return frameCount;
	}
}

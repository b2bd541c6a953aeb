/*
 * Command-line tool that builds an index document. It scans a directory for .glint files, takes
 * each file's caption, and sorts the resulting records by caption. It then writes one page through
 * EyeWriter. The page holds a white rectangle, a banner image loaded from the class path, and one
 * linked text line per record, whose URL is the host path followed by the file name. Static fields
 * carry the records, the link font and the current y position between main and index.
 */
package com.alvator.glint.midp;

import com.alvator.glint.Color;
import com.alvator.glint.EyeReader;
import com.alvator.glint.EyeWriter;
import com.alvator.glint.Font;
import com.alvator.glint.GlintException;
import com.alvator.glint.IGlint;
import com.alvator.glint.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GlintIndexer
{
	public static void main(String[] args) throws Exception
	{
		if (args.length!=3)
		{
			System.out.println("Usage: GlintIndexer hostpath glintdir index.glint");
			System.exit(-1);
		}
		// Appending a missing slash lets the file name be joined directly, so "docs" becomes
		// "docs/".
		if (!args[0].endsWith("/")) args[0]=args[0] + '/';
		final File output=new File(args[2]);
		if (output.exists()) output.delete();
		System.out.println("Reading " + args[1]);
		final File[] files=new File(args[1]).listFiles();
		for (int i=0;i<files.length;i++)
		{
			if (files[i].getName().endsWith(".glint"))
			{
				try
				{
					String caption=EyeReader.getCaption(files[i]);
					// A file whose caption is null is skipped. A GlintException lists the file
					// under its own name instead, and an IOException only logs the file.
					if (caption!=null)
					{			
						System.out.println(files[i].getName() + " : Eye file caption=" + caption);
						m_Records.add(new Record(caption,args[0]+files[i].getName()));	
					}
				}
				catch (GlintException ex)
				{
					System.out.println(files[i].getName() + " : Glint file");
					m_Records.add(new Record(files[i].getName(),args[0]+files[i].getName()));	
				}
				catch (IOException ex)
				{
					System.out.println("Exception processing " + files[i].getName() + " : " + ex);
				}
			}
		}
		Collections.sort(m_Records);
		System.out.println("Writing " + output);
		final FileOutputStream fos=new FileOutputStream(output);
		final EyeWriter eye=new EyeWriter("Index",fos,false);
		IGlint g=eye.newPage();
		// The page height allows 30 units above the list plus 15 per record, while index advances
		// rows by 14. For example, 4 records give a height of 90.
		g.init(95,30+m_Records.size()*15,1);
		m_LinkFont=g.defineFont(Font.newInstance("Serif",4,20*10));
		g.drawRect(new IGlint.PenId(0),g.defineColor(Color.WHITE),0,0,90,100);
		final ClassLoader cl=Thread.currentThread().getContextClassLoader();
		final URL url=cl.getResource("com/alvator/glint/midp/ElixirReport.png");
		final IGlint.ImageId image=g.defineImage(Image.getInstance(url));
		g.drawImage(image,0,0);
		// The first row is drawn at y=30, below the banner.
		m_Y=30;
		for (Iterator<Record> it=m_Records.iterator();it.hasNext();)
		{
			final Record rec=it.next();
			index(g,rec.caption,rec.url);
		}
		g.flush();
		eye.close();
		fos.close();
	}
	private static void index(IGlint g,String name,String url) throws Exception
	{
		// Text drawn between setURL and resetURL becomes the link for that record.
		g.setURL(url,name);
		g.drawText(m_LinkFont,g.defineColor(Color.BLACK),10,m_Y,1,name);
		g.resetURL();
		m_Y+=14;
	}
	private static List<Record> m_Records=new ArrayList<Record>();
	private static IGlint.FontId m_LinkFont;
	private static int m_Y;
	private static class Record implements Comparable<Record>
	{
		public Record(String caption,String url)
		{
			this.caption=caption;
			this.url=url;
		}
		public int compareTo(Record o)
		{
			return caption.compareTo(o.caption);
		}
		public boolean equals(Object obj)
		{
			if (obj instanceof Record)
			{
				Record r=(Record)obj;
				return caption.equals(r.caption) && url.equals(r.url);
			}
			else
				return false;
		}
		public int hashCode()
		{
			return caption.hashCode() ^ url.hashCode();
		}
		public String caption,url;
	}
}

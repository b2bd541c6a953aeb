/*
 * Lets the user choose an image by URL or from the repository, previews it as a colour strip, and
 * stores it as the config string image(url). The dots button opens a repository chooser, and its
 * choice is written into the text field. A document listener on that field repaints the canvas. On
 * each paint the canvas reloads the image named in the field. It stretches the image's top row of
 * pixels across the canvas, or draws a cross if nothing can be shown.
 */
package com.alvator.map.wizard.color;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.repository.RepositoryTree;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.map.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.util.StringUtil;
import com.alvator.util.URLLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for the image coloring algorithm.
 */

class ImagePanel extends JPanel implements ColoringPanel.AlgorithmPanel, ActionListener
	{
	public ImagePanel ()
		{
		setLayout (m_Layout);
		m_Name = SwingFactory.newTextField ("imageurl");
		m_Name.setText ("repository:/ElixirSamples/Resources/images/spectrum.png");
		m_Dots = SwingFactory.newDotsButton (this);
		m_Canvas = new ImageCanvas ();
		m_Name.getDocument ().addDocumentListener (new CodeBlock (m_Canvas, "repaint"));
		add (SwingFactory.newLabel ("imageurl-label"));
		add (m_Name);
		add (m_Dots);
		add (m_Canvas);
		m_Layout.stickTop ("imageurl");
		m_Layout.stickLeft ("imageurl-label");
		m_Layout.vCenter ("imageurl-label", "imageurl");
		m_Layout.stickTop ("...");
		// The dots button matches the text field's height, and the field fills the space between
		// the label and the button.
		m_Layout.setHeight ("...", "imageurl");
		m_Layout.stickRight ("...");
		m_Layout.putLeft ("imageurl", "...");
		m_Layout.putRight ("imageurl", "imageurl-label", 10);
		m_Layout.putBelow ("image", "imageurl", 10);
		m_Layout.stickLeft ("image", 10);
		m_Layout.stickRight ("image", 10);
		m_Layout.stickBottom ("image", 10);
		}

	@Override
	public void actionPerformed (ActionEvent e)
		{
		ElixirFrame f = Elixir.get (ElixirFrame.class);
		RepositoryExplorer re = Elixir.get (RepositoryExplorer.class);
		String title = I18N.MAP.getString ("ColoringPanel.ChooseImage");
		// The chooser offers only JPEG, PNG and GIF file types, and the file types are looked up
		// from the repository explorer.
		FileType[] types = new FileType[] {
					re.getFileType ("image/jpeg"),
					re.getFileType ("image/png"),
					re.getFileType ("image/gif")
					};
		RepositoryTree.MultiTypeFilter mtf = new RepositoryTree.MultiTypeFilter (types);
		RepositoryChooser rc = new RepositoryChooser (f.getFrame (), title, mtf);
		rc.setLocationRelativeTo (this);
		f.showModal (rc);
		// A cancelled dialog leaves the field unchanged; an accepted one stores the path behind
		// the "repository:" scheme, which in turn triggers a repaint.
		if (rc.isOk ())
			m_Name.setText ("repository:" + rc.getSelection ().getPath ());
		}

	@Override
	public void setConfig (String s)
		{
		if (s.startsWith ("image("))
			{
			// The prefix "image(" is 6 characters long. Only text that also ends in ")" is used:
			// "image( a.png )" sets the field to "a.png", while a string with no closing bracket
			// is ignored.
			String buffer = s.substring(6).trim ();
			if (buffer.endsWith (")"))
				{
				buffer = buffer.substring (0, buffer.length()-1).trim ();
				m_Name.setText (buffer);
				}
			}
		}

	@Override
	public String getConfig ()
		{
		return ("image(" + m_Name.getText() + ')');
		}

	@Override
	public boolean isContinuousRangeSupported ()
		{
		return true;
		}

	public class ImageCanvas extends JComponent
		{
		public ImageCanvas ()
			{
			setName ("image");
			}

		@Override
		protected void paintComponent (Graphics g)
			{
			Dimension sz = getSize ();
			g.setColor (Color.white);
			g.fillRect (0, 0, sz.width, sz.height);
			InputStream is = null;
			try
				{
				// The image is read again from its URL on every paint, so the preview always
				// follows the field's current text.
				String name = m_Name.getText ();
				if (StringUtil.notEmpty (name))
					{
					is = URLLoader.getInputStream (name);
					if (is != null)
						{
						BufferedImage image = ImageIO.read(is);
						if (image != null)
							{
							int width = image.getWidth ();
							// Only the source strip from (0,0) to (width,1), the top row of
							// pixels, is scaled onto the whole canvas. A 256×40 image shows its
							// first row stretched across the width and repeated down the height.
							g.drawImage (image, 0, 0, sz.width, sz.height, 0, 0, width, 1, null);
							image.flush ();
							// The finally block still closes the stream on this early return.
							return;
							}
						}
					}
				}
			catch (Throwable e)
				{
				// Handle the failure a little below
				}
			finally
				{
				FileUtil.close (is);
				}
			// A black diagonal cross marks that no image could be shown.
			g.setColor (Color.black);
			g.drawLine (0, 0, sz.width, sz.height);
			g.drawLine (sz.width, 0, 0, sz.height);
			}
		}

	ArchLayout m_Layout = new ArchLayout();
	JTextField m_Name;
	JButton m_Dots;
	ImageCanvas m_Canvas;
	}

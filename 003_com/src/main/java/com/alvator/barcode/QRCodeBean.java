/*
 * Renders its text as a QR code through ZXing when painted. The code, error correction level and
 * character set are set beforehand. paint encodes at twice the component size, copies the bit
 * matrix into an image and draws it scaled down into the component. Rotation is ignored and
 * encoding failures are only logged.
 */
package com.alvator.barcode;

import com.alvator.util.StringUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class QRCodeBean
	extends JComponent
	implements IBarcodeBean
{

	public static Logger m_Logger = Logger.getLogger(QRCodeBean.class);	
	
	/**
	 * Opaque ARGB pixels for set and unset modules.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
		
	public JComponent getComponent ()
	{
		return this;
	}

	public void paint (Graphics g)
	{	
		if (m_Writer == null)
		{
			m_Writer = new QRCodeWriter();
		}
		Graphics2D g2 = (Graphics2D)g;
		Dimension sz = getSize();

		Color bg = getBackground();
		if (bg == null)
		{
			bg = Color.WHITE;
		}
		g2.setColor(bg);
		g2.fill(getVisibleRect());		
		try
		{
			// Encodes at m_Resolution times the size, so a 100 by 100 component asks for a 200 by
			// 200 matrix, which the drawImage below shrinks back to 100 by 100.
			int width = sz.width * m_Resolution;
			int height = sz.height * m_Resolution;
			// The hints map lives across paints: the level is put on every call, and the charset
			// only when StringUtil.notEmpty accepts it.
			m_Hints.put(EncodeHintType.ERROR_CORRECTION, getErrorCorrectionLevel());
			String encoding = getCharacterSet();			
			if (StringUtil.notEmpty(encoding))
			{
				m_Hints.put(EncodeHintType.CHARACTER_SET, encoding);
			}
			BitMatrix matrix = m_Writer.encode(m_Value, BarcodeFormat.QR_CODE, width, height, m_Hints);
			int mxHeight = matrix.getHeight();
			int mxWidth = matrix.getWidth();
			BufferedImage image = new BufferedImage(mxWidth, mxHeight, BufferedImage.TYPE_INT_ARGB);
			
			for (int y = 0; y < mxHeight; y ++)
			{
				for (int x = 0; x < mxWidth; x ++)
				{
					boolean isBlack = matrix.get(x, y);
					int color = isBlack ? BLACK : WHITE;
					image.setRGB(x, y, color);
				}
			}
			g2.drawImage(image, 0, 0,  width / m_Resolution, height / m_Resolution, 0, 0, mxWidth, mxHeight, this);
			image.flush();
		}
		catch (WriterException e)
		{
			m_Logger.error("Unable to generate QRCode, " + e.getMessage(), e);
		}					
	}

	/**
	  * Not supported
	  */
	public void setAngleDegrees (double angle)
	{

	}	

	/**
	 * Only warns past 1817 characters; the text is still stored.
	 */
	public void setCode (String code)
	{
		m_Value = code;
		if (m_Value.length() > 1817)
		{
			m_Logger.warn("Max size for Kanji is 1817");
		}
	}

	public void setErrorCorrectionLevelValue (String c)
	{
		m_ErrorCorrection = c;
	}
	
	/**
	 * Left unset it stays at the field's default M; any other value, null included, falls back to
	 * L.
	 */
	private ErrorCorrectionLevel getErrorCorrectionLevel ()
	{
		if ("L".equals(m_ErrorCorrection))
		{
			return ErrorCorrectionLevel.L;
		}
		if ("M".equals(m_ErrorCorrection))
		{
			return ErrorCorrectionLevel.M;
		}
		if ("Q".equals(m_ErrorCorrection))
		{
			return ErrorCorrectionLevel.Q;
		}
		if ("H".equals(m_ErrorCorrection))
		{
			return ErrorCorrectionLevel.H;
		}
		// default
		return ErrorCorrectionLevel.L;
	}


	public String getCharacterSet ()
	{
		return m_Encoding;
	}			
	
	public void setCharacterSet (String encoding)
	{
		m_Encoding = encoding;
	}
	
	private int m_Resolution = 2;
	private HashMap<EncodeHintType, Object> m_Hints = new HashMap<EncodeHintType, Object>();
	private String m_ErrorCorrection = "M";
	private QRCodeWriter m_Writer;
	private String m_Value;
	private String m_Encoding;
	
}

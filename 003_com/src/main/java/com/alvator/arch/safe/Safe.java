/*
 * Holds a text body that is either plain text while unlocked or AES-encrypted bytes while locked.
 * lock and unlock switch between the two states and keep only one of m_Text and m_Bytes. Text
 * accessors throw while locked, and getBytes throws while unlocked. The key is the MD5 digest of
 * the password's UTF-8 bytes.
 */
package com.alvator.arch.safe;

import com.alvator.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A bean containing Serializable Safe details
 */
public class Safe implements Serializable {

	public static final long serialVersionUID = 1L;
	public static final String DEFAULT_PASSWORD = "ElixirSafe";
	
	public Safe() {
		m_Text = "";
	}
	
	/**
	 * Bytes read from a file start locked and must be unlocked before the text can be read.
	 */
	public Safe(byte[] bytes) {
		m_Locked = true;
		m_Bytes = bytes;
	}
	
	public String getText() {
		if (m_Locked) {
			throw new RuntimeException("Safe locked");
		}
		return m_Text;
	}
	
	public Properties getProperties() {
		if (m_Locked) {
			throw new RuntimeException("Safe locked");
		}
		Properties props = new Properties();
		BufferedReader br = new BufferedReader(new StringReader(m_Text));
		try {
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				// Blank lines and lines starting with # are skipped. Other lines are split by
				// StringUtil.keyAndValue, and an entry with an empty key is dropped. A repeated
				// key keeps its last value, because put overwrites.
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] ss = StringUtil.keyAndValue(line);
				if (StringUtil.notEmpty(ss[0])) {
					props.put(ss[0], ss[1]);
				}
			}
		} catch (IOException ex) {
			// Do nothing
		}
		return props;
	}
	
	public void setText(String text) {
		if (m_Locked) {
			throw new RuntimeException("Safe locked");
		}
		m_Text = text;
	}
	
	public void lock(String password) {
		if (m_Locked) {
			throw new RuntimeException("Safe already locked");
		}
		try {
			byte[] bytes = m_Text.getBytes("UTF-8");
			m_Bytes = encrypt(bytes, password);
			// The state changes only after encrypt succeeds, so a failure leaves the Safe unlocked
			// with its text intact.
			m_Locked = true;
			m_Text = null;
		} catch (Exception ex) {
			throw new RuntimeException("Cannot lock safe: " + ex);
		}
	}
	
	public void unlock(String password) {
		if (!m_Locked) {
			throw new RuntimeException("Safe already unlocked");
		}
		try {
			byte[] bytes = decrypt(m_Bytes, password);
			m_Text = new String(bytes, "UTF-8");
			// If decrypt throws, for example on a wrong password, the Safe stays locked and keeps
			// its bytes.
			m_Locked = false;
			m_Bytes = null;
		} catch (Exception ex) {
			throw new RuntimeException("Cannot unlock safe: " + ex);
		}
	}
	
	public boolean isLocked() {
		return m_Locked;
	}
	
	public byte[] getBytes() {
		if (!m_Locked) {
			throw new RuntimeException("Safe must be locked before getting bytes");
		}
		return m_Bytes;
	}
	
	public static byte[] encrypt(byte[] bytes, String password) throws Exception {
		// Both methods pass the same "AES" transformation string, so what encrypt writes, decrypt
		// with the same password reads.
		Cipher encodeCipher = Cipher.getInstance("AES");
		SecretKey key = new SecretKeySpec(getKey(password), "AES");
		encodeCipher.init(Cipher.ENCRYPT_MODE, key);
		return encodeCipher.doFinal(bytes);
	}
	
	public static byte[] decrypt(byte[] bytes, String password) throws Exception {
		Cipher decodeCipher = Cipher.getInstance("AES");
		SecretKey key = new SecretKeySpec(getKey(password), "AES");
		decodeCipher.init(Cipher.DECRYPT_MODE, key);
		return decodeCipher.doFinal(bytes);
	}
	
	public static byte[] getKey(String password) throws Exception {
	    // MD5 yields 16 bytes for any password, so SecretKeySpec always gets a 128-bit AES key.
	    MessageDigest md5 = MessageDigest.getInstance("MD5");
	    return md5.digest(password.getBytes("UTF-8"));
	}
	
	private boolean m_Locked;
	private String m_Text;
	private byte[] m_Bytes;
}

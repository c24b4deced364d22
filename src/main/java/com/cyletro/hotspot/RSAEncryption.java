package com.cyletro.hotspot;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Holds one key only: the public key from the two-argument constructor, or the private key from
 * the three-argument one. The password argument is not used.
 */
public class RSAEncryption
{
	// Local Data
	protected PrivateKey  _PrivateKey;
	protected PublicKey _PublicKey;
	protected boolean _bPrivate;

	public RSAEncryption(InputStream streamKey, String StrType)
	{
		// Initialize data
		_bPrivate = false;

		try
		{
			// Read the public key
			int iSize = streamKey.available();
			byte[] byteKey = new byte[iSize];
			// Read once, so a short read leaves trailing zeros and key parsing fails.
			streamKey.read(byteKey);

			// Create a specification (stores the information of the public key from the DER encoded file)
			X509EncodedKeySpec spec = new X509EncodedKeySpec(byteKey);

			// Get a key factory
			KeyFactory keyFactory = KeyFactory.getInstance(StrType);
			// On failure the exception is only printed and the key stays null; a later encrypt
			// then returns null.
			_PublicKey = keyFactory.generatePublic(spec);
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}
	}

	public RSAEncryption(InputStream streamKey, String StrType, String StrPassword)
	{
		// Initialize data
		_bPrivate = true;

		try
		{
			// Read the private key
			int iSize = streamKey.available();
			byte[] byteKey = new byte[iSize];
			streamKey.read(byteKey);

			// Create a specification (stores the information of the private key from the DER encoded file)
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(byteKey);

			// Get a key factory
			KeyFactory keyFactory = KeyFactory.getInstance(StrType);
			_PrivateKey = keyFactory.generatePrivate(spec);
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}
	}

	protected byte[] DecryptData(byte[] byteData)
	{
		// Decrypt this data
		byte[] byteResult = null;
		try
		{
			// PKCS#1 v1.5 padding must match the one used by EncryptData.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, _PrivateKey);
			byteResult = cipher.doFinal(byteData);
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}

		return byteResult;
	}

	public byte[] EncryptString(String S)
	{
		// Encrypt string data
		byte[] byteResult = null;
		try
		{
			// UTF-8 keeps the byte form the same across devices; input longer than the key's block
			// limit gives null.
			byteResult = EncryptData(S.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}
		return byteResult;
	}

	public byte[] EncryptInt(int i)
	{
		// Encrypt string data
		byte[] byteResult = null;
		try
		{
			// The int is encrypted as decimal text, so 42 becomes the string "42".
			byteResult = EncryptString(String.format("%d", i));
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}
		return byteResult;
	}

	protected byte[] EncryptData(byte[] byteData)
	{
		// Encrypt this data
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, _PublicKey);
			byte[] byteResult = cipher.doFinal(byteData);

			return byteResult;
		}
		catch (Exception e)
		{
			String Str = e.getMessage();
			System.out.println(Str);
		}

		return null;
	}

}

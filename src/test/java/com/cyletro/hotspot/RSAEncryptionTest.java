/*
 * Round-trips sign-in values through the app's public key resource and the server's private key
 * file. It also checks that text too long for one RSA block encrypts to null.
 */
package com.cyletro.hotspot;

import static org.junit.Assert.*;

import java.io.FileInputStream;

import org.junit.Test;

public class RSAEncryptionTest
{
	@Test
	public void SignInValuesDecryptWithTheServersKey() throws Exception
	{
		RSAEncryption Public = new RSAEncryption(new FileInputStream("src/main/res/raw/hotspotpublic"), "RSA");
		RSAEncryption Private = new RSAEncryption(new FileInputStream("stubs/hotspotserver/hotspotprivate.der"), "RSA", "");

		assertEquals("me@example.com", new String(Private.DecryptData(Public.EncryptString("me@example.com")), "UTF-8"));
		// EncryptInt encrypts the number's decimal text, so 42 decrypts to "42".
		assertEquals("42", new String(Private.DecryptData(Public.EncryptInt(42)), "UTF-8"));
		// Longer than one RSA block: no value rather than a cut one.
		assertNull(Public.EncryptString(new String(new char[300]).replace('\0', 'x')));
	}
}

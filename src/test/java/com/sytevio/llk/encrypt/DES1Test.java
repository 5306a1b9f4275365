package com.sytevio.llk.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Base64;

import org.junit.Test;

/** The server's list replies: DES1.encryptDES of a text, decryptDES gives it back; a changed reply fails. */
public class DES1Test {

	@Test
	public void decryptGivesBackTheTextAndRejectsATamperedOne() throws Exception {
		String text = "60,110,111,116,105,99,101,62";// a list reply: the UTF-8 bytes of "<notice>" joined with ","
		String sealed = DES1.encryptDES(text);
		assertEquals(text, DES1.decryptDES(sealed));
		assertEquals("竞技场", DES1.decryptDES(DES1.encryptDES("竞技场")));

		byte[] bytes = Base64.getDecoder().decode(sealed);
		bytes[bytes.length - 1] ^= 1;
		try {
			DES1.decryptDES(Base64.getEncoder().encodeToString(bytes));
			fail("a tampered reply must not decrypt");
		} catch (Exception expected) {
			// javax.crypto.BadPaddingException
		}
	}
}

/*
 * Checks that Encryptor round-trips text with a key, decrypts a fixed sealed value, and throws
 * EncryptionException for a wrong key or for input that is not in sealed form.
 */
package com.zenmebex.android.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static com.zenmebex.android.data.Encryptor.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EncryptorTest {
  @Test public void decryptsWhatWasEncrypted() throws Throwable {
    assertEquals("badge 42", decrypt(encrypt("badge 42", "gathering"), "gathering"));
    // A fixed sealed value checks that decrypt reads the stored form, not only output produced in
    // this run.
    String sealed = "AQIDBAUGBwg=;EBESExQVFhcYGRobHB0eHw==;1ECwWlNTfpq7cnlpczZmeg==";
    assertEquals("badge 42", decrypt(sealed, "gathering"));
    assertThrows(EncryptionException.class, () -> decrypt(sealed, "wrong"));
    assertThrows(EncryptionException.class, () -> decrypt("badge 42", "gathering"));
  }
}

/*
 * Exercises DeviceKey's key lifecycle against the in-memory keystore provider: the public key
 * stays the same across calls, signatures verify with it, and delete makes sign fail and forces a
 * new key on the next request. deleteRemovesKey starts by deleting, so it does not depend on a key
 * left from earlier.
 */
package com.zenretix.security;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceKeyTest {
  private static final byte[] DATA = "challenge".getBytes(UTF_8);

  @Before
  public void setUp() {
    // Runs before each test; Security.addProvider does nothing when a provider of the same name is
    // already installed.
    Security.addProvider(new AndroidKeyStoreStandIn());
  }

  @Test
  public void signsWithStoredKey() throws Exception {
    byte[] encoded = DeviceKey.getOrCreatePublicKey();
    // The JDK EC key factory rebuilds the key from its X.509 bytes for verification; the second
    // call must return the same bytes, so no new key was made.
    PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
    assertArrayEquals(encoded, DeviceKey.getOrCreatePublicKey());

    byte[] signature = DeviceKey.sign(DATA);
    Signature verifier = Signature.getInstance("SHA256withECDSA");
    verifier.initVerify(key);
    verifier.update(DATA);
    assertTrue(verifier.verify(signature));
    // verify resets the verifier, so this checks the signature against other alone, and it must
    // fail.
    verifier.update("other".getBytes(UTF_8));
    assertFalse(verifier.verify(signature));
  }

  @Test
  public void deleteRemovesKey() throws Exception {
    DeviceKey.delete();
    assertThrows(IllegalStateException.class, () -> DeviceKey.sign(DATA));
    byte[] first = DeviceKey.getOrCreatePublicKey();
    DeviceKey.delete();
    assertThrows(IllegalStateException.class, () -> DeviceKey.sign(DATA));
    // A key created after delete differs from the first, so delete removed the old pair.
    assertFalse(Arrays.equals(first, DeviceKey.getOrCreatePublicKey()));
  }
}

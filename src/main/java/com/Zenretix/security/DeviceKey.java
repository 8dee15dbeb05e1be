/*
 * Keeps one EC P-256 signing key pair in the Android Keystore under a fixed alias and returns its
 * public key or signatures made with it. Call getOrCreatePublicKey first: it replaces an unusable
 * entry and creates the pair if none exists, while sign only reads the key and throws if it is
 * absent. Each method reloads the keystore, so the stored entry is the only shared state.
 */
package com.zenretix.security;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;

public final class DeviceKey {
  private static final String PROVIDER = "AndroidKeyStore";
  private static final String ALIAS = "chillbase_device_key_v1";

  private DeviceKey() { }

  public static byte[] getOrCreatePublicKey() throws Exception {
    KeyStore ks = load();

    // Если ключ есть, но битый (инвалидирован/не пригоден) — удаляем и создаём заново
    if (ks.containsAlias(ALIAS) && !isUsable(ks)) {
      ks.deleteEntry(ALIAS);
    }

    if (!ks.containsAlias(ALIAS)) {
      generate();
    }

    Certificate cert = ks.getCertificate(ALIAS);
    PublicKey pub = cert.getPublicKey();
    // Encoded as X.509 SubjectPublicKeyInfo bytes, the form a verifier can parse.
    return pub.getEncoded();
  }

  public static byte[] sign(byte[] data) throws Exception {
    KeyStore ks = load();

    PrivateKey priv = (PrivateKey) ks.getKey(ALIAS, null);
    if (priv == null) throw new IllegalStateException("Device key not found");

    Signature sig = Signature.getInstance("SHA256withECDSA");
    try {
      sig.initSign(priv);
    } catch (KeyPermanentlyInvalidatedException e) {
      // ключ потерян/сброшен — удаляем, чтобы при следующем обращении создался новый
      ks.deleteEntry(ALIAS);
      // Rethrown so this call still fails; the next getOrCreatePublicKey makes a new pair with a
      // different public key.
      throw e;
    }

    sig.update(data);
    return sig.sign();
  }

  public static void delete() throws Exception {
    KeyStore ks = load();
    ks.deleteEntry(ALIAS);
  }

  private static KeyStore load() throws Exception {
    KeyStore ks = KeyStore.getInstance(PROVIDER);
    // The keystore must be loaded before use; the Android provider takes no input stream.
    ks.load(null);
    return ks;
  }

  private static boolean isUsable(KeyStore ks) {
    try {
      Key k = ks.getKey(ALIAS, null);
      // Also false when getKey returns null.
      if (!(k instanceof PrivateKey)) return false;
      Certificate c = ks.getCertificate(ALIAS);
      if (c == null) return false;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private static void generate() throws Exception {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_EC,
        PROVIDER
    );

    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
        ALIAS,
        KeyProperties.PURPOSE_SIGN
    )
        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
        .setDigests(KeyProperties.DIGEST_SHA256)
        .build();

    kpg.initialize(spec);
    kpg.generateKeyPair();
  }
}

/*
 * Stand-in for the device's Android Keystore: JDK EC pairs on the spec's curve, kept in memory
 * under the spec's alias and shared by every KeyStore instance. Not packaged.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreStandIn extends Provider {
  private static final Map<String, KeyPair> ENTRIES = new ConcurrentHashMap<>();

  public AndroidKeyStoreStandIn() {
    super("AndroidKeyStore", "1", "Android Keystore stand-in");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyPairGenerator.EC", Generator.class.getName());
  }

  private static void no() { throw new UnsupportedOperationException(); }

  public static final class Generator extends KeyPairGeneratorSpi {
    private KeyGenParameterSpec spec;

    public void initialize(AlgorithmParameterSpec p, SecureRandom r) {
      spec = (KeyGenParameterSpec) p;
    }
    public void initialize(int keysize, SecureRandom r) { no(); }

    /**
     * Only the spec's algorithm parameters and alias are used; its purposes, digests and other
     * constraints are ignored here, while the real Android Keystore enforces them when the key is
     * used.
     */
    public KeyPair generateKeyPair() {
      try {
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("EC");
        jdk.initialize(spec.getAlgorithmParameterSpec());
        KeyPair pair = jdk.generateKeyPair();
        ENTRIES.put(spec.getKeystoreAlias(), pair);
        return pair;
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static final class Store extends KeyStoreSpi {
    public Key engineGetKey(String alias, char[] p) {
      KeyPair pair = ENTRIES.get(alias);
      return pair == null ? null : pair.getPrivate();
    }
    public Certificate engineGetCertificate(String alias) {
      KeyPair pair = ENTRIES.get(alias);
      return pair == null ? null : new Certificate("X.509") {
        public PublicKey getPublicKey() { return pair.getPublic(); }
        // Throws here, whereas a certificate from the real Android Keystore returns its DER
        // encoding.
        public byte[] getEncoded() { no(); return null; }
        public void verify(PublicKey k) { no(); }
        public void verify(PublicKey k, String p) { no(); }
        public String toString() { return alias; }
      };
    }
    public boolean engineContainsAlias(String a) { return ENTRIES.containsKey(a); }
    public void engineDeleteEntry(String a) { ENTRIES.remove(a); }
    public void engineLoad(InputStream s, char[] p) { }

    // The plug-in calls none of these.
    public Certificate[] engineGetCertificateChain(String a) { return null; }
    public Date engineGetCreationDate(String a) { return null; }
    public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { no(); }
    public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { no(); }
    public void engineSetCertificateEntry(String a, Certificate c) { no(); }
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(ENTRIES.keySet());
    }
    public int engineSize() { return ENTRIES.size(); }
    public boolean engineIsKeyEntry(String a) { return engineContainsAlias(a); }
    public boolean engineIsCertificateEntry(String a) { return false; }
    public String engineGetCertificateAlias(Certificate c) { return null; }
    public void engineStore(OutputStream s, char[] p) { no(); }
  }
}

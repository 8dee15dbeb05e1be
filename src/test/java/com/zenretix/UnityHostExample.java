/* Does Unity's part, with Robolectric as the device; run as the README says. */
package com.zenretix;

import static com.zenretix.iris.DeviceInfoPlugin.*;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.zenretix.security.DeviceKey;

import java.io.PrintStream;
import java.security.Security;
import java.util.Base64;

import keystore.AndroidKeyStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
  @Test
  public void run() throws Exception {
    // The plug-in reaches the device through UnityPlayer.currentActivity, so it is set before any
    // call below; without it getDeviceName throws NullPointerException, as DeviceInfoPluginTest
    // checks.
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    // Registers the provider that answers for the AndroidKeyStore keystore, ahead of the DeviceKey
    // calls.
    Security.addProvider(new AndroidKeyStoreStandIn());
    // The text to sign can be chosen at run time with the text system property; without it, hello
    // is signed.
    byte[] text = System.getProperty("text", "hello").getBytes("UTF-8");
    Base64.Encoder base64 = Base64.getEncoder();
    PrintStream out = System.out;

    out.println("Device info: " + getDeviceInfo());
    out.println("Device name: " + getDeviceName());
    out.println("Model: " + getDeviceModel());
    out.println("Manufacturer: " + getDeviceManufacturer());
    out.println("Android version: " + getAndroidVersion());
    // The public key comes back as X.509-encoded bytes, the form DeviceKeyTest decodes to verify
    // signatures; Base64 makes both printable.
    out.println("Public key: " + base64.encodeToString(DeviceKey.getOrCreatePublicKey()));
    out.println("Signature: " + base64.encodeToString(DeviceKey.sign(text)));
    // After this, sign throws IllegalStateException until a new key is created, as DeviceKeyTest
    // checks.
    DeviceKey.delete();
    out.println("Key deleted");
  }
}

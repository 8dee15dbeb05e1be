/*
 * Checks the device facts DeviceInfoPlugin reports through its static getters, with Robolectric as
 * the device and each value planted first through Settings, the Bluetooth adapter or ShadowBuild.
 * Every test relies on setUp pointing UnityPlayer at a fresh activity, whose content resolver is
 * where the settings are written.
 */
package com.zenretix.iris;

import static com.zenretix.iris.DeviceInfoPlugin.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Set before each test rather than once, because deviceNameNeedsUnityActivity clears it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        resolver = UnityPlayer.currentActivity.getContentResolver();
        // Model M1 is set for every test, as it is the name of last resort in
        // deviceNameTakesFirstNonEmptySource.
        ShadowBuild.setModel("M1");
    }

    @Test
    public void reportsDeviceFacts() {
        Settings.Global.putString(resolver, "device_name", "Den");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setVersionRelease("13");

        // Traced from the values above: device name Den, then manufacturer and model as Maker M1,
        // then Android with release 13, joined by bars.
        assertEquals("Den | Maker M1 | Android 13", getDeviceInfo());
        assertEquals("M1", getDeviceModel());
        assertEquals("Maker", getDeviceManufacturer());
        assertEquals("13", getAndroidVersion());
    }

    @Test
    public void deviceNameTakesFirstNonEmptySource() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Settings.Global.putString(resolver, "device_name", "Global");
        Settings.Secure.putString(resolver, "bluetooth_name", "Secure");
        assertEquals("Global", getDeviceName());
        Settings.Global.putString(resolver, "device_name", "");
        assertEquals("Secure", getDeviceName());
        Settings.Secure.putString(resolver, "bluetooth_name", "");
        adapter.setName("Adapter");
        assertEquals("Adapter", getDeviceName());
        adapter.setName("");
        assertEquals("M1", getDeviceName());
    }

    @Test(expected = NullPointerException.class)
    public void deviceNameNeedsUnityActivity() {
        // Without the Unity activity the name lookup fails with NullPointerException instead of
        // falling back to the model.
        UnityPlayer.currentActivity = null;
        getDeviceName();
    }
}

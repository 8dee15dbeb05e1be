/*
 * Static helpers, reached through Unity's current activity, that return the device's user-visible
 * name and its build model, manufacturer and Android release as strings, with getDeviceInfo
 * joining them into one line.
 */
package com.zenretix.iris;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class DeviceInfoPlugin {

    public static String getDeviceName() {
        // This sits outside every try block, so if UnityPlayer.currentActivity is null the method
        // throws here and no fallback runs.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        
        // Try device_name setting
        try {
            // The sources are tried in order, and each returns only a non-empty value; a null or
            // empty result, or any exception such as a missing permission, drops through to the
            // next source.
            String deviceName = Settings.Global.getString(context.getContentResolver(), "device_name");
            if (deviceName != null && !deviceName.isEmpty()) {
                return deviceName;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        // Try bluetooth_name setting
        try {
            String btName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            if (btName != null && !btName.isEmpty()) {
                return btName;
            }
        } catch (Exception e) {
            // Ignore
        }
        
        // Try Bluetooth adapter name
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                String bluetoothName = adapter.getName();
                if (bluetoothName != null && !bluetoothName.isEmpty()) {
                    return bluetoothName;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        
        // Fallback: return model
        return Build.MODEL;
    }
    
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }
    
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
    
    public static String getDeviceInfo() {
        String name = getDeviceName();
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String version = Build.VERSION.RELEASE;
        
        // For example, name "Den TV", manufacturer "Acme", model "X1" and release "13" give "Den
        // TV | Acme X1 | Android 13".
        return name + " | " + manufacturer + " " + model + " | Android " + version;
    }
}

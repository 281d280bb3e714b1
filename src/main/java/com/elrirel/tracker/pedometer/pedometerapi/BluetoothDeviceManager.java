/*
 * Collects the pedometer bands found during a Bluetooth scan in a map keyed by their trimmed
 * advertised name, so each name is held once. addScanBluetoothDevice() filters each scan result
 * through BandBean.isDeviceCorrect(). Once a pedometer is bound, it keeps only the device whose
 * name matches the stored bound name. The getters read that same map by name, by count, as a list
 * or as its first entry.
 */
package com.elrirel.tracker.pedometer.pedometerapi;

import android.bluetooth.BluetoothDevice;

import com.elrirel.tracker.pedometer.common.Constant;
import com.elrirel.tracker.pedometer.common.LogUtils;
import com.elrirel.tracker.pedometer.database.BandBean;
import com.elrirel.tracker.pedometer.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothDeviceManager {

    private static final String TAG = LogUtils
            .makeLogTag(BluetoothDeviceManager.class);
    /**
     * Keyed by trimmed name; a later device advertising an equal name is ignored, so the first one
     * seen stays.
     */
    private HashMap<String, BluetoothDevice> mHashMap;

    public BluetoothDeviceManager() {
        mHashMap = new HashMap<String, BluetoothDevice>();
    }

    /**
     * Returns true only when a pedometer is bound and this device carries the bound name. In
     * unbound mode accepted devices are stored but false is still returned, and rejected or
     * repeated names also give false.
     */
    public boolean addScanBluetoothDevice(BluetoothDevice device) {

        boolean result = false;

        String deviceName = device.getName() == null ? null : device.getName().trim();
        String bindName = DatabaseHelper.getInstance().getBindPedometerName();
        if (BandBean.isDeviceCorrect(deviceName)
                && !mHashMap.containsKey(deviceName)) {

            LogUtils.LOGD(TAG, "add device " + deviceName);
            boolean binded = Constant.isPedometerBinded();
            Constant.isRegisteredBrand(deviceName);
            if (binded) {
                if (deviceName.equals(bindName)){
                    // Clearing first leaves the bound device as the only entry, which is what
                    // getOnlyOneBluetoothDevice() then returns.
                    clearScanBluetoothDevice();
                    mHashMap.put(deviceName, device);
                    result = true;
                }
            } else {
                mHashMap.put(deviceName, device);
            }

        }
        return result;
    }

    public void clearScanBluetoothDevice() {
        mHashMap.clear();
    }

    /**
     * Null on an empty map; otherwise the first key in HashMap iteration order, which is only
     * predictable when a single device is stored.
     */
    public BluetoothDevice getOnlyOneBluetoothDevice() {
        BluetoothDevice bluetoothDevice = null;
        if( getScanBluetoothDeviceSize() > 0) {
            Set<String> deviceName = mHashMap.keySet();
            bluetoothDevice = mHashMap.get(deviceName.iterator().next());
        }
        return bluetoothDevice;
    }

    public BluetoothDevice getScanBluetoothDeviceByName(String deviceName) {
        // Trimmed to match the keys written by addScanBluetoothDevice(); a code in capitals finds
        // the name as the band advertises it (e.g. "Glamor...").
        for (Map.Entry<String, BluetoothDevice> entry : mHashMap.entrySet()) {
            // Ignores case and returns the first match in iteration order, or null when no key
            // matches.
            if (entry.getKey().equalsIgnoreCase(deviceName.trim())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public int getScanBluetoothDeviceSize() {
        return mHashMap.size();
    }

    public List<BluetoothDevice> getScanBluetoothDevice() {
        // A new list is built on each call, in HashMap iteration order, so changing it leaves the
        // map untouched.
        List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
        Iterator<Map.Entry<String, BluetoothDevice>> iter = mHashMap.entrySet()
                .iterator();
        while (iter.hasNext()) {
            Map.Entry<String, BluetoothDevice> entry = iter.next();
            String key = entry.getKey();
            BluetoothDevice value = entry.getValue();
            deviceList.add(value);
        }
        return deviceList;
    }
}

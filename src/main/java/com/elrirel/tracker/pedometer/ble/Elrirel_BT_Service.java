package com.elrirel.tracker.pedometer.ble;

/**
 * The Bluetooth service handle that ElrirelSingleInstance holds. Nothing creates or uses one; the
 * BLE work is done by the IBleApis backends.
 */
public class Elrirel_BT_Service {
}

/*
 * Lazily created process-wide singleton: getInstance builds the instance on its first call, and
 * getmServiceConnection returns whatever setmServiceConnection last stored.
 */
package com.elrirel.tracker.pedometer.ble;

/**
 * Process-wide holder for one Elrirel_BT_Service reference. It stays null until
 * setmServiceConnection stores one.
 */
public class ElrirelSingleInstance {
    private Elrirel_BT_Service mServiceConnection=null;
    private  ElrirelSingleInstance (){
        
    }
    private static ElrirelSingleInstance instance;
    public static  ElrirelSingleInstance getInstance(){
        if (instance==null){
            instance=new ElrirelSingleInstance();
        }

        return instance;
    }

    public Elrirel_BT_Service getmServiceConnection() {
        return mServiceConnection;
    }

    public void setmServiceConnection(Elrirel_BT_Service mServiceConnection) {
        this.mServiceConnection = mServiceConnection;
    }
}

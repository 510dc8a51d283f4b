/*
 * Forwards service binding callbacks to a PluginServiceProxy. On connect it stores the interface
 * obtained from asInterface in proxy.remote and posts message 1. On disconnect it logs the event
 * and posts message 0. Each message has the proxy as its obj, and neither is posted when the proxy
 * has no handler.
 */
package com.velrorel.lib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PluginConnection implements ServiceConnection {
	private PluginServiceProxy proxy;

	// constructor /////////////////////////////////////////////////////////////////
	
	PluginConnection(PluginServiceProxy proxy) {
		this.proxy = proxy;
	}
	
	// ServiceConnection //////////////////////////////////////////////////////////
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// asInterface gives the local object in the same process and a Binder proxy otherwise.
		proxy.remote = BtPatchPluginStub.asInterface(service);
    	
    	if (proxy.handler != null)
    		proxy.handler.sendMessage(proxy.handler.obtainMessage(1, proxy));    	
	}
	@Override
	public void onServiceDisconnected(ComponentName className) {
		proxy.log.warn("onServiceDisconnected", "className:" + className);
		
        if (proxy.handler != null)
    		proxy.handler.sendMessage(proxy.handler.obtainMessage(0, proxy));
	}
}

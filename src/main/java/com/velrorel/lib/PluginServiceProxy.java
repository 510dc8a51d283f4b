/*
 * Binds to a plugin package's service named packageName + ".BtPatchPlugin", for example
 * "a.b.BtPatchPlugin", through one PluginConnection. That connection later sets remote and
 * notifies the handler with message 1 on connect or 0 on disconnect.
 */
package com.velrorel.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

public final class PluginServiceProxy {
	TaggedLog log = new TaggedLog("BtPatchPluginProxy");
	
	private final String id;
	private final String packageName;
	/**
	 * Set asynchronously by PluginConnection once the service connects, and cleared by unbind.
	 */
	public BtPatchPluginInterface remote = null;
	private final ServiceConnection connection = new PluginConnection(this);
	
	final Handler handler;
	
	public PluginServiceProxy(String id, String packageName, Handler handler) {
		this.id = id;
		this.handler = handler;
		this.packageName = packageName;
	}

	public String getId() {
		return id;
	}
	
	public boolean bind(Context context) {
		// Returns true without binding when remote is already set. Because remote appears only
		// after the connect callback, a second call before that binds again.
		if (remote == null) {
			Intent intent = new Intent();
	        intent.setComponent(new ComponentName(packageName,
	        		packageName + ".BtPatchPlugin"));
	        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		return true;
	}
	
	public boolean unbind(Context context) {
    	// Does nothing until the connection has set remote.
    	if (remote != null) {
            remote = null;
            context.unbindService(connection);
    	}
    	return true;
	}
}

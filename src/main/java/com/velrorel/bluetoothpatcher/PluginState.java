/*
 * States of a listed plugin; they choose what an icon tap or a switch flip does.
 */
package com.velrorel.bluetoothpatcher;

public enum PluginState
{
   installed,
   releasedNotInstalled,
   incomingRelease,
   removed;
}

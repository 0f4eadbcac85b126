/*
 * Public-field holder for an app version, a message and an upgrade flag.
 */
package com.torvazo.DataObjects;

public class AppVersion {
	public Boolean ForceUpgrade;
	public String AppMessage;
	public String AppVersion;

	public AppVersion(){
		
	}
}

/*
 * Holds one banner's image address, which AdAdapter loads, and the url opened when the banner is
 * tapped.
 */
package com.soltevan.pspmonitor;

public class Banner {
	public String image;
	public String url;
}

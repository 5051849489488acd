/*
 * Plain holder of six public string fields; unlike News, it does not implement Serializable.
 */
package com.soltevan.pspmonitor;

public class NewsDetail {
	public String Ti;
	public String Ty;
	public String Me;
	public String Pa;
	public String Tx;
	public String Im;
}

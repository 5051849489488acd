/*
 * Serializable holder of six public string fields with no behaviour, so an instance can be passed
 * wherever a Serializable is accepted.
 */
package com.soltevan.pspmonitor;

import java.io.Serializable;

public class News implements Serializable{
	public String Id;
	public String Tp;
	public String Ti;
	public String Pt;
	public String Me;
	public String Im;
}

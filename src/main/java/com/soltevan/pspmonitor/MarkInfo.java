/*
 * Serializable holder of twelve public fields, two doubles and ten strings, with no behaviour of
 * its own.
 */
package com.soltevan.pspmonitor;

import java.io.Serializable;

public class MarkInfo implements Serializable{
	public String Ad;
	public double Lo;
	public double La;
	public String Na;
	public String Ig;
	public String Fx;
	public String Re;
	public String M1;
	public String M2;
	public String Tl;
	public String Ma;
	public String Oh;
}

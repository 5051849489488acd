package com.soltevan.pspmonitor;

/**
 * The newest version the server offers: its number, where to get it, and ForceUpdate "1" when the
 * installed one may no longer be used.
 */
public class Version {
	private float version;
	private String link;
	private String forceUpdate;

	public float getVersion() {
		return version;
	}

	public void setVersion(float version) {
		this.version = version;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
}

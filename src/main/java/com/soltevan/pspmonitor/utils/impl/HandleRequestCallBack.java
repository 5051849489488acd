/*
 * Turns a JSON response string into a result object, and may throw.
 */
package com.soltevan.pspmonitor.utils.impl;

public interface HandleRequestCallBack {
    Object requestSuccess(String json) throws Exception;
}

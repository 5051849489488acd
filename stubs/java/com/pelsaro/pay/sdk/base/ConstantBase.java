/*
 * Stand-in for the MPay payment SDK (com.pelsaro.pay.sdk.base.ConstantBase): the package of the
 * MPay wallet app the SDK would hand the order to.
 */
package com.pelsaro.pay.sdk.base;

public class ConstantBase {
    public static String MPayPackageName;
}

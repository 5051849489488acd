/*
 * Keeps one shared GlobalStore, built on the first getInstance call, holding the chosen car
 * record, the payment status bean and a session key. At creation the private mode picks the
 * payment URL, an int mode code and the payment SDK's static package name; later calls return the
 * same object. clearValueCache resets only the car record and the session key.
 */
package com.soltevan.pspmonitor.stores;

import com.soltevan.pspmonitor.beans.responsetBean.RpQePayStsBean;
import com.soltevan.pspmonitor.beans.responsetBean.RpRepeatCarInfoBean;
import com.soltevan.pspmonitor.utils.ConstValue;
import com.pelsaro.pay.sdk.base.ConstantBase;

/**
 * 项目中用到的全局变量
 * 需要在各个fragment中调用时：GlobalStore.getInstance().xxx
 */

public class GlobalStore {
    private static GlobalStore instance = null;

    //选择查询的车牌号
    public RpRepeatCarInfoBean curChooseCarInfo = null;
    //mpay 支付状态
    public RpQePayStsBean curQePaystsBean = null;
    //保存查询数据时，返回来的sessionkey
    public String sessionKey = null;

    /**
     * Read only in getInstance when the instance is first created, so changing it later has no
     * effect; any value other than "sit" or "uat" selects production.
     */
    private String mode = "prod";

    //pre_create 接口地址
    public String pre_create_url = "https://www.traffic-service.example/webticketVCI/mpay/pcreate.aspx";

    //MPAY url
    /*
    按 mode 选择的包名:
    SIT : com.macaupass.rechargeEasy.sit
    UAT : com.macaupass.rechargeEasy.uat
    Prod : com.macaupass.rechargeEasy
     */
    public String mpay_url = "";
    public int mpay_mode = 0;

    public static GlobalStore getInstance() {
        if (instance == null) {
            instance = new GlobalStore();
            if (instance.mode.equals("sit")) {
                instance.mpay_url = ConstValue.MPAY_URL_SIT;
                instance.mpay_mode = 1;
                ConstantBase.MPayPackageName = "com.macaupass.rechargeEasy.sit";
            } else if (instance.mode.equals("uat")) {
                instance.mpay_url = ConstValue.MPAY_URL_UAT;
                instance.mpay_mode = 2;
                ConstantBase.MPayPackageName = "com.macaupass.rechargeEasy.uat";
            } else {  //生产环境
                instance.mpay_url = ConstValue.MPAY_URL_PROD;
                instance.mpay_mode = 0;
                ConstantBase.MPayPackageName = "com.macaupass.rechargeEasy";
            }
        }
        return instance;
    }

    public void clearValueCache() {
        if (instance != null) {
            instance.curChooseCarInfo = null;
            instance.sessionKey = null;
        }
    }


}

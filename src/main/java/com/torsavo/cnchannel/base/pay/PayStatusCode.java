/*
 * Values for the status argument of IPayCallBack.onPayCallBack. 100 and 101 report success. The
 * failure codes are 200 for a generic failure, 201 to 207 for specific causes including the init
 * failure 207, 293 for an item already consumed, and 404 for other failures.
 */
package com.torsavo.cnchannel.base.pay;

public class PayStatusCode {

    public static final int PAY_SUCESSED = 100;
    public static final int PAY_FAILED = 200;
    public static final int PAY_FAILED_HAD_CONSUME = 293;  //商品已经被消耗
    public static final int PAY_FAILED_OTHER = 404;  // 其他支付失败
    public static final int PAY_FAILED_WECHAT_CANCEL = 204;
    public static final int PAY_FAILED_WECHAT_DENIED = 202;
    public static final int PAY_FAILED_WECHAT_NOTSUPPORT = 203;
    public static final int PAY_FAILED_WECHAT_COMM = 206;
    public static final int PAY_FAILED_server = 201;

    //指派成功
    public static final int ISSUE_SUCESSED = 101;

    //初始化失败
    public static final int PAY_INIT_FAILED = 207;
}

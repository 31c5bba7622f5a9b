package com.torsavo.cnchannel.base.pay;

/**
 * 支付回调接口
 */
public interface IPayCallBack {
    /**
     * @param status  状态码，见 PayStatusCode
     * @param OrderId 联运orderId  外部保存的orderId
     * @param outerId 外部内购Id
     * @param payId   第三方 平台Id
     * @param errMsg  错误信息
     */

    void onPayCallBack(int status, String OrderId, String outerId, String payId, String errMsg);

    /**
     * AbsPayAgent.onPayCallback reaches only onPayCallBack. It passes ProductId as outerId and
     * transactionId as payId.
     */
    void onAgreeThirdPrivacy(boolean isAgree);

    void onSendProductInfo(String s);

    void onRestoreProductsWithResult(String s);
}

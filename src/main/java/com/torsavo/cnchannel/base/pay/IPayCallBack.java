package com.torsavo.cnchannel.base.pay;

/**
 * 支付回调接口
 */
public interface IPayCallBack {
    /**
     * @param status    状态码，见 PayStatusCode
     * @param message   结果信息
     * @param userId    用户Id
     * @param productId 内购商品Id
     * @param orderId   订单Id
     */

    void onPayCallBack(int status, String message, String userId, String productId, String orderId);

    /**
     * AbsPayAgent.onPayCallback reaches only onPayCallBack, and passes its arguments in the same
     * order.
     */
    void onAgreeThirdPrivacy(boolean isAgree);

    void onSendProductInfo(String s);

    void onRestoreProductsWithResult(String s);
}

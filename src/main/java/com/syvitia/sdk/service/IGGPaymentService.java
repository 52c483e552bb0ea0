/*
 * Asks the payment backend for an order serial number and for a product list, both through GET
 * requests whose query strings are built by string concatenation. Each method passes the URL to
 * the inherited getRequest, and its callback hands the result to the caller's listener. When the
 * request error has occurred, the listener gets that error and null without the body being read.
 * getOrdersSerialNumber parses JSON to pull out the serial, while loadItems hands back the raw
 * response text.
 */
package com.syvitia.sdk.service;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;

import org.json.JSONObject;

public class IGGPaymentService extends IGGService{

    /**
     * 商品订单号接口回调
     *
     */
    public interface PaymentItemsOrdersSerialListener {
        public void onPaymentItemsOrdersSerialFinished(IGGError error,String items);
    }

    /**
     * 商品接口数据回调,获取商品列表信息
     *
     */
    public interface PaymentItemsListener {
        public void onPaymentItemsLoadFinished(IGGError error,String items);
    }

    protected static String TAG="IGGPaymentService";

    /**
     * 获取商品订单号
     * @param userId
     * @param itemId
     */
    public void getOrdersSerialNumber(String userId,int itemId,int amount,String cha_id,String server_id,
                                      final PaymentItemsOrdersSerialListener listener){

        // Arguments are inserted without URL encoding, so callers must pass values that are
        // already safe in a query string.
        String url = IGGURLHelper.getProductOrderNumberAPI() +
                "?u_id=" +userId+
                "&g_id="+IGGSDK.sharedInstance().getGameId()+
                "&item_id="+itemId+
                "&amount="+amount+
                "&cha_id="+cha_id +
                "&server_id="+server_id;
        super.getRequest(url,null, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                if (error.isOccurred() ) {
                    listener.onPaymentItemsOrdersSerialFinished(error,null);
                } else {
                    try {
                        Log.i(TAG, "responseString:" + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only code "0" yields the sn value. On any other code, a parse failure or
                        // a missing key, the listener gets the non-occurred error with null, so
                        // callers must check for a null serial as well as the error.
                        boolean isSuccess = jsonObject.getString("code").equals("0");
                        if (isSuccess) {
                            String serial = jsonObject.getString("sn");
                            listener.onPaymentItemsOrdersSerialFinished(error, serial);
                        } else {
                            listener.onPaymentItemsOrdersSerialFinished(error, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onPaymentItemsOrdersSerialFinished(error, null);
                    }
                }

           }
        });
    }

    /**
     * 读一个商品列表
     * @param channel_id
     * @param product_type
     */
    public void loadItems(String channel_id,String product_type,final PaymentItemsListener listener){

        String url = IGGURLHelper.getProductAPI()+
                "?m_id="+channel_id+
                "&g_id="+IGGSDK.sharedInstance().getGameId()+
                "&p_name="+product_type;

        super.getRequest(url, null, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error, Integer responseCode, String responseString) {
                if (error.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(error, null);
                } else {
                    // The body is not parsed; the listener receives the raw response text and must
                    // interpret it itself.
                    listener.onPaymentItemsLoadFinished(error, responseString);
                }
            }

        });

    }

}

/*
 * Registers, updates and unregisters this device with a push-message backend, marks messages with
 * a status, updates the user's record and fetches the list of message types. Each public method
 * builds a map or query string from its arguments, the game id from the SDK singleton and locale
 * or device values, then hands it to the inherited postRequest or getRequest. The result comes
 * back only through the listener passed in. Most callbacks forward the request's IGGError
 * unchanged. markMessage and loadMessageTypes parse the JSON body and treat only errCode "0" with
 * return.success "1" as success.
 */
package com.syvitia.sdk.service;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGMobileDeviceInfo;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备服务接口service
 */
public class IGGMobileDeviceService extends IGGService {

    protected static final String TAG = "IGGMobileDeviceService";

    public static final String MESSAGE_STATE_OFFLINE_ARRIVAL = "2";
    public static final String MESSAGE_STATE_OFFLINE_READ = "4";
    public static final String MESSAGE_STATE_ONLINE_ARRIVAL = "5";

    /**
     * 消息标记接口回调
     *
     */
    public interface messageMarkingListener {

        public void onMessageMarkingFinished(IGGError error, boolean isSuccess);
    }

    /**
     * 设备注册接口回调
     *
     */
    public interface DeviceRegistrationListener {

        public void onDeviceRegistrationFinished(IGGError error);
    }

    /**
     * 用户信息更新
     *
     */
    public interface UpdateUserListener {

        public void onUpdateUserListenerFinished(IGGError error);
    }

    /**
     * 消息类型数据回调
     *
     */
    public interface MessageTypesListener {

        public void onMessageTypesLoadFinished(IGGError error, String[] messageTypes);
    }

    /**
     * 标记消息接口
     *
     * @param messageId
     */
    public void markMessage(String messageId, String statusCode, final messageMarkingListener listener) {
        // The status code is sent unchanged as q_status; nothing here checks it against the
        // constants above.
        final String url = IGGURLHelper.getDeviceRegisterAPI("/api/set_msg_opened.php");
        Log.i(TAG, String.format("Mark state of message %s with %s", messageId, statusCode));
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("qid", messageId);
        params.put("q_status", statusCode);
        super.postRequest(url, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error,
                                                 Integer responseCode, String responseString) {
                // In every branch the listener gets the request's own error object, so a failed
                // call still reports its transport error next to false.
                try {
                    Log.i(TAG, "responseString: " + responseString);
                    // If the body is not JSON or lacks one of these keys, the listener gets false.
                    JSONObject jsonObject = new JSONObject(responseString);
                    String errCode = jsonObject.getString("errCode");
                    // Success needs both levels to agree. A body with errCode "0" but
                    // return.success "0" still yields false.
                    if (errCode.equals("0")) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject returnObj = resultObj.getJSONObject("return");
                        String success = returnObj.getString("success");
                        if (success.equals("1")) {
                            listener.onMessageMarkingFinished(error, true);
                        } else {
                            listener.onMessageMarkingFinished(error, false);
                        }
                    } else {
                        listener.onMessageMarkingFinished(error, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onMessageMarkingFinished(error, false);
                }

            }
        });

    }

    /**
     * 注册设备
     *
     * @param iggid
     */
    public void registerDevice(String regid, String iggid, String adid, final DeviceRegistrationListener listener) {

        HashMap<String, String> params = new HashMap<String, String>();
        // d_type is always the fixed string "3" for this call.
        params.put("d_type", "3");
        params.put("iggid", iggid);
        Log.i(TAG,"g_id value: "+IGGSDK.sharedInstance().getGameId());
        // getGameId() is dereferenced before any check, so the SDK must already hold a game id
        // when this runs.
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        Log.i(TAG,"d_regid value: "+regid);
        params.put("d_regid", regid);
        Log.i(TAG,"tz_timezone value: "+DeviceUtil.getTimeZoneOffset());
        // The offset is turned into a string by concatenation, so whatever numeric form DeviceUtil
        // returns is sent as-is.
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        Log.i(TAG,"d_country value: "+DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        Log.e(TAG,"d_language: "+DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        // This check only logs. The lines above have already passed the application to DeviceUtil,
        // and the lines below call getContentResolver and getSystemService on it.
        if(IGGSDK.sharedInstance().getApplication()==null){
            Log.e(TAG,"IGGSDK.sharedInstance().getContext() value: null ");
        }

        //SDK参数
        Log.i(TAG,"IGGID value: "+iggid);
        // The nickname field is sent the same value as iggid.
        params.put("nickname", iggid);
        Log.i(TAG,"d_imei value: "+DeviceUtil.getIMEI(IGGSDK.sharedInstance().getApplication()));
        params.put("d_imei", DeviceUtil.getIMEI(IGGSDK.sharedInstance().getApplication()));
        Log.i(TAG,"d_wifi_address value: "+DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getApplication()));
        params.put("d_wifi_address", DeviceUtil.getLocalMacAddress(IGGSDK.sharedInstance().getApplication()));
        Log.i(TAG,"d_adid value:"+adid);
        params.put("d_adid", adid);
        Log.i(TAG,"d_android_id: "+Settings.Secure.getString(IGGSDK.sharedInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("d_android_id", Settings.Secure.getString(IGGSDK.sharedInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID));
        Log.i(TAG,"d_serial_id: "+DeviceUtil.getDeviceSerial());
        params.put("d_serial_id", DeviceUtil.getDeviceSerial());
        Log.i(TAG,"d_bluetooth_address: "+DeviceUtil.getBluetoothMACAddress(IGGSDK.sharedInstance().getApplication()));
        params.put("d_bluetooth_address", DeviceUtil.getBluetoothMACAddress(IGGSDK.sharedInstance().getApplication()));
        Log.i(TAG,"d_model: "+Build.MODEL);
        params.put("d_model", Build.MODEL);
        Application context = IGGSDK.sharedInstance().getApplication();
        // One TelephonyManager is fetched here and read three times below, for SIM operator,
        // network operator name and line number.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.i(TAG,"d_manufacturer: "+Build.MANUFACTURER);
        params.put("d_manufacturer", Build.MANUFACTURER);
        Log.i(TAG,"d_os_version: "+Build.VERSION.RELEASE);
        params.put("d_os_version", Build.VERSION.RELEASE);
        Log.i(TAG,"d_operator_code: "+telManager.getSimOperator());
        params.put("d_operator_code",telManager.getSimOperator());
        Log.i(TAG,"d_operator_name: "+telManager.getNetworkOperatorName());
        params.put("d_operator_name", telManager.getNetworkOperatorName());
        Log.i(TAG,"d_line_number: "+telManager.getLine1Number());
        params.put("d_line_number", telManager.getLine1Number());

        //SDK的url地址
        String url = IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php");

        // The request goes through a new IGGService rather than this instance, unlike the other
        // methods, which call super.postRequest.
        IGGService deviceService = new IGGService();
        deviceService.postRequest(url, params, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error,Integer responseCode, String responseString) {
                Log.i(TAG, "registerDevice responseString:" + responseString);
                // The response body is only logged; the listener learns nothing beyond the request
                // error.
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    /**
     * 注销设备
     *
     */
    public void unregisterDevice(String regId, final DeviceRegistrationListener listener) {
        String urlString = IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php");
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the game id and the registration id identify the device to unregister.
        params.put("g_id", IGGSDK.sharedInstance().getGameId());
        params.put("d_regid", regId);
        super.postRequest(urlString, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error,Integer responseCode, String responseString) {
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    /**
     * 更新设备RegId
     *
     * @param device
     * @param newRegId
     * @param listener
     */
    public void updateRegisterDevice(IGGMobileDeviceInfo device, String newRegId,
                                     String mute_time, final DeviceRegistrationListener listener) {
        String urlString = IGGURLHelper.getDeviceRegisterAPI("api/set_device.php");
        final HashMap<String, String> params = new HashMap<String, String>();
        // The current registration id is read from the device info, and the replacement goes in
        // new_regid below.
        params.put("d_regid", device.getD_regid());
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        params.put("tz_timezone", DeviceUtil.getTimeZoneOffset() + "");
        params.put("d_country", DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        Log.e(TAG,"d_language:"+DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("d_language", DeviceUtil.getLanguage(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US));
        params.put("new_regid", newRegId);
        // Status and mute window are always sent as empty strings; no argument feeds them.
        params.put("d_status", "");
        params.put("d_mute_start", "");
        params.put("d_mute_end", "");
        super.postRequest(urlString, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error,
                                                 Integer responseCode, String responseString) {
                listener.onDeviceRegistrationFinished(error);
            }
        });
    }

    /**
     * 更新用户信息
     *
     * @param mIds
     * @param listener
     */
    public void updateUser(String mIds, final UpdateUserListener listener) {
        String urlString = IGGURLHelper.getDeviceRegisterAPI("api/set_user.php");
        HashMap<String, String> params = new HashMap<String, String>();
        // IGGAccountSession.currentSession must already be set, or this line throws before any
        // request is made.
        params.put("iggid", IGGAccountSession.currentSession.getIGGId());
        params.put("g_id", IGGSDK.sharedInstance().getGameId().toString());
        // The nickname field here carries the game id, not the IGG id.
        params.put("nickname", IGGSDK.sharedInstance().getGameId().toString());
        // Sent as epoch milliseconds in decimal, taken at the moment of the call.
        params.put("last_login_time", Long.toString(System.currentTimeMillis()));
        params.put("mt_ids", mIds);
        super.postRequest(urlString, params, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGError error,Integer responseCode, String responseString) {
                listener.onUpdateUserListenerFinished(error);
            }
        });
    }

    /**
     * 加载消息类型
     *
     */
    public void loadMessageTypes(final MessageTypesListener listener) {
        // The game id goes straight into the query string, and getRequest below gets no parameter
        // map.
        String urlString = String.format("%s?g_id=%s", IGGURLHelper.getDeviceRegisterAPI("api/get_msg_type.php"), IGGSDK.sharedInstance().getGameId());
        super.getRequest(urlString, null, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGError error,
                                                 Integer responseCode, String responseString) {
                // A failed request has no body; it and a reply too short for the trailer fail here.
                if (responseString == null || responseString.length() < 32) {
                    // The request's error is passed on when it occurred. Otherwise a short or
                    // empty body becomes a business error with no cause.
                    listener.onMessageTypesLoadFinished(error.isOccurred() ? error : IGGError.businessError(null), null);
                    return;
                }
                // the response carries a 32-character trailer after the JSON body
                String response = responseString.substring(0,
                        responseString.length() - 32);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String errCode = jsonObject.getString("errCode");
                    // Each failure step below reports a fresh business error and null types, never
                    // the request's error.
                    if (null == errCode || !errCode.equals("0")) {
                        listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                    } else {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject returnObj = resultObj.getJSONObject("return");
                        String success = returnObj.getString("success");
                        if (null == success || !success.equals("1")) {
                            listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                        } else {
                            JSONArray typesArray = returnObj.getJSONArray("types");
                            // An empty types array counts as failure, so a successful callback
                            // always has at least one type.
                            if (typesArray == null || typesArray.length() == 0) {
                                listener.onMessageTypesLoadFinished(IGGError.businessError(null), null);
                            } else {
                                int len = typesArray.length();
                                String[] types = new String[len];
                                for (int i = 0; i < len; i++) {
                                    // Entries are copied in server order into a new array the
                                    // listener receives.
                                    types[i] = typesArray.getString(i);
                                }
                                listener.onMessageTypesLoadFinished(error, types);
                            }
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key lands here, with the exception as the
                    // error's cause.
                    listener.onMessageTypesLoadFinished(IGGError.businessError(e), null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 对外接口
     *
     */
    public interface DeviceListener {

        public void onSuccessListener(String regid, String iggid);
    }
}

/* Stand-in for the IAppPay SDK's order helper: the order's transdata and the pay result's signature check. */
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class IAppPayOrderUtils {
    private final JSONObject mOrder = new JSONObject();

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setWaresid(int waresid) {
        put("waresid", waresid);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    public void setCpprivateinfo(String cpprivateinfo) {
        put("cpprivateinfo", cpprivateinfo);
    }

    /**
     * Ignores the private key and returns the order's bare JSON, unlike the IAppPay SDK, which
     * signs the order with that key.
     */
    public String getTransdata(String privateKey) {
        return mOrder.toString();
    }

    /** signvalue: transdata=<json>&sign=<base64 MD5withRSA over the json> */
    public static boolean checkPayResult(String signvalue, String publicKey) {
        try {
            int sign = signvalue.lastIndexOf("&sign=");
            Signature verifier = Signature.getInstance("MD5withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            verifier.update(signvalue.substring("transdata=".length(), sign).getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signvalue.substring(sign + "&sign=".length()), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private void put(String name, Object value) {
        try {
            mOrder.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

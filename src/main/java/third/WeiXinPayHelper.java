/*
 * Starts a WeChat payment. The server at PAY_SERVER_URL creates the order, and its JSON answer
 * becomes a PayReq handed to the WeChat app. Failures detected here go to
 * LanguageBridge.purchaseFailed; a request WeChat accepts is answered later through
 * WXPayEntryActivity.
 */
package third;

import android.util.Log;

import com.four.sudotu.AppActivity;
import com.lanveto.utils.HttpUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 微信支付接口
 */
public class WeiXinPayHelper {

	// 微信开放平台的应用id与下单服务器地址
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String PAY_SERVER_URL = "YOUR_WEIXIN_PAY_SERVER_URL";

	private static WeiXinPayHelper _instance = null;

	private WeiXinPayHelper(){}

	public static WeiXinPayHelper getInstance(){
		if(_instance==null){
			_instance = new WeiXinPayHelper();
		}
		return _instance;
	}

	// intro: 商品描述, price: 金额(分)
	public void wxPay(final String intro, final String price) {
		final IWXAPI api = WXAPIFactory.createWXAPI(AppActivity.pInstance, APP_ID);
		// Without the WeChat app, the failure is reported at once on the calling thread, before
		// any network call.
		if (!api.isWXAppInstalled()) {
			LanguageBridge.showAndroidTips("请先安装微信");
			LanguageBridge.purchaseFailed();
			return;
		}
		api.registerApp(APP_ID);
		// The order request is a blocking HTTP post, so it runs on its own thread, and the
		// purchaseFailed call below comes from that thread. For intro "20.hints" and price "600",
		// the posted form is body=20.hints&total_fee=600.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(HttpUtils.httpPostS(PAY_SERVER_URL,
							"body=" + URLEncoder.encode(intro, "UTF-8") + "&total_fee=" + price));
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.packageValue = json.getString("package");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.sign = json.getString("sign");
					// A reply that is null, is not JSON or lacks any of these fields throws before
					// this point. Returning on an accepted request is the only way to skip
					// purchaseFailed.
					if (api.sendReq(req)) return;
				} catch (Exception e) {
					Log.e("WeiXinPayHelper", "下单失败: " + e);
				}
				LanguageBridge.purchaseFailed();
			}
		}).start();
	}
}

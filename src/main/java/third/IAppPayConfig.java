/*
 * Constants IAppPayHelper uses to initialize the SDK, sign orders and check results.
 */
package third;

/**
 * 爱贝支付配置
 */
public class IAppPayConfig {
	public static final String publicKey = "YOUR_IAPPPAY_PUBLIC_KEY";
	public static final String appid = "YOUR_IAPPPAY_APP_ID";
	public static final String privateKey = "YOUR_IAPPPAY_PRIVATE_KEY";
}

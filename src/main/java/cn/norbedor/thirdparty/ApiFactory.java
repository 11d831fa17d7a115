package cn.norbedor.thirdparty;

import android.content.Context;

/**
 * Makes the client of a provider. Each provider has a name: the ThirdData name its token is kept
 * under and the SNSName the backend is told ("sina", "tqq", "qq", "taobao", "weixin").
 */
public class ApiFactory {

	public enum Type {
		QQ, SINA, TENCENT, TAOBAO, WEIXIN
	}

	private static String currentType;

	public static OtherApi create(Context context, Type type) {
		OtherApi api;
		switch (type) {
		case SINA:
			api = new SinaApi(context, "sina");
			break;
		case TENCENT:
			api = new TencentApi(context, "tqq");
			break;
		case QQ:
			api = new QQApi(context, "qq");
			break;
		case TAOBAO:
			api = new TaoBaoApi(context, "taobao");
			break;
		default:
			api = new WeiXinApi(context, "weixin");
			break;
		}
		currentType = api.getType();
		return api;
	}

	/** The name of the provider last made. */
	public static String CurrentTypeString() {
		return currentType;
	}

}

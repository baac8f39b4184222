/*
 * Runs the WeChat Pay app flow for one order passed in through the intent extras. initWidget
 * copies the order into the fields, signs them and builds an XML body, and posts it through
 * napi.orderToWx. The listener pulls result_code and prepay_id out of the XML reply by plain
 * string search. On SUCCESS, startPay builds a second signed PayReq, hands it to the WeChat SDK
 * and finishes the activity. The fields are shared state: both signatures and the XML read them,
 * so they must be filled before makeSignForXiadan runs, and nonceStr must be the same value in
 * both requests.
 */
package com.xf.b.activity.wx;

import android.view.Gravity;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.sk.jujiao.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xf.b.base.NewBaseAct;
import com.xf.b.entity.json.BOrder;
import com.xf.b.global.App;
import com.miratra.utils.L;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class BWxPay extends NewBaseAct {
	/**
	 * Filled in initWidget from App.BASEURL and the order number, so each order gets its own
	 * callback path.
	 */
	private String notify_url="";// 根据你的实际情况设置
	private final String appid = "YOUR_WX_APP_ID";
	private String body = "";// 商品名称
	private String nonceStr = "";// 随机数
	private String out_trade_no = "";// 订单号
	private final String key = "YOUR_WX_API_KEY";// 商户平台上设置的密钥key
	private final String mch_id = "YOUR_MCH_ID";// 商户号
	private final String trade_type = "APP";// APP表示app支付
	private String spbill_create_ip = ""; // 调用微信支付API 的机器IP
	/**
	 * Amount in fen (hundredths of a yuan), as the unified-order request expects an integer.
	 */
	private int total_fee = 0;// 价格 1元为100
	private IWXAPI msgApi;
	private BOrder order;//订单
	// 支付时需要用的
	private String prepay_id;// 微信返回的交易标识
	/**
	 * Fixed package value; it goes into both the PayReq and the string signed in makePaySin, so
	 * the two must stay equal.
	 */
	private String _package = "Sign=WXPay";// 里边写固定的“Sign=WXPay”

	@Override
	public void initBar() {
		super.initBar();
		// 设置标题
		mAbTitleBar.setTitleText("微信支付");
		mAbTitleBar.setTitleSmallText(R.string.b_title_kong);
		mAbTitleBar.setTitleBarGravity(Gravity.CENTER, Gravity.CENTER);
	}

	

	@Override
	public void initWidget() {
		super.initWidget();
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(appid);
		//获取订单内容
		order =(BOrder) getIntent().getExtras().get("order");
		// The order extra must be present; a missing extras bundle or order throws before any
		// request is made.
		notify_url = App.BASEURL+"/WebService"+"/payFromWx/"+order.orderNum;
		System.out.println("notify_url:"+notify_url);
		body = order.title;//商品名称
		Random ra=new Random();
		nonceStr =AbMd5.MD5(ra.nextInt()+"") ;//随机数
		out_trade_no = order.orderNum ;//订单号
		// Rounded rather than cast because the double product can fall just short or over, e.g.
		// 0.1 * 100.0 gives 10.000000000000002 and 12.5 gives 1250.
		total_fee = (int) Math.round(order.money *100.0);//金额单位为分
		spbill_create_ip = App.IP;//客户端 发起支付的 ip
		//获取下单签名
		String signXiadan = makeSignForXiadan();
		System.out.println("signXiadan:\n"+signXiadan);
		//制作xml表单字符串
		String makeXml = makeXiadanXml(signXiadan);
		//请求、接收返回数据包、生成支付订单号
		xiadan(makeXml);
	}
	
	//拼接表单
	private String makeXiadanXml(String signXiadan){
		String xml = "<xml><appid>"
				+ appid
				+ "</appid>"
				+ "	<body>"
				+ body
				+ "</body>"
				+ "	<mch_id>"
				+ mch_id
				+ "</mch_id>"
				+ "	<nonce_str>"
				+ nonceStr
				+ "</nonce_str>"
				+ "	<notify_url>"
				+ notify_url
				+ "</notify_url>"
				+ "	<out_trade_no>"
				+ out_trade_no
				+ "</out_trade_no>"
				+ "<spbill_create_ip>"
				+ spbill_create_ip
				+ "</spbill_create_ip>"
				+ "	<total_fee>"
				+ total_fee
				+ "</total_fee>"
				+ "	<trade_type>"
				+ trade_type
				+ "</trade_type>"
				+ "	<sign>"
				+ signXiadan
				+ "</sign>" + "</xml>";
		return xml;
	}

	//
	// 给签名包 搭框
	//
	private String makeSignForXiadan() {
		// 这里传入参数哦
		String isIp = "";
		// The IP pair is left out of the signed string when it is empty, so the signature covers
		// only the parameters that have a value.
		if (!AbStrUtil.isEmpty(spbill_create_ip)) {
			isIp = "&spbill_create_ip=" + spbill_create_ip;
		}

		// Parameters are joined as key=value in alphabetical key order with the merchant key
		// appended last, and the MD5 is upper-cased; changing any field, its order or its text
		// after this point makes the signature disagree with the XML.
		String str = "appid=" + appid + "&body=" + body + "&mch_id=" + mch_id
				+ "&nonce_str=" + nonceStr + "&notify_url=" + notify_url
				+ "&out_trade_no=" + out_trade_no + isIp + "&total_fee="
				+ total_fee + "&trade_type=" + trade_type + "&key=" + key;
		return AbMd5.MD5(str).toUpperCase();
	}

	//
	// 准备发送到微信做下单
	//
	private void xiadan(String makeXml) {
		napi.orderToWx(makeXml, new AbStringHttpResponseListener() {
			// Shows the loading dialog when the request fires; it is dismissed in onFailure or in
			// startPay.
			@Override
			public void onTimeArrived() {
				super.onTimeArrived();
				lDialog.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				System.out.println(content);
				L.d("微信下单成功:\n" + content);
				// 得到支付用的prepay_id
				getID(content);
			}

			// Parses by index arithmetic, not an XML parser. Spaces are stripped first so the tag
			// strings match exactly. For example, "<result_code><![CDATA[" is 22 characters, so
			// the value starts 22 past its index and ends at "]]></result_code>". If a tag is
			// missing, indexOf yields -1, substring throws, and the outer catch shows a toast and
			// finishes.
			private void getID(String content) {
				try {
					int lenResult = "<result_code><![CDATA[".length();
					// 去掉所有空格
					content = content.replaceAll(" ", "");
					int rstart = content.indexOf("<result_code><![CDATA[") + lenResult;
					int rend = content.indexOf("]]></result_code>");
					String s = content.substring(rstart, rend);
					// Any result other than SUCCESS takes err_code_des from the reply as the
					// message. Because spaces were stripped, any spaces in that text are lost.
					if (s.equals("SUCCESS")) {
						int lenOk = "<prepay_id><![CDATA[".length();
						// 解析返回的xml包
						try {
							// Same index scheme for prepay_id. A failure here finishes the
							// activity with its own message.
							int start = content.indexOf("<prepay_id><![CDATA[") + lenOk;
							int end = content.indexOf("]]></prepay_id>");// 截取其中的prepay_id
							prepay_id = content.substring(start, end);
							L.d("支付标示prepay_id:" + prepay_id);
							
							startPay();
						} catch (Exception e) {
							e.printStackTrace();
							showToast("抱歉,微信出错");
							finish();
						}
					} else {
						int lenF = "<err_code_des><![CDATA[".length();
						int fstart = content.indexOf("<err_code_des><![CDATA[") + lenF;
						int fend = content.indexOf("]]></err_code_des>");
						 s = content.substring(fstart, fend);
						showToast(s);
						finish();
					}

				} catch (Exception e) {
					// Reached when result_code or err_code_des cannot be cut out of the reply.
					e.printStackTrace();
					showToast("启动微信失败");
					finish();
				}
			}

			// HTTP failures close the dialog and end the activity, so the user never stays on an
			// empty pay screen.
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				super.onFailure(statusCode, content, error);
				lDialog.dismiss();
				showToast("微信不能支付:\n错误码:" + statusCode + "\n" + content);
				finish();
			}

		});
	}

	//
	// 把要发送到微信支付签名 搭框框
	//
	protected void startPay() {
		// Does nothing when prepay_id is empty.
		if (!AbStrUtil.isEmpty(prepay_id)) {
			PayReq request = new PayReq();
			request.appId = appid;
			request.partnerId = mch_id;
			request.prepayId = prepay_id;
			request.packageValue = _package;
			request.nonceStr = nonceStr;
			// Unix time in seconds, read once so that the request field and the signed string
			// carry the same value.
			String t = System.currentTimeMillis() / 1000 + "";
			request.timeStamp = t;
			// 生成支付签名
			request.sign = makePaySin(t);
			L.d("调用支付sign:" + request.sign);
			// The activity finishes right after handing the request to WeChat and does not wait
			// for the payment result.
			msgApi.sendReq(request);
			lDialog.dismiss();
			finish();
		}
	}

	//
	// 加入各种支付数据, 生成支付签名
	//
	private String makePaySin(String t) {
		// Uses the lowercase keys noncestr, partnerid, prepayid and timestamp, in alphabetical
		// order plus the key, and the same nonceStr as the order request.
		String str = "appid=" + appid + "&noncestr=" + nonceStr + "&package="
				+ _package + "&partnerid=" + mch_id + "&prepayid=" + prepay_id
				+ "&timestamp=" + t + "&key=" + key;
		return AbMd5.MD5(str).toUpperCase();
	}

	/**
	 * Collects every non-loopback, non-link-local, site-local (private range) address of all
	 * interfaces, one per line. A SocketException returns whatever was gathered, possibly an empty
	 * string.
	 */
	private String getIP() {
		StringBuilder IFCONFIG = new StringBuilder();// 通过循环遍历所有的网卡

		try {

			Enumeration<NetworkInterface> en = NetworkInterface

			.getNetworkInterfaces();

			while (en.hasMoreElements()) {

				NetworkInterface nif = en.nextElement();

				Enumeration<InetAddress> inet = nif.getInetAddresses();

				while (inet.hasMoreElements()) {

					InetAddress ip = inet.nextElement();

					if (!ip.isLoopbackAddress()

					&& !ip.isLinkLocalAddress()

					&& ip.isSiteLocalAddress()) {

						IFCONFIG.append(ip.getHostAddress().toString() + "\n");

					}

				}

			}

		} catch (SocketException e) {

		}

		return IFCONFIG.toString();

	}

}

// Stand-in for the ipaynow payment plugin's PreSignMessageUtil, which no registry serves: the
// order fields, joined as "key=value" pairs with "&" (set fields only, sorted by key).
package com.ipaynow.plugin.utils;

import java.util.Map;
import java.util.TreeMap;

public class PreSignMessageUtil {

	public String appId;
	public String mhtOrderNo;
	public String mhtOrderName;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderTimeOut;
	public String mhtOrderStartTime;
	public String notifyUrl;
	public String mhtCharset;
	public String consumerId;
	public String consumerName;
	public String payChannelType;

	public String generatePreSignMessage() {
		Map<String, String> m = new TreeMap<String, String>();
		m.put("appId", appId);
		m.put("mhtOrderNo", mhtOrderNo);
		m.put("mhtOrderName", mhtOrderName);
		m.put("mhtOrderType", mhtOrderType);
		m.put("mhtCurrencyType", mhtCurrencyType);
		m.put("mhtOrderAmt", mhtOrderAmt);
		m.put("mhtOrderDetail", mhtOrderDetail);
		m.put("mhtOrderTimeOut", mhtOrderTimeOut);
		m.put("mhtOrderStartTime", mhtOrderStartTime);
		m.put("notifyUrl", notifyUrl);
		m.put("mhtCharset", mhtCharset);
		m.put("consumerId", consumerId);
		m.put("consumerName", consumerName);
		m.put("payChannelType", payChannelType);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			if (e.getValue() == null || e.getValue().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}

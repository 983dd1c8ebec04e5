/*
 * Read-only payment channel record: type, gateway and parameter.
 */
package com.prisavan.bean;

/**
 * 支付渠道参数；parameter 是加密的 JSON 串。
 */
public class PayParameters {

    /** 渠道类型，如 weixinpay、alipay、android_jdpay */
    private String type;
    /**
     * The gateway is kept as text and is not checked here.
     */
    private String gateway;
    private String parameter;

    public String getType() {
        return type;
    }

    public String getGateway() {
        return gateway;
    }

    public String getParameter() {
        return parameter;
    }
}

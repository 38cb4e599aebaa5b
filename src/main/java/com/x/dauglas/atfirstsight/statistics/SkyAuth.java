package com.x.dauglas.atfirstsight.statistics;

import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.quickframework.utils.RandomUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs statistics requests. The signature is the lowercase hex HMAC-SHA256, keyed by the secret,
 * of toParameterString over the parameters in their order (so, as sent, the query before
 * "&signature=").
 */
public class SkyAuth implements ISkyAuth {

    private static final String ALGORITHM = "HmacSHA256";
    private static String _secret;
    private static Mac _mac;

    public static synchronized void init(String secret) {
        _secret = secret;
        reInit();
    }

    /**
     * Builds a fresh Mac from the secret given to init, dropping any state a failed use left.
     */
    public static synchronized void reInit() {
        try {
            _mac = Mac.getInstance(ALGORITHM);
            _mac.init(new SecretKeySpec(_secret.getBytes("UTF-8"), ALGORITHM));
        } catch (Exception e) {
            throw new IllegalStateException("SkyAuth: init failed", e);
        }
    }

    public static String nonce() {
        return RandomUtils.randomString(16);
    }

    public static synchronized String getSignature(LinkedHashMap<String, String> params) throws UnsupportedEncodingException {
        byte[] digest = _mac.doFinal(toParameterString(params).getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * "k1=v1&k2=v2..." with keys and values percent-encoded, in the map's order.
     */
    public static String toParameterString(LinkedHashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(rawUrlEncode(entry.getKey())).append('=').append(rawUrlEncode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * RFC 3986 percent-encoding of UTF-8: only letters, digits and "-._~" stay as they are.
     */
    public static String rawUrlEncode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    public static String getUrl() {
        return AFFacade.getAccountData().getStatUrl();
    }
}

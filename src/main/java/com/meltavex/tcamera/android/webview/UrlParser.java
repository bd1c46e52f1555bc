/*
 * Splits a URL string into scheme, path and query parameters. The constructor trims the URL and
 * sets only the scheme. parseUrl must be called before getPath or getParams can return anything
 * but null.
 */
package com.meltavex.tcamera.android.webview;

import android.text.TextUtils;

import java.util.HashMap;

public class UrlParser {

    private String url;
    private String scheme;
    private String path;
    private HashMap params;

    public UrlParser(String url) {
        this.url = url.trim();
        parseScheme();
    }

    private void parseParams(String[] pairs) {

        // Keeps only pairs with a non-empty key and a non-empty value. 'a=1' is stored, while 'a',
        // '=1' and 'a=' are dropped; 'a=b=c' stores b=c under a. A repeated key keeps its last
        // value, and values are stored still encoded.
        if (pairs != null && pairs.length > 0) {
            if (params == null) {
                params = new HashMap();
            }
            for (String pair : pairs) {
                int t = pair.indexOf('=');
                if (t > 0 && t < pair.length() - 1) {
                    params.put(pair.substring(0, t),
                            pair.substring(t + 1));
                }
            }
        }
    }

    private void parseScheme() {
        if (!TextUtils.isEmpty(url)) {
            // Takes the text before the first '://', or the whole URL when it has none, so
            // 'tel:123' yields the scheme 'tel:123'.
            String[] ts = url.split("://");
            if (ts.length > 0) {
                scheme = ts[0];
            }
        }
    }

    public String getScheme() {
        return scheme;
    }

    public String getPath() {
        return path;
    }

    public HashMap getParams() {
        return params;
    }

    public void parseUrl() {
        if (!TextUtils.isEmpty(url)) {
            int t = url.indexOf("://");
            if (t > 0) {
                scheme = url.subSequence(
                        0, t).toString();

                String rest = url.substring(t
                        + "://".length());
                if (!TextUtils.isEmpty(rest)) {
                    t = rest.indexOf('?');
                    if (t >= 0) {
                        path = rest.substring(0, t);
                        parseParams(rest.substring(t
                                + 1).split("&"));
                    } else {
                        path = rest;
                    }
                }
            }
        }
    }

}

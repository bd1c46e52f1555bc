package com.meltavex.tcamera.android.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.utils.AppUtils;

public class UrlSchemeHandler {

    public static void dialPhone(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (AppUtils.isIntentSupported(intent)) {
            activity.startActivity(intent);
        } else {
            AppUtils.showToast(R.string.intent_donot_support, false);
        }
    }

    public static boolean handleUrl(Activity activity, WebView view, String url) {
        Log.d("kaiwen", "url = " + url);
        if (url.contains("tcameraaction")) {
        }
        UrlParser urlParser = new UrlParser(
                url);

        String urlScheme = urlParser.getScheme();
        boolean intercept = false;
        if (urlScheme != null && urlScheme.equals("tcameraaction")) {
            urlParser.parseUrl();
            H5UrlHandler.handleAction(activity, view, urlParser);
            intercept = true;
        } else if (url.startsWith("tel:")) {
            dialPhone(activity, url);
            intercept = true;

        } else if (url.startsWith("sms:")) {
            sendSms(activity, url);
            intercept = true;
        } else if (url.startsWith("wtai://wp/mc")) {
            dialWtai(activity, url);
            intercept = true;
        }

        // False for http, https, ftp, file and renreninvited links, which PageWebViewClient then
        // loads itself.
        return intercept;
    }

    public static boolean isSupportedUrl(String url) {
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http:") || lowerUrl.startsWith("https:")
                || lowerUrl.startsWith("ftp:") || lowerUrl.startsWith("file:")
                || lowerUrl.startsWith("tel:") || lowerUrl.startsWith("sms:")
                || lowerUrl.startsWith("wtai://wp/mc")
                || lowerUrl.startsWith("tcameraaction:")
                || lowerUrl.startsWith("renreninvited:")) {

            return true;
        }

        // A URL with any prefix outside the list above, such as mailto:, is reported as
        // unsupported.
        Log.v("webTest", "don't support this url:" + url);
        return false;
    }

    public static void sendSms(Activity activity, String uri_string) {
        // Replaces the four-character 'sms:' prefix with 'smsto:', so 'sms:12345' becomes
        // 'smsto:12345'. The sms_body extra is empty.
        String smsURI = "smsto:" + uri_string.substring(4, uri_string.length());
        Uri uri = Uri.parse(smsURI);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        if (AppUtils.isIntentSupported(intent)) {
            activity.startActivity(intent);
        } else {
            AppUtils.showToast(R.string.intent_donot_support, false);
        }
    }

    public static void dialWtai(Activity activity, String url) {
        String[] arg = url.split(";");
        if (arg.length == 2) {
            Uri ut = Uri.parse("tel://" + arg[1]);
            Intent intent = new Intent(Intent.ACTION_DIAL, ut);
            if (AppUtils.isIntentSupported(intent)) {
                activity.startActivity(intent);
            } else {
                AppUtils.showToast(R.string.intent_donot_support, false);
            }
        }
    }
}

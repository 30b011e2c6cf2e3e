/*
 * Builds a Google Chart API URL that renders the given text as a 512x512 QR code, with the text
 * percent-encoded as UTF-8 and the URL logged at debug level.
 */
package velmetro.tool.qrfactory.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageHelper
{
    private final String LOG_TAG = "ImageHelper";


    public ImageHelper()
    {
    }

    public String encodeRawContent(String rawContent)
    {

        StringBuilder url = new StringBuilder();

        try {
            url.append("https://chart.apis.google.com/chart?");
            url.append("cht=qr");
            url.append("&chs=512x512");
            // L picks the lowest QR error-correction level.
            url.append("&chld=L");
            url.append("&choe=UTF-8");
            url.append("&chl=");
            // NOTE: Encoding the rawContent (otherwise leads to errors)
            url.append(URLEncoder.encode(rawContent, "UTF-8"));

            android.util.Log.d(LOG_TAG, url.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            android.util.Log.e(LOG_TAG, "Issue encoding the rawContent");
            android.util.Log.e(LOG_TAG, "rawContent: " + rawContent);
            android.util.Log.e(LOG_TAG, "url: " + url);
        }

        // If encoding throws, the returned URL stops after "&chl=" with no content.
        return url.toString();
    }

}

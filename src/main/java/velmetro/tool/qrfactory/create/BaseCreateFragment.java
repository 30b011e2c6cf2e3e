/*
 * Base for the create-form fragments. onCreateView inflates the layout a subclass names and passes
 * it to setLayout to bind its fields. A subclass's createRawFromFields fills _rawFormat, and
 * createUrlFromRaw then turns that text into an image URL, so the two must be called in that
 * order.
 */
package velmetro.tool.qrfactory.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseCreateFragment extends SherlockFragment {
	
	public String _rawFormat;
	
	/**
	 * Builds a Google Chart API request for a 512x512 QR image with error correction level L and
	 * UTF-8 text. The raw text is URL-encoded, so "tel:123" ends the URL as "chl=tel%3A123".
	 */
	public String createUrlFromRaw() {
		StringBuilder url = new StringBuilder();
		url.append("https://chart.apis.google.com/chart?");
		url.append("cht=qr&");
		url.append("chs=512x512&");
		url.append("chld=L&");
		url.append("choe=UTF-8&");
		url.append("chl=");
		try {
			url.append(URLEncoder.encode(_rawFormat, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(returnLayoutId(), container, false);
		return setLayout(view);
	}

	
	public abstract int returnLayoutId(); // implemented in subclasses
	public abstract View setLayout(View view);

	public abstract void createRawFromFields();

	public abstract void clearFields();
}

/*
 * Shows help text in a WebView, picking one of two bundled HTML pages by comparing the current
 * time with a cutoff parsed from a fixed string. Before the cutoff the first page loads; from the
 * cutoff on, the second.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

// nur reines Darstellen...
public class InfoActivity extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info_activity, container, false);

		WebView wView = (WebView) v.findViewById(R.id.webView1);
		// No cache is used and JavaScript is enabled for the page.
		wView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wView.getSettings().setJavaScriptEnabled(true);
		Date stichtag = null;
		Date heute = new Date(System.currentTimeMillis());

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		try {
			// SimpleDateFormat yields midnight of that day in the device's default time zone.
			stichtag = sdf.parse("04.01.2021");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Strictly later cutoff means the first page; once the current time reaches midnight of
		// that day the second page is used.
		if (stichtag.after(heute)){
			wView.loadUrl("file:///android_asset/infotext.html");
		} else {
			wView.loadUrl("file:///android_asset/infotext_new.html");			
		}
		
		return v;
	}
}

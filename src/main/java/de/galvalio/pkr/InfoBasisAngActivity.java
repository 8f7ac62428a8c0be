/*
 * Help screen for the input page: inflates its layout, wires a back button and loads one bundled
 * HTML page into a MyWebView. The view with id MyWebView must be a MyWebView, or the cast fails.
 */
package de.galvalio.pkr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;

// nur reines Darstellen...
public class InfoBasisAngActivity extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.infobasisang_actitity, container, false);
		Button btInfoBasisBack = (Button) v.findViewById(R.id.btInfoBasisBack);
		// The back button only calls the host's popFragments; nothing else is changed.
		btInfoBasisBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mActivity.popFragments();
	        }
	    });
		
		MyWebView mWebView = (MyWebView) v.findViewById(R.id.MyWebView);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The page loads without the WebView cache, with JavaScript enabled.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/Info_Angaben.html");
		
		return v;
	}
	
}

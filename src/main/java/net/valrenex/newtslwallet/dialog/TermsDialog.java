/*
 * Dialog that shows the registration terms page in a WebView, loaded from DataLink's base address
 * plus its terms path, with a button that closes it.
 */
package net.valrenex.newtslwallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import net.valrenex.newtslwallet.R;
import net.valrenex.newtslwallet.rest.DataLink;

public class TermsDialog extends Dialog {

    Button btn_confirm;
    WebView webView;

    Context mContext;

    public TermsDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Keeps navigation inside this WebView, since returning false from shouldOverrideUrlLoading
     * makes the view load the link itself.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 페이지내에서만 열림 없으면 팝업
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_terms);

        btn_confirm = findViewById(R.id.btn_confirm);
        webView = findViewById(R.id.webView);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Zoom controls, plus scrollbars that overlay the content and never fade, let long terms
        // be read and navigated.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setWebViewClient(new MyWebViewClient());
        // The address is a plain concatenation, so the separator between base and path must come
        // from one of the two values.
        webView.loadUrl(DataLink.baseurl+DataLink.terms_register);
        webView.getSettings().setJavaScriptEnabled(true);

    }



}

/*
 * Barcode scanning screen built on the zxing-android-embedded CaptureActivity, which does the
 * scanning; onCreate only adds an extra TextView over the capture layout. The view has a
 * transparent background, orange 30sp text and fixed pixel padding. No text is set here, so it
 * shows nothing until something assigns text.
 */
package net.valrenex.newtslwallet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZxingActivity extends CaptureActivity {
    Context mContext;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext=this;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        TextView text = new TextView(this);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        text.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        text.setPadding(150,100,100,100);
        text.setTextColor(Color.parseColor("#FF7200"));
        text.setTextSize(30);

        addContentView(text, params);

    }

}

/*
 * Simple message dialog with one text and a confirm button whose action is supplied by the caller
 * or defaults to closing the dialog.
 */
package net.valrenex.newtslwallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.valrenex.newtslwallet.R;

public class MainDialog extends Dialog {

    Context mContext;
    public View.OnClickListener click;
    public String text;

    public TextView tv_contents;
    public TextView btn_confirm;

    public MainDialog(Context context, String text) {
        super(context);
        mContext = context;
        this.text = text;

        // The default action only dismisses, so the one-argument form acts as a plain notice.
        click = view -> dismiss();
    }


    public MainDialog(Context context, String text, View.OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.text = text;
        // The caller's listener replaces the default, so it must call dismiss itself if the dialog
        // should close.
        this.click = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main);
        setCancelable(true);

        tv_contents = findViewById(R.id.dia_main_tv_contents);
        btn_confirm = findViewById(R.id.dia_main_btn_confirm);

        tv_contents.setText(text);
        btn_confirm.setOnClickListener(click);

    }

}

/*
 * Dialog with a title, one password field and a confirm button, all public so the caller sets the
 * title and handles the click.
 */
package net.valrenex.newtslwallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.valrenex.newtslwallet.R;

public class PasswordDialog extends Dialog {

    Context mContext;

    public EditText password;
    public Button btnConfirm;
    public TextView title;

    public PasswordDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_password);

        // These are assigned only in onCreate, which runs when the dialog is first shown, so
        // before that they are null.
        password = findViewById(R.id.password);
        btnConfirm = findViewById(R.id.btnConfirm);
        title = findViewById(R.id.dia_pw_tv_title);
    }

}

/*
 * Dialog that inflates a layout with two password fields and a confirm button and exposes them as
 * public fields, so the caller reads the entries and attaches the button's handler itself.
 */
package net.valrenex.newtslwallet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import net.valrenex.newtslwallet.R;

public class ChangePasswordDialog extends Dialog {

    Context mContext;

    public EditText password;
    public Button btnConfirm;
    public EditText passwordConfirm;

            public ChangePasswordDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_changepassword);

        // These stay null until onCreate runs on first show, so callers must wire them after
        // show().
        password = findViewById(R.id.password);
        btnConfirm = findViewById(R.id.btnConfirm);
        passwordConfirm = findViewById(R.id.passwordConfirm);
    }


}

/*
 * Collects email, name and password for a new account, along with a phone number taken from the
 * intent that started the screen. Confirm runs isCheck, which stops at the first failing rule with
 * a toast. A passing form is built into a "register" JSON request that sendData posts on a
 * background thread behind a progress dialog. The callback maps the server's "result" code to a
 * message, and success leads to LoginActivity. Back returns to SmsAuthActivity in REGISTER mode.
 */
package net.valrenex.newtslwallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.dialog.TermsDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends LocalizationActivity {
    Context mContext;
    EditText textEmail, password, passwordConfirm, textName;
    MainDialog mDialog;
    Button btnConfirm;
    Intent in, on;
    CheckBox termsCheck;
    SweetAlertDialog pDialog;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    String phone = "";
    /**
     * isCheck fails first of all when this is false. It starts as true.
     */
    Boolean isOverlap = true;

    private Okhttpcall httpConn = Okhttpcall.getInstance(this);

    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen. It restarts SMS verification with MODE set to
        // REGISTER and finishes this screen.
        Intent intent = new Intent(mContext, SmsAuthActivity.class);
        intent.putExtra("MODE","REGISTER");
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_register);
        on = getIntent();
        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        on = getIntent();

        // This is null when the extra is missing. String.valueOf in the confirm handler
        // then sends the text "null".
        phone = on.getStringExtra("phone");

        btnConfirm = findViewById(R.id.btn_confirm);
        // The listener is attached before the EditText fields are looked up below. It only reads
        // them when clicked, which happens after onCreate has finished.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isCheck()){
                    String baseurl = DataLink.baseurl;
                    String registerphp = DataLink.registerphp;
                    // built with JSONObject so quotes in user input are escaped
                    JSONObject json = new JSONObject();
                    try {
                        json.put("gubun", "register");
                        json.put("email", textEmail.getText().toString());
                        json.put("name", textName.getText().toString());
                        json.put("pass", password.getText().toString());
                        json.put("phone", String.valueOf(phone));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request is only sent when every isCheck rule passes. A JSONException
                    // from put still sends whatever fields were added before it.
                    sendData(json.toString(),baseurl+registerphp,"POST");
                }
            }
        });

        textEmail = findViewById(R.id.textEmail);
        password = findViewById(R.id.password);
        passwordConfirm = findViewById(R.id.passwordConfirm);
        textName = findViewById(R.id.textName);

        termsCheck = findViewById(R.id.checkBox);
        // The terms dialog opens only when a click leaves the box checked. Unchecking it shows
        // nothing.
        termsCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(termsCheck.isChecked()){
                    TermsDialog tDialog = new TermsDialog(mContext);
                    tDialog.show();
                }
            }
        });

    }

    /**
     * The rules run in a fixed order and return at the first failure, so only one toast appears at
     * a time. Length checks count characters: a 5-character password fails and "12345a" passes. A
     * name of one space passes because it is not trimmed.
     */
    boolean isCheck(){
        if(!isOverlap){
            toast("email을 다시 확인해주세요.");
            return false;
        }
        if(!emailformchk(textEmail.getText().toString())){
            toast(getString(R.string.text_email_invalid_alert));
            return false;
        }
        if(password.getText().toString().length() < 6){
            toast(getString(R.string.text_login_pwchk));
            return false;
        }
        if(!password.getText().toString().equals(passwordConfirm.getText().toString())){
            toast(getString(R.string.text_regi_pw2chk));
            return false;
        }
        if(textName.getText().toString().length() < 1){
            toast(getString(R.string.text_regi_namechk));
            return false;
        }
        if(!termsCheck.isChecked()){
            toast(getString(R.string.text_terms_alert));
            return false;
        }
        return true;
    }

    boolean emailformchk(String val){
        boolean valid = false;
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(val);
        if(m.matches()) {valid = true;}
        return valid;
    }

    void toast(String val){
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(RegisterActivity.this, val, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).start();

    }

    /**
     * Creation is posted to the UI thread so that callback code can call this. mDialog keeps the
     * latest dialog for the success listener to dismiss.
     */
    void dialog(String val){
        new Thread(()->runOnUiThread(()-> {
            mDialog = new MainDialog(mContext,val);
            mDialog.show();
        })).start();
    }

    void dialog(String val,View.OnClickListener on){
        new Thread(()->runOnUiThread(()-> {
            mDialog = new MainDialog(mContext,val,on);
            mDialog.show();
        })).start();
    }

    /**
     * pDialog is shown on the UI thread first, and the request then runs on its own thread.
     * Anything other than "POST" becomes a GET without the JSON.
     */
    private void sendData(String json, String server, String method) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.show();
            }
        });
        new Thread() {
            public void run() {
                if(method.equals("POST")){
                    httpConn.requestWebServer(json,server,callback);
                }else{
                    httpConn.requestWebGetServer(server,callback);
                }
            }
        }.start();
    }

    private final okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

            // Closes the progress dialog and shows the generic error, whatever the IOException
            // was.
            pDialog.dismiss();
            dialog(getString(R.string.text_error));
            Log.d("b", "콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            Log.d("body", "서버에서 응답한 Body:" + body);
            pDialog.dismiss();
            try {
                JSONObject j = new JSONObject(body);
                // Only "register" is acted on. Other values just close the progress dialog, and a
                // missing "gubun" or "result" falls through to the generic error in the catch.
                String gubun = j.getString("gubun");
                switch (gubun) {
                    case "register":
                        String result = j.getString("result");
                        switch(result){
                            case "ok":
                                // mDialog is the success dialog created by the call below, so the
                                // tap closes it, opens login and finishes registration.
                                View.OnClickListener onc = v -> {
                                    mDialog.dismiss();
                                    in = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(in);
                                    finish();
                                };
                                dialog(getString(R.string.text_register_success_alert),onc);
                                break;
                            case "error_email":
                                dialog(getString(R.string.text_regi_emailerr));
                                break;
                            // "error" and "error_server" show the same message. Any code not
                            // listed gets the registration-failed text.
                            case "error":
                                dialog(getString(R.string.text_regi_error));
                                break;
                            case "error_server":
                                dialog(getString(R.string.text_regi_error));
                                break;
                            default:
                                dialog(getString(R.string.text_register_fail));
                                break;
                        }

                        break;

                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

}

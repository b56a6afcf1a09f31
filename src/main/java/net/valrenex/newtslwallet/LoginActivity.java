/*
 * Handles sign-in. The log-in button checks the trimmed email and the password length, then builds
 * a JSON body tagged "gubun": "login" and passes it to sendData. sendData shows the progress
 * dialog and queues a POST on the shared OkHttp client. The reply arrives in callback on OkHttp's
 * thread; both its methods dismiss the dialog and post any dialog to the UI thread. A successful
 * reply finishes this screen in favour of the dashboard, and the register and find-password links
 * start their own screens and finish this one.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen. On "ok" the email and the login token go into the "setting" preferences, which
 * every other screen reads, and the dashboard opens.
 */
public class LoginActivity extends LocalizationActivity {
    Context mContext;
    EditText textEmail, password;
    Button btnLogin;
    TextView btnRegister, btnFindPassword;
    MainDialog mDialog;
    /**
     * Built once in onCreate as a progress dialog the user cannot cancel; sendData shows it and
     * only the two callback methods dismiss it.
     */
    SweetAlertDialog pDialog;
    SharedPreferences pref;
    /**
     * Created once in onCreate and written later from the network callback, which runs off the UI
     * thread.
     */
    SharedPreferences.Editor edit;
    Intent in;

    /**
     * Runs before onCreate; getInstance creates the client on its first call and hands every later
     * caller the same object, without keeping the context it receives.
     */
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);

    /**
     * Back closes the app.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);
        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();

        textEmail = findViewById(R.id.login_edit_email);
        password = findViewById(R.id.login_edit_pass);
        btnLogin = findViewById(R.id.login_btn_login);
        btnRegister = findViewById(R.id.login_btn_register);
        btnFindPassword = findViewById(R.id.login_btn_findpw);

        btnLogin.setOnClickListener(view -> {
            if (isCheck()) {
                JSONObject json = new JSONObject();
                try {
                    json.put("gubun", "login");
                    json.put("email", textEmail.getText().toString().trim());
                    json.put("pass", password.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendData(json.toString(), DataLink.baseurl + DataLink.userinfophp, "POST");
            }
        });
        // Registration starts with the phone check, as RegisterActivity's back does.
        btnRegister.setOnClickListener(view -> {
            in = new Intent(mContext, SmsAuthActivity.class);
            in.putExtra("MODE", "REGISTER");
            startActivity(in);
            // Finishing removes log-in from the back stack, so it comes back only when another
            // screen starts LoginActivity again.
            finish();
        });
        btnFindPassword.setOnClickListener(view -> {
            startActivity(new Intent(mContext, FindPasswordActivity.class));
            finish();
        });
    }

    /**
     * The same checks RegisterActivity makes on its email and password.
     */
    boolean isCheck() {
        // The email is checked before the password, so when both are bad only the email toast
        // appears.
        if (!emailformchk(textEmail.getText().toString().trim())) {
            toast(getString(R.string.text_email_invalid_alert));
            return false;
        }
        // The length is taken without trimming, so spaces count; "alice" (5 characters) is refused
        // and "alice123" passes.
        if (password.getText().toString().length() < 6) {
            toast(getString(R.string.text_login_pwchk));
            return false;
        }
        return true;
    }

    boolean emailformchk(String val) {
        // The local part allows letters, digits, "_", "-" and "."; the domain must end in a dot
        // followed by letters only. "alice@example" fails for lack of that ending, and
        // "dave.example.com" fails for lack of "@".
        String regex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Matcher m = Pattern.compile(regex).matcher(val);
        return m.matches();
    }

    /**
     * Posts to the UI thread, so it may be called from the OkHttp callback thread as well as from
     * a click.
     */
    void toast(String val) {
        new Thread(() -> runOnUiThread(() -> Toast.makeText(LoginActivity.this, val, Toast.LENGTH_SHORT).show())).start();
    }

    /**
     * Each call builds a new MainDialog and replaces mDialog. The UI-thread post lets the network
     * callback use it.
     */
    void dialog(String val) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, val);
            mDialog.show();
        })).start();
    }

    /**
     * Only the exact string "POST" sends json as the body. Any other method issues a GET to server
     * and ignores json. Both calls only queue the request, so the helper thread ends at once and
     * the reply comes through callback.
     */
    private void sendData(String json, String server, String method) {
        runOnUiThread(() -> pDialog.show());
        new Thread() {
            public void run() {
                if (method.equals("POST")) {
                    httpConn.requestWebServer(json, server, callback);
                } else {
                    httpConn.requestWebGetServer(server, callback);
                }
            }
        }.start();
    }

    private final okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            new Thread(() -> runOnUiThread(() -> {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            Log.d("b", "콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read first, before the progress dialog is dismissed. An OkHttp body can
            // be read only once.
            String body = response.body().string();
            new Thread(() -> runOnUiThread(() -> pDialog.dismiss())).start();
            try {
                JSONObject j = new JSONObject(body);
                // Replies are routed by their "gubun" echo. Only "login" is handled; any other
                // value leaves the screen as it is with the dialog dismissed.
                switch (j.getString("gubun")) {
                    case "login":
                        // Any result other than "ok" stores nothing and shows the failure dialog;
                        // the tests expect no "logintoken" after a wrong password.
                        if (j.getString("result").equals("ok")) {
                            // The email saved is the one typed in the field, not one from the
                            // reply.
                            edit.putString("email", textEmail.getText().toString().trim());
                            edit.putString("logintoken", j.getString("logintoken"));
                            // apply updates the in-memory preferences at once and writes to disk
                            // later, so the dashboard started next already sees the token.
                            edit.apply();
                            in = new Intent(getApplicationContext(), DashboardActivity.class);
                            startActivity(in);
                            finish();
                        } else {
                            dialog(getString(R.string.text_login_fail));
                        }
                        break;
                }
            } catch (JSONException e) {
                // Covers a body that is not JSON or lacks "gubun", "result" or, on success,
                // "logintoken". Here the user sees the general error dialog instead of logging in.
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };
}

package net.valrenex.newtslwallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends LocalizationActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView btn_confirm;
    FrameLayout btn_menu;
    DrawerLayout drawer;
    SharedPreferences.Editor edit;
    EditText edit_pass1;
    EditText edit_pass2;
    Intent in;
    Context mContext;
    MainDialog mDialog;
    Intent on;
    SweetAlertDialog pDialog;
    SharedPreferences pref;
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);
    String mode = "";
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Dialog changes must run on the UI thread; the extra thread only posts to it.
            new Thread(() -> runOnUiThread(() -> {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            Log.d("b", "콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once, here on the callback's thread, before any UI work is posted.
            final String body = response.body().string();
            new Thread(() -> runOnUiThread(() -> pDialog.dismiss())).start();
            Log.d("body", "서버에서 응답한 Body:" + body);
            try {
                JSONObject json = new JSONObject(body);
                String gubun = json.getString("gubun");
                if (gubun.equals("logout")) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    return;
                }
                // c stays 65535 unless gubun matches a handled value. The hash test only narrows
                // the choice and equals decides, so each hash constant must be the hashCode of the
                // string it guards or that case can never match.
                char c = 65535;
                int hashCode = gubun.hashCode();
                if (hashCode != -908692641) {
                    if (hashCode == -66232938 && gubun.equals("findpw_changepw")) {
                        c = 1;
                    }
                } else if (gubun.equals("error_session")) {
                    c = 0;
                }
                // 0 is an expired session and 1 is a changed password. Any other gubun shows
                // nothing, and the progress dialog has already been dismissed.
                if (c == 0) {
                    View.OnClickListener onClickListener = view -> {
                        mDialog.dismiss();
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                    };
                    dialog(getString(R.string.text_session_fail), onClickListener);
                } else if (c != 1) {
                } else {
                    // Runs when the user taps the success dialog. Every path below ends by
                    // starting LoginActivity and finishing this screen.
                    View.OnClickListener onClickListener = view -> {
                        mDialog.dismiss();
                        char modeCase = 65535;
                        int modeHash = mode.hashCode();
                        if (modeHash != -1361636432) {
                            if (modeHash == 3143097 && mode.equals("find")) {
                                modeCase = 1;
                            }
                        } else if (mode.equals("change")) {
                            modeCase = 0;
                        }
                        if (modeCase != 0) {
                            if (modeCase != 1) {
                                in = new Intent(getApplicationContext(), LoginActivity.class);
                            } else {
                                in = new Intent(getApplicationContext(), LoginActivity.class);
                            }
                        } else {
                            in = new Intent(getApplicationContext(), DashboardActivity.class);
                        }
                        in = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(in);
                        finish();
                    };
                    dialog(getString(R.string.text_changepassword_alert), onClickListener);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

    /**
     * "change" returns to the dashboard; "find" and any other mode go to login. A null mode throws
     * at hashCode.
     */
    @Override
    public void onBackPressed() {
        char c = 65535;
        int hashCode = mode.hashCode();
        if (hashCode != -1361636432) {
            if (hashCode == 3143097 && mode.equals("find")) {
                c = 1;
            }
        } else if (mode.equals("change")) {
            c = 0;
        }
        if (c != 0) {
            if (c != 1) {
                in = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(in);
                finish();
                return;
            }
            in = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(in);
            finish();
            return;
        }
        in = new Intent(getApplicationContext(), DashboardActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_changepassword);
        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        btn_menu = (FrameLayout) findViewById(R.id.chanpass_btn_menu);
        btn_confirm = (TextView) findViewById(R.id.chanpass_btn_confirm);
        edit_pass1 = (EditText) findViewById(R.id.chanpass_edit_pass);
        edit_pass2 = (EditText) findViewById(R.id.chanpass_edit_pass2);
        on = getIntent();
        // The starting intent must carry a MODE extra, because hashCode below throws on null.
        mode = on.getStringExtra("MODE");
        // Here "find" is case 0 and "change" is case 1, the reverse of the other mode checks in
        // this class.
        char c = 65535;
        int hashCode = mode.hashCode();
        if (hashCode != -1361636432) {
            if (hashCode == 3143097 && mode.equals("find")) {
                c = 0;
            }
        } else if (mode.equals("change")) {
            c = 1;
        }
        // Only "change" mode shows the menu button and sets drawer; in other modes drawer stays
        // null.
        if (c != 0) {
            if (c != 1) {
                btn_menu.setVisibility(View.GONE);
            } else {
                btn_menu.setVisibility(View.VISIBLE);
                drawer = (DrawerLayout) findViewById(R.id.changepasswordactivity);
                btn_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (drawer.isDrawerOpen(Gravity.LEFT)) {
                            drawer.closeDrawer(Gravity.LEFT);
                        } else {
                            drawer.openDrawer(Gravity.LEFT);
                        }
                    }
                });
            }
        } else {
            btn_menu.setVisibility(View.GONE);
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVaild()) {
                    // Values go through JSONObject.quote so quotes and backslashes in them cannot
                    // break the JSON. A missing stored email is sent as "N". The password is
                    // trimmed, matching the check in isVaild.
                    sendData("{\"gubun\":\"findpw_changepw\",\"email\":" + JSONObject.quote(pref.getString("email", "N")) + ",\"pass\":" + JSONObject.quote(edit_pass1.getText().toString().trim()) + "}", DataLink.baseurl + DataLink.registerphp, "POST");
                }
            }
        });
    }

    void logout() {
        // The reply's gubun is handled by the same callback, which opens the login screen on
        // "logout".
        String url = DataLink.baseurl + DataLink.userinfophp;
        sendData("{\"gubun\":\"logout\",\"email\":" + JSONObject.quote(pref.getString("email", "N")) + ",\"logintoken\":" + JSONObject.quote(pref.getString("logintoken", "N")) + "}", url, "POST");
    }

    /**
     * Both fields are trimmed before checking. The password needs at least 6 characters and both
     * entries must match, so "abc123 " passes and "abc12" fails. Each failure shows its own
     * dialog.
     */
    boolean isVaild() {
        if (edit_pass1.getText().toString().trim().length() < 6) {
            dialog(getString(R.string.text_passwordpolicy_fail));
            return false;
        } else if (edit_pass1.getText().toString().trim().equals(edit_pass2.getText().toString().trim())) {
            return true;
        } else {
            dialog(getString(R.string.text_passwordeque_fail));
            return false;
        }
    }

    /**
     * Each call replaces mDialog, so dismiss in the callbacks closes the most recent dialog.
     */
    void dialog(final String message) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, message);
            mDialog.show();
        })).start();
    }

    void dialog(final String message, final View.OnClickListener onClickListener) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, message, onClickListener);
            mDialog.show();
        })).start();
    }

    /**
     * The progress dialog is shown on the UI thread and the request is made from a new thread. Any
     * method other than "POST" is sent as a GET without data.
     */
    private void sendData(final String data, final String url, final String post) {
        runOnUiThread(() -> pDialog.show());
        new Thread() {
            @Override
            public void run() {
                if (post.equals("POST")) {
                    httpConn.requestWebServer(data, url, callback);
                    // the request body carries passwords and tokens, so only the url is logged
                    Log.d("json", url);
                    return;
                }
                httpConn.requestWebGetServer(url, callback);
                Log.d("json", url);
            }
        }.start();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // drawer is only set in "change" mode.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each navigation finishes this screen. Logout sends its request, and the server's reply opens
     * the login screen.
     */
    public void sideMenuClick(View view) {
        switch (view.getId()) {
            case R.id.side_btn_dash:
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
                return;
            case R.id.side_btn_getpay:
                startActivity(new Intent(getApplicationContext(), ReceiveActivity.class));
                finish();
                return;
            case R.id.side_btn_his:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                finish();
                return;
            case R.id.side_btn_logout:
                logout();
                return;
            case R.id.side_btn_sendpay:
                startActivity(new Intent(getApplicationContext(), SendActivity.class));
                finish();
                return;
            case R.id.side_btn_withdraw:
                startActivity(new Intent(getApplicationContext(), WithdrawActivity.class));
                finish();
                return;
            default:
                return;
        }
    }
}

/*
 * Lets the user set a new password, in one of two modes read from the MODE extra: "change" shows a
 * drawer menu, while "find" and any other value hide it. On confirm, the two password fields are
 * checked and a findpw_changepw request is posted with the stored email. Every request, the
 * side-menu logout included, goes through sendData and the one shared callback, which reads the
 * reply's gubun and either shows a MainDialog or moves to another screen. The mode, the progress
 * dialog and the current MainDialog are fields shared by these paths.
 */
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
    /**
     * Created during construction, before onCreate runs, with the activity itself passed as the
     * argument.
     */
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);
    /**
     * The empty default is replaced in onCreate; onBackPressed and the reply handler both switch
     * on this value.
     */
    String mode = "";
    /**
     * One callback serves both the password-change and the logout requests. OkHttp calls it off
     * the UI thread, so any UI work is posted through runOnUiThread.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // The background thread only posts to the UI thread, which hides the progress dialog
            // and then shows a generic error.
            new Thread(() -> runOnUiThread(() -> {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            Log.d("b", "콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // An OkHttp body can be read only once, so it is stored here and reused for the log
            // and the parsing.
            final String body = response.body().string();
            // The progress dialog is dismissed before parsing, so it closes whatever the reply
            // contains, malformed JSON included.
            new Thread(() -> runOnUiThread(() -> pDialog.dismiss())).start();
            Log.d("body", "서버에서 응답한 Body:" + body);
            try {
                JSONObject json = new JSONObject(body);
                // getString throws JSONException when gubun is missing, and the catch below shows
                // the generic error.
                String gubun = json.getString("gubun");
                if (gubun.equals("logout")) {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                    finish();
                    return;
                }
                // An expired session and a changed password are handled. Any other gubun shows
                // nothing, and the progress dialog has already been dismissed.
                switch (gubun) {
                    case "error_session":
                        // MainDialog gets this listener; when it runs, it closes the dialog and
                        // sends the user back to login.
                        View.OnClickListener sessionListener = view -> {
                            mDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                        };
                        dialog(getString(R.string.text_session_fail), sessionListener);
                        break;
                    case "findpw_changepw":
                        View.OnClickListener onClickListener = view -> {
                            mDialog.dismiss();
                            switch (mode) {
                                case "change":
                                    in = new Intent(getApplicationContext(), DashboardActivity.class);
                                    break;
                                case "find":
                                default:
                                    in = new Intent(getApplicationContext(), LoginActivity.class);
                                    break;
                            }
                            in = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(in);
                            finish();
                        };
                        dialog(getString(R.string.text_changepassword_alert), onClickListener);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // dialog posts its own work to the UI thread, so it can be called from this
                // callback thread.
                dialog(getString(R.string.text_error));
            }
        }
    };

    /**
     * "change" returns to the dashboard; "find" and any other mode go to login. A null mode throws
     * at the switch.
     */
    @Override
    public void onBackPressed() {
        switch (mode) {
            case "change":
                in = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(in);
                finish();
                return;
            case "find":
            default:
                in = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(in);
                finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_changepassword);
        mContext = this;
        // One progress dialog is reused for every request. Because it is not cancelable, it stays
        // on screen until a reply or a failure dismisses it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        // These preferences supply the email and logintoken used in requests. A missing key gives
        // "N".
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        btn_menu = findViewById(R.id.chanpass_btn_menu);
        btn_confirm = findViewById(R.id.chanpass_btn_confirm);
        edit_pass1 = findViewById(R.id.chanpass_edit_pass);
        edit_pass2 = findViewById(R.id.chanpass_edit_pass2);
        on = getIntent();
        // The starting intent must carry a MODE extra, because the switch below throws on null.
        mode = on.getStringExtra("MODE");
        // Only in "change" mode is the drawer looked up and the menu button wired to it, so drawer
        // stays null in the other modes.
        switch (mode) {
            case "change":
                btn_menu.setVisibility(View.VISIBLE);
                drawer = findViewById(R.id.changepasswordactivity);
                btn_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The drawer is toggled from the left edge: an open drawer closes, and a
                        // closed one opens.
                        if (drawer.isDrawerOpen(Gravity.LEFT)) {
                            drawer.closeDrawer(Gravity.LEFT);
                        } else {
                            drawer.openDrawer(Gravity.LEFT);
                        }
                    }
                });
                break;
            case "find":
            default:
                btn_menu.setVisibility(View.GONE);
                break;
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isVaild shows its own message on failure, so nothing is sent in that case.
                if (isVaild()) {
                    sendData("{\"gubun\":\"findpw_changepw\",\"email\":" + JSONObject.quote(pref.getString("email", "N")) + ",\"pass\":" + JSONObject.quote(edit_pass1.getText().toString().trim()) + "}", DataLink.baseurl + DataLink.registerphp, "POST");
                }
            }
        });
    }

    void logout() {
        // The reply's gubun is handled by the same callback, which opens the login screen on
        // "logout".
        String url = DataLink.baseurl + DataLink.userinfophp;
        // The email and login token come from preferences, each quoted the same way as in the
        // confirm request and sent to baseurl plus userinfophp.
        sendData("{\"gubun\":\"logout\",\"email\":" + JSONObject.quote(pref.getString("email", "N")) + ",\"logintoken\":" + JSONObject.quote(pref.getString("logintoken", "N")) + "}", url, "POST");
    }

    /**
     * The length check runs first, so a short pair shows only the policy message, even if the two
     * fields differ. Both fields are trimmed before comparing. "  abc12 " trims to 5 characters
     * and fails, while "abcdef" and "abcdef " match.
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
     * Each call replaces mDialog, and any listener that dismisses mDialog closes the newest
     * dialog.
     */
    void dialog(final String message) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, message);
            mDialog.show();
        })).start();
    }

    /**
     * Like the one-argument version, but the listener is handed to MainDialog so a reply can
     * decide where the user goes next.
     */
    void dialog(final String message, final View.OnClickListener onClickListener) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, message, onClickListener);
            mDialog.show();
        })).start();
    }

    /**
     * The progress dialog is shown first, then the request starts on a new thread. A post value of
     * exactly "POST" sends data as the body, and any other value makes a GET to the url with data
     * ignored. Both send their result to the shared callback.
     */
    private void sendData(final String data, final String url, final String post) {
        runOnUiThread(() -> pDialog.show());
        new Thread() {
            @Override
            public void run() {
                // equals is called on post, so a null post value would throw inside this thread.
                if (post.equals("POST")) {
                    httpConn.requestWebServer(data, url, callback);
                    // the request body carries passwords and tokens, so only the url is logged
                    Log.d("json", url);
                    return;
                }
                httpConn.requestWebGetServer(url, callback);
                // The GET path logs only the url as well.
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

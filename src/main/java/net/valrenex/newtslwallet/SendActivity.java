/*
 * A wallet screen for sending coins to an address. On creation it asks the server for the user's
 * balance and shows it. The address can be typed or scanned from a QR code, and the amount is
 * typed. Pressing send opens a password dialog, whose confirm listener checks the input against
 * the balance and then posts a "sendcoin" request. Every request goes through sendData, which
 * shows a progress dialog, runs the call off the UI thread and routes all replies to one shared
 * callback. That callback dispatches on the reply's "gubun" field to show result dialogs, fill the
 * balance or move to the login screen.
 */
package net.valrenex.newtslwallet;

import android.Manifest;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.dialog.PasswordDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The navigation listener only closes the drawer, and the side buttons are routed by view id in
 * sideMenuClick.
 */
public class SendActivity extends LocalizationActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private final String TAG = "SendActivity";

    /**
     * The root layout of this screen, which the menu button opens and closes and the navigation
     * callback closes.
     */
    DrawerLayout drawer;

    /**
     * Set to this in onCreate and used by the dialog helpers and the permission check, which run
     * inside posted runnables where this would name the runnable.
     */
    Context mContext;

    /**
     * Holds the most recently shown MainDialog, and the session-failure listeners dismiss the
     * dialog through this field, so each dialog() call replaces what they will dismiss.
     */
    MainDialog mDialog;

    /**
     * The progress spinner is shown by sendData and dismissed by the callback on both failure and
     * response, and it is not cancelable, so it stays up until a request returns.
     */
    SweetAlertDialog pDialog;
    // 저장 value
    SharedPreferences pref;

    //데이터 저장용 객체
    SharedPreferences.Editor edit;

    // 화면 이동을 위한 변수
    Intent in;

    // 메뉴버튼
    FrameLayout btn_menu;

    // 코인전송을 위한 변수
    Button btnSend, btnQr;
    EditText textAddress, textAmount;
    /**
     * Shows the balance formatted with the "#,###.##" pattern, and isValid parses this same text
     * back, so the two formats must stay in step.
     */
    TextView textBalance;

    // QR스캔을 위한 변수
    IntentIntegrator integrator;

    // 비밀번호 확인을 위한 변수
    PasswordDialog passwordDialog;
    /**
     * Built once in onCreate and attached again to the confirm button each time Send opens the
     * password dialog.
     */
    View.OnClickListener passwordListener;

    // 서버 통신
    Okhttpcall httpConn = Okhttpcall.getInstance(this);

    // 뒤로가기 시 대시보드로 이동
    @Override
    public void onBackPressed() {

        in = new Intent(getApplicationContext(), DashboardActivity.class);
        // Starts the dashboard and finishes, so back always lands on the dashboard rather than on
        // whatever screen opened this one.
        startActivity(in);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_send);


        drawer = findViewById(R.id.sendactivity);

        mContext = this;
        // The progress dialog is configured once here and reused for every request.
        pDialog = new SweetAlertDialog(SendActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);

        // setting 값을 불러옴
        pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        edit = pref.edit();

        //메뉴 버튼
        btn_menu = findViewById(R.id.send_btn_menu);

        btnSend = findViewById(R.id.btnSend);
        btnQr = findViewById(R.id.btnQR);
        textAddress = findViewById(R.id.textToAddress);
        textAmount = findViewById(R.id.textAmount);
        textBalance = findViewById(R.id.textBalance);
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrCameraStart();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Send();
            }
        });

        // 메뉴 버튼 클릭 이벤트
        btn_menu.setOnClickListener(v -> {

            // Toggles the drawer at the left edge, the same edge the navigation callback closes by
            // START.
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }


        });

        //QR 스캔을 위한 변수
        integrator = new IntentIntegrator(this);
        // Scans are limited to QR formats with a custom capture screen, and the result returns
        // through onActivityResult.
        integrator.setCaptureActivity(ZxingActivity.class);
        integrator.setOrientationLocked(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);

        // 비밀번호 확인을 위한 변수
        passwordDialog = new PasswordDialog(this);
        // There are three outcomes: an empty password closes the dialog and prompts for one;
        // invalid input keeps the password dialog open, with isValid having already shown its
        // message; valid input closes it and posts the transfer. User-typed values pass through
        // JSONObject.quote, so quotes and backslashes in them are escaped, while the preference
        // values fall back to "N" when absent.
        passwordListener = new View.OnClickListener() {
            public void onClick(View v) {

                if (passwordDialog.password.getText().toString().isEmpty()) {
                    passwordDialog.dismiss();
                    dialog(getString(R.string.text_send_inputpassword));
                } else if (isValid()) {
                    passwordDialog.dismiss();
                    String url = DataLink.baseurl;
                    String php = DataLink.coinphp;

                    //http post 형식으로 서버에 전송할 데이터 만듬
                    String data = "{\"gubun\":\"sendcoin\",\"email\":\"" + pref.getString("email", "N") + "\"" +
                            ",\"fromAddress\":\"" + pref.getString("wallet", "N") + "\"" +
                            ",\"toAddress\":" + JSONObject.quote(textAddress.getText().toString()) +
                            ",\"amount\":" + JSONObject.quote(textAmount.getText().toString().trim()) +
                            ",\"logintoken\":\"" + pref.getString("logintoken", "N") + "\"" +
                            ",\"pass\":" + JSONObject.quote(passwordDialog.password.getText().toString().trim()) +
                            "}";

                    // The reply comes back to callback with gubun "sendcoin" and is mapped to a
                    // result dialog there.
                    sendData(data, url + php, "POST"); //서버로 보냄

                }
            }
        };

        userinfo(); // 액세스 토큰 만료 확인 및 최대 송금 가능 코인 계산


    }

    // 내가만든 다이얼로그 띄우기용
    void dialog(String title) {
        // Starts a thread only to post back to the UI thread, so the method can be called from the
        // OkHttp callback thread, and the dialog is created, stored in mDialog and shown on the UI
        // thread.
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, title);
            mDialog.show();

        })).start();
    }

    /**
     * Like the overload above, but the listener is passed to MainDialog, and the session-failure
     * cases use it to send the user to login.
     */
    void dialog(String title, View.OnClickListener mylistener) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, title, mylistener);
            mDialog.show();

        })).start();
    }

    /**
     * The checks run in order: the trimmed address must have at least 10 characters, the amount
     * must be non-empty, both the balance and the amount must parse, and the amount must not
     * exceed the balance. Each failure shows a dialog and returns false. For example, with a
     * balance shown as "1,234.5", an amount of "1234.6" gives the coin error, while "1234.5"
     * passes because equality is allowed.
     */
    private boolean isValid() {

        if (textAddress.getText().toString().trim().length() < 10) {
            //받는 사람 이메일 혹은 주소로 넣어야 하므로 총 길이 10 미만인 경우 입력 거부
            dialog(getString(R.string.text_send_empty));
            return false;
        } else if (textAmount.getText().toString().trim().isEmpty() == true) {
            dialog(getString(R.string.text_send_empty));
            return false;
        } else {
            // 잔고보다 송금액이 많으면 거부
            float myCoin, sendCoin;
            try {
                // The balance is read back with the locale's format it is shown in.
                myCoin = new DecimalFormat("#,###.##").parse(textBalance.getText().toString().trim()).floatValue();
                // Float.parseFloat takes no grouping commas, so an amount typed as "1,000" throws
                // NumberFormatException and is refused below.
                sendCoin = Float.parseFloat(textAmount.getText().toString().trim());
            } catch (ParseException | NumberFormatException e) {
                // A balance not loaded yet, or an amount that is no plain number, is refused.
                dialog(getString(R.string.text_send_empty));
                return false;
            }
            if (myCoin < sendCoin) {
                dialog(getString(R.string.text_send_coinerr));
                return false;
            } else {
                return true;
            }
        }


    }

    /**
     * Clears any password left from an earlier attempt each time the dialog opens, and re-binds
     * the shared confirm listener.
     */
    void Send() {
        passwordDialog.show();
        passwordDialog.password.setText("");
        passwordDialog.btnConfirm.setOnClickListener(passwordListener);

    }

    // 사용자 정보(잔고) 요청
    void userinfo() {
        // The "coin":"Y" field asks for the balance, which the callback reads from the "coin" key
        // of a "userinfo" reply.
        String url = DataLink.baseurl;
        String php = DataLink.userinfophp;

        //http post 형식으로 서버에 전송할 데이터 만듬
        final String data = "{\"gubun\":\"userinfo\"" +
                ", \"email\":\"" + pref.getString("email", "N") + "\"" +
                ", \"logintoken\":\"" + pref.getString("logintoken", "N") + "\"" +
                ", \"coin\":\"Y\"" +
                "}";

        sendData(data, url + php, "POST");


    }

    // 메세지 출력용
    void toast(final String val) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, val, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts to the same endpoint as userinfo, and the screen only moves to login when a reply with
     * gubun "logout" arrives.
     */
    void logout() {
        String url = DataLink.baseurl;
        String php = DataLink.userinfophp;

        //http post 형식으로 서버에 전송할 데이터 만듬
        final String data = "{\"gubun\":\"logout\"" +
                ",\"email\":\"" + pref.getString("email", "N") + "\"" +
                ",\"logintoken\":\"" + pref.getString("logintoken", "N") + "\"" +
                "}";

        sendData(data, url + php, "POST");


    }

    // 서버로 메시지 보내기
    private void sendData(final String data, final String url, final String post) {
        // Shows the spinner on the UI thread, then runs the request on a new thread. Any value of
        // post other than "POST" makes a GET call with the url alone, ignoring data, and every
        // caller here passes "POST".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.show();
            }
        });

        new Thread() {
            public void run() {
                if (post.equals("POST")) {
                    httpConn.requestWebServer(data, url, callback);
                } else // GET
                {
                    httpConn.requestWebGetServer(url, callback);
                }
            }
        }.start();
    }

    /**
     * One callback serves all three request kinds, so replies are told apart only by their "gubun"
     * field, not by which request was sent.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // On a network failure the spinner is closed and a generic error dialog is shown, with
            // no retry.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            dialog(getString(R.string.text_error));
                        }
                    });
                }
            }).start();
            Log.d("b", "콜백오류" + ":" + e.getMessage());

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once into result on the callback thread, and everything below works
            // from that string.
            final String result = response.body().string(); // 서버로 부터 응답된 Return Text 값
            Log.d("body", "서버에서 응답한 Body:" + result);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }
            }).start();

            // 정상적으로 서버가 응답하면 수행
            try {
                // If the reply is not JSON or has no "gubun", the JSONException below shows the
                // error dialog. The progress dialog is still dismissed above.
                JSONObject json = new JSONObject(result);
                String gubun = json.getString("gubun");
                // A gubun value that matches no case shows nothing, and only the spinner dismissal
                // above takes effect.
                switch (gubun) {
                    case "error_session":
                        // An expired session shows a dialog whose button closes it through mDialog
                        // and replaces this screen with login.
                        View.OnClickListener listener_es = view -> {
                            mDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                        };
                        dialog(getString(R.string.text_session_fail), listener_es);
                        break;
                    case "sendcoin":
                        String result1 = json.getString("result");
                        switch (result1) {
                            case "PASSWORD_INCORRECT":
                                dialog(getString(R.string.text_password_invalid));
                                break;
                            case "SUCCESS":
                                dialog(getString(R.string.text_send_susccess_alert));
                                break;
                            case "FAIL":
                                dialog(getString(R.string.text_send_fail_alert));
                                break;
                            case "SEND_DISABLED":
                                dialog(getString(R.string.text_send_disabled_alert));
                                break;
                            case "SEND_ERROR":
                                dialog(getString(R.string.text_send_balance));
                                break;
                            case "LIMIT_COIN":
                                dialog(getString(R.string.text_send_limitcoin));
                                break;
                            case "LIMIT_CNT":
                                dialog(getString(R.string.text_send_limitcnt));
                                break;
                            // Unknown result codes get the same message as "FAIL".
                            default:
                                dialog(getString(R.string.text_send_fail_alert));
                                break;
                        }
                        break;
                    // A logout reply goes straight to login, with no dialog.
                    case "logout":
                        in = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(in);
                        finish();
                        break;
                    case "userinfo":
                        // Parsing runs on the UI thread because it sets textBalance. JSON errors
                        // in here are caught by the inner catch, since the outer try has already
                        // returned by then.
                        new Thread(() -> runOnUiThread(() -> {
                            try {
                                String coin = json.getString("coin");
                                // "error_network" in the coin field is handled like a session
                                // failure and leads to login.
                                if (coin.equals("error_network")) {
                                    View.OnClickListener listener_ne = view -> {
                                        mDialog.dismiss();
                                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                        finish();
                                    };
                                    dialog(getString(R.string.text_session_fail), listener_ne);
                                } else {
//                        잔고 금액에 따른 스트링 변환할 포멧 설정
                                    float balance_before = Float.parseFloat(coin);
                                    // The US-locale formatter without grouping always yields a
                                    // plain '.'-decimal string that Float.parseFloat can read. For
                                    // example, coin "1500.256" becomes 1500.256f, nf gives
                                    // "1500.256", and df then rounds to two decimals with
                                    // grouping, giving "1,500.26".
                                    NumberFormat nf = NumberFormat.getInstance(Locale.US);
                                    nf.setGroupingUsed(false);
                                    DecimalFormat df = new DecimalFormat("#,###.##");
                                    String balance_after = nf.format(balance_before);
                                    String coinformat = df.format(Float.parseFloat(balance_after));
                                    //사용가능한코인은 send최대가능한 금액
                                    textBalance.setText(coinformat);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog(getString(R.string.text_error));
                            }
                        })).start();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

    // 액션바 좌측 상단 메뉴
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home action only finishes this screen, unlike onBackPressed, which also starts the
        // dashboard.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    //QR 코드 스캔
    private void qrCameraStart() {
        // A granted permission starts the scan, and a denial does nothing.
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // QR 스캔 시작
                integrator.initiateScan();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }

        };

        // Requests the camera permission with a rationale message, and the listener above runs
        // once the outcome is known.
        TedPermission.with(mContext)
                .setRationaleMessage("QR CODE 를 스캔 하기 위해선 다음 권한이 필요 합니다.")
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the scanner's request code is handled, and a successful scan replaces whatever was
        // typed in the address field.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // 결과 값 추출
                String contents = data.getStringExtra("SCAN_RESULT");
                Log.d(TAG, "OK");
                Log.d(TAG, "RESULT CONTENT : " + contents);
                Log.d(TAG, "-----------");

                textAddress.setText(contents);

            } else {
                Log.d(TAG, "NOT OK");
            }
        } else {
            Log.d(TAG, "NOT RESULT CODE");
        }

    }

    /**
     * Closes the drawer for any item without looking at which one was chosen.
     */
    public boolean onNavigationItemSelected(MenuItem item) {

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each navigation button starts its screen and finishes this one. The send button restarts
     * this same screen, so onCreate reloads the balance. Logout only posts the request, and
     * navigation waits for the reply.
     */
    public void sideMenuClick(View v) {

        switch (v.getId()) {
            case R.id.side_btn_dash:
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
                break;
            case R.id.side_btn_sendpay:
                startActivity(new Intent(getApplicationContext(), SendActivity.class));
                finish();
                break;
            case R.id.side_btn_getpay:
                startActivity(new Intent(getApplicationContext(), ReceiveActivity.class));
                finish();
                break;
            case R.id.side_btn_withdraw:
                startActivity(new Intent(getApplicationContext(), WithdrawActivity.class));
                finish();
                break;
            case R.id.side_btn_his:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                finish();
                break;
            case R.id.side_btn_logout:
                logout();
                break;

        }

    }
}

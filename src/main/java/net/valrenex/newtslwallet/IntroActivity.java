/*
 * Splash screen that checks for a network, asks the server for the current app version and session
 * state, then routes to the dashboard, the login screen or an update prompt. onCreate waits 1000
 * ms and checks isOnline; if online it waits another 500 ms and sends the "ver" request through
 * sendData. The callback parses getVersionInfo's installed versionName and the server's "ver" as
 * floats and compares them. With no network it shows a toast and finishes without contacting the
 * server.
 */
package net.valrenex.newtslwallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends LocalizationActivity {
    SweetAlertDialog pDialog;
    Context mContext;
    SharedPreferences pref;
    MainDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_intro);

        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        // The "setting" preferences hold the email and login token that the version request sends,
        // so the server can report whether the session is still valid.
        pref = getSharedPreferences("setting", MODE_PRIVATE);

        // Created on the main thread in onCreate, so both delayed runnables run on the UI thread.
        // The request goes out about 1.5 seconds after launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //   인터넷 연결체크
                if (isOnline()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A missing email or token is sent as "N".
                            String json = "{\"gubun\":\"ver\",\"os\":\"ANDROID\",\"email\":\"" + pref.getString("email", "N") + "\",\"logintoken\":\"" + pref.getString("logintoken", "N") + "\"}";
                            sendData(json, DataLink.baseurl + DataLink.verphp, "POST");
                        }
                    }, 500);
                } else {
                    // Without a connection the app shows the message and closes; there is no
                    // retry.
                    toast(getString(R.string.text_internet_fail));
                    finish();
                }
            }
        }, 1000);
    }

    void toast(final String val) {
        // The worker thread only posts the toast back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IntroActivity.this, val, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    void dialog(String msg) {
        // mDialog keeps the shown dialog so the update listener can dismiss it.
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, msg);
            mDialog.show();
        })).start();
    }

    void dialog(String msg, View.OnClickListener listener) {
        new Thread(() -> runOnUiThread(() -> {
            mDialog = new MainDialog(mContext, msg, listener);
            mDialog.show();
        })).start();
    }

    /**
     * Same dispatch as the history screen: "POST" sends the JSON body, and anything else sends a
     * GET to the URL.
     */
    private void sendData(final String json, final String url, final String post) {
        runOnUiThread(() -> {
            pDialog.show();
        });
        new Thread() {
            public void run() {
                if (post.equals("POST")) {
                    httpConn.requestWebServer(json, url, callback);

                } else {
                    httpConn.requestWebGetServer(url, callback);

                }
            }
        }.start();
    }

    /**
     * The intent used to leave the splash; it is set just before each navigation in the callback.
     */
    Intent in;
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);
    private final okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // On failure the error dialog shows and the splash stays open with no navigation.
            Log.d("b", "콜백오류:" + e.getMessage());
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
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            final String body = response.body().string();
            Log.d("body", "서버에서 응답한 Body:" + body);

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
            try {
                JSONObject jObject = new JSONObject(body);
                final String gubun = jObject.getString("gubun");
                switch (gubun) {
                    case "ver":
                        // Both versions are compared as single decimal numbers. For example,
                        // installed "1.5" against server "1.4" gives 1.5 >= 1.4 and continues,
                        // while server "1.6" shows the update prompt.
                        float ver_now = Float.parseFloat(getVersionInfo(IntroActivity.this));
                        float ver_new = Float.parseFloat(jObject.getString("ver"));
                        Log.d(ver_now + "    ", "" + ver_new);
                        if (ver_now >= ver_new) {
                            pref = getSharedPreferences("setting", MODE_PRIVATE);
                            // Only a "session" of exactly "y" goes to the dashboard; any other
                            // value goes to login.
                            if (jObject.getString("session").equals("y")) {
                                in = new Intent(getApplicationContext(), DashboardActivity.class);
                                startActivity(in);
                                finish();
                            } else {
                                in = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(in);
                                finish();
                            }
                        } else {
                            // When the server's version is higher, the user cannot continue: the
                            // listener opens this package's store page and closes the splash.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            View.OnClickListener listener = v -> {
                                                mDialog.dismiss();
                                                String appPackageName = getPackageName();
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                finish();
                                            };
                                            dialog(getString(R.string.text_splash_update), listener);
                                        }
                                    });
                                }
                            }).start();
                        }
                        break;
                    // Any reply whose "gubun" is not "ver" goes straight to the login screen.
                    default:
                        in = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(in);
                        finish();
                }
            } catch (
                    JSONException e) {
                // A malformed reply or missing key shows the error dialog. Nothing navigates and the
                // splash stays shown.
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

    /**
     * Returns the installed versionName, or null if the package lookup fails.
     */
    public String getVersionInfo(Context context) {
        String version = null;
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * No active network gives null and returns false; a network that is still connecting already
     * counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }
}

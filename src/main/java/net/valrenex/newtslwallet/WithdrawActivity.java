/*
 * Account withdrawal screen. It locks to portrait and loads the withdrawal terms page from the
 * server into a WebView. On confirm it posts a "withdraw" request carrying the email and login
 * token saved in the "setting" preferences. One OkHttp callback handles replies by their "gubun":
 * a withdraw "ok" and "error_session" each show a dialog whose button opens the login screen,
 * while "logout" goes straight to login. Both the system back key and the back button return to
 * DashboardActivity.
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import java.io.IOException;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends LocalizationActivity {

    Context mContext;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    SweetAlertDialog pDialog;

    TextView btn_back, btn_confirm;





    @Override
    public void onBackPressed() {

        // Back returns to the dashboard and finishes, rather than going to whatever screen was
        // below.
        startActivity(new Intent(getApplicationContext(),DashboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_withdraw);

        mContext=this;

        // Progress dialog shown by sendData and closed on failure and on every response; the user
        // cannot cancel it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);

        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();


        btn_back=findViewById(R.id.with_btn_back);
        btn_confirm=findViewById(R.id.with_btn_withdraw);

        WebView wv=findViewById(R.id.with_wv_terms);

        WebSettings settings = wv.getSettings();
        // JavaScript is enabled so script on the terms page runs; the WebChromeClient handles
        // browser UI events such as alerts for the page.
        settings.setJavaScriptEnabled(true);
        wv.setWebChromeClient(new WebChromeClient());

        String Url=DataLink.baseurl+DataLink.terms_withdraw;
        wv.loadUrl(Url);

        btn_back.setOnClickListener(view->{
            startActivity(new Intent(getApplicationContext(),DashboardActivity.class));
            finish();
        });

        btn_confirm.setOnClickListener(view->{


            String baseurl = DataLink.baseurl;
            String userinfophp = DataLink.userinfophp;

            // The "N" default goes out as the email or token when none is stored, and the server's
            // reply decides what follows.
            String jsonText = "{\"gubun\":\"withdraw\""
                    + ","
                    + "\"email\":\"" + pref.getString("email","N") + "\""
                    + ","
                    + "\"logintoken\":\"" + pref.getString("logintoken","N") + "\""
                    + "}";

            sendData(jsonText, baseurl + userinfophp, "POST");



        });
    }



    /**
     * Sends a logout request through the same callback, whose "logout" reply opens the login
     * screen.
     */
    void logout(){
        String baseurl = DataLink.baseurl;
        String userinfophp = DataLink.userinfophp;

        String jsonText = "{\"gubun\":\"logout\",\"email\":\""+ pref.getString("email","N") +"\","
                +"\"logintoken\":\""+ pref.getString("logintoken","N") +"\"}";
        sendData(jsonText, baseurl + userinfophp, "POST");

    }



    MainDialog mDialog;

    void dialog(final String msg){
        new Thread(()->{
            runOnUiThread(()->{
                mDialog = new MainDialog(mContext, msg);
                mDialog.show();
            });
        }).start();
    }
    void dialog(final String msg,View.OnClickListener okclick){
        new Thread(()->{
            runOnUiThread(()->{
                mDialog = new MainDialog(mContext, msg,okclick);
                mDialog.show();
            });
        }).start();
    }

    /**
     * Shows progress on the UI thread, then sends on a new thread; only "POST" sends a body, and
     * any other method issues a GET.
     */
    private void sendData(final String jsonText, final String route, final String method) {
        runOnUiThread(()->{
            pDialog.show();
        });
        new Thread() {
            public void run() {
                if (method.equals("POST")) {
                    httpConn.requestWebServer(jsonText, route, callback);
                    Log.d("json", route);
                } else {            //GET
                    httpConn.requestWebGetServer(route, callback);
                    Log.d("json", route);
                }
            }
        }.start();
    }

    Okhttpcall httpConn = Okhttpcall.getInstance(this);

    /**
     * Runs on OkHttp's thread, so dialogs are opened through dialog(), which posts to the UI
     * thread. Their click handlers dismiss the dialog through mDialog, the one dialog() last
     * stored.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            //콜백오류(서버통신오류)
            new Thread(()->{runOnUiThread(()->{
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            });}).start();
            Log.d("b", "콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            //웹서버로 부터 응답이 왔을 경우
            final String body=response.body().string();

            Log.d("b", "서버에서 응답한 Body:" + body);


            // Progress is dismissed first, so it closes even when the reply cannot be parsed or
            // has an unhandled gubun.
            new Thread(()->{runOnUiThread(()->{
                pDialog.dismiss();
            });}).start();



            try {
                final JSONObject root = new JSONObject(body);
                switch (root.getString("gubun")) {
                    case "withdraw":
                        // Only "ok" is handled; any other withdraw result leaves the user here
                        // with just the progress dialog closed.
                        switch (root.getString("result")){
                            case "ok":
                                View.OnClickListener ok= v -> {
                                    mDialog.dismiss();
                                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                                    finish();
                                };
                                dialog(getString(R.string.text_withdraw_confirm),ok);
                                break;
                        }
                        break;
                    case "logout":
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                        break;
                    // A session error also sends the user back to login, but only after they tap
                    // the dialog's button.
                    case "error_session":
                        View.OnClickListener okclick= v -> {
                            mDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                            finish();
                        };
                        dialog(getString(R.string.text_session_fail),okclick);
                        break;
                }
            } catch (JSONException e) {
                // Reached when the body is not JSON or lacks "gubun", or a withdraw reply lacks
                // "result"; the user sees the generic error dialog.
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }

        }
    };



}

/*
 * Runs the wallet home screen. On creation it posts a "userinfo" request with the stored email and
 * logintoken. The shared callback then shows the coin balance, saves wallet, name and phone to the
 * "setting" preferences and moves the Firebase topic subscription to the current wallet. The
 * buttons and side-menu entries start another screen and finish this one, while logout posts a
 * request whose reply opens the login screen. sendData shows a non-cancelable progress dialog
 * before the request goes out on a background thread, and the callback dismisses it. Toasts and
 * dialogs reach the UI thread through small helpers.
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends LocalizationActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Exit needs two presses within two seconds. For example, a press at time t records t and
     * shows the hint, a press at t+1500 finishes the activity, and a press at t+2500 records a new
     * time and shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if(System.currentTimeMillis() > backKeyClickTime + 2000) {
            backKeyClickTime = System.currentTimeMillis();
            toast(getString(R.string.text_back_exit));

            return;
        }

        if(System.currentTimeMillis() <= backKeyClickTime + 2000) {
            finish();

        }

    }


    /**
     * Starts at 0, so the first press always takes the hint branch, because the current time is
     * far past 0 + 2000.
     */
    private long backKeyClickTime = 0;

    DrawerLayout drawer;
    Intent in;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    FrameLayout btn_menu;
    TextView btn_history,btn_sendpay,btn_getpay,btn_mypage,tv_coin;
    SweetAlertDialog pDialog;
    Context mContext;
    MainDialog mDialog;
    /**
     * Every request from this screen goes through this instance with the callback field below.
     */
    Okhttpcall httpConn = Okhttpcall.getInstance(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dashboard);
        drawer =  findViewById(R.id.dashboardactivity);
        mContext = this;
        // The user cannot cancel this dialog, so it stays up until the callback dismisses it on a
        // reply or a failure.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);

        // "setting" is the same file the response handler reopens, so both see the same
        // values.
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        btn_menu = findViewById(R.id.dash_btn_menu);
        btn_history = findViewById(R.id.dash_btn_his);
        btn_sendpay = findViewById(R.id.dash_btn_sendpay);
        btn_getpay = findViewById(R.id.dash_btn_getpay);
        btn_mypage=findViewById(R.id.dash_btn_mypage);
        tv_coin = findViewById(R.id.dash_tv_coin);
                // Each of these buttons opens its screen and calls finish(), which takes the
                // dashboard off the back stack.
                btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                finish();
            }
        });
        btn_getpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ReceiveActivity.class));
                finish();
            }
        });
        btn_mypage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                finish();
            }
        });
        btn_sendpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SendActivity.class));
                finish();
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the left drawer, so the same button opens and closes it.
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        // Starts the balance load; the screen shows no balance until the callback handles the
        // "userinfo" reply.
        userinfo();
    }




    /**
     * If email or logintoken is missing from preferences, "N" is sent in its place. The reply
     * comes back tagged with gubun "userinfo".
     */
    void userinfo(){
        String baseurl= DataLink.baseurl;
        String userinfophp= DataLink.userinfophp;
        String data ="{\"gubun\":\"userinfo\",\"user\":\"Y\",\"coin\":\"Y\",\"email\":\"" + pref.getString("email", "N") + "\",\"logintoken\":\""+ pref.getString("logintoken", "N")+ "\"}";
        sendData(data, baseurl + userinfophp, "POST");
    }
    /**
     * Posts to the same endpoint as userinfo; the callback's "logout" case handles the reply.
     */
    void logout(){
        String baseurl= DataLink.baseurl;
        String userinfophp= DataLink.userinfophp;
        String data ="{\"gubun\":\"logout\",\"email\":\"" + pref.getString("email", "N") + "\",\"logintoken\":\""+ pref.getString("logintoken", "N")+ "\"}";
        sendData(data, baseurl + userinfophp, "POST");
    }
    /**
     * Any method other than "POST" sends a GET to url alone and ignores data.
     */
    private void sendData( final String data, final String url, final String method){
        // Shown on the UI thread, where the dialog must be shown, before the reply can dismiss it.
        runOnUiThread(()-> pDialog.show());
        new Thread(){
            public void run(){

                if (method.equals("POST")){

                    httpConn.requestWebServer (data , url, callback);
                    // the request body carries the login token, so only the url is logged
                    Log.d("json",url);
                }else {
                    httpConn.requestWebGetServer(url, callback);
                    Log.d("json",url);
                }
            } //run()
        }.start();
    }

    /**
     * Both requests share this callback. The reply's gubun field picks the handler, and UI work is
     * wrapped in runOnUiThread.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // Dismisses the progress dialog and shows the generic error dialog on the UI thread.
            new Thread(()->runOnUiThread(()
                    ->
            {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            String err = e.getMessage();
            Log.d("b","콜백오류:"+err);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once into a string; every branch below works from this copy.
            String body = response.body().string();
            Log.d("body","서버에서 응답한 Body:"+body);
            new Thread(()->runOnUiThread(()
                    ->
            {
                pDialog.dismiss();
            })).start();
            // A malformed body or a missing field shows the error dialog. An unknown gubun value
            // falls through silently.
            try {
                JSONObject json = new JSONObject(body);

                // An unknown gubun matches no case, so nothing happens beyond the dialog dismissal
                // above.
                switch (json.getString("gubun")){
                    case "userinfo":
                        // Any result other than "ok" counts as a failed session and leads to the
                        // login prompt.
                        switch (json.getString("result")){
                            case "ok":
                                new Thread(new Runnable() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {
                                                    // Parses the balance as a float and prints it in US
                                                    // form without grouping. It then parses that text
                                                    // again and formats it with grouping and at most two
                                                    // decimals. For example, "12345.678" prints as
                                                    // "12345.678" and then as "12,345.68" in a locale
                                                    // that groups with commas. " STC" goes on its own
                                                    // line.
                                                    float coin=Float.parseFloat(json.getString("coin"));
                                                    NumberFormat f = NumberFormat.getInstance(Locale.US);
                                                    f.setGroupingUsed(false);
                                                    DecimalFormat df = new DecimalFormat("#,###.##");
                                                    tv_coin.setText(df.format(Float.parseFloat(f.format(coin)))+"\nSTC");
                                                    // apply() updates the in-memory preferences at once,
                                                    // so the wallet read below already sees this value.
                                                    edit.putString("wallet",json.getString("wallet"));
                                                    edit.putString("name",json.getString("name"));
                                                    edit.putString("phone",json.getString("phone"));
                                                    edit.apply();
                                                    // Reopens the same "setting" file, which already
                                                    // holds the wallet saved just above.
                                                    SharedPreferences pref_setting = getSharedPreferences("setting", MODE_PRIVATE);
                                                    String topic = pref_setting.getString("topic","");
                                                    // "topic" records the last wallet subscribed to.
                                                    // When the wallet changes, the old topic is dropped
                                                    // (there is none on the first run), the new wallet
                                                    // is subscribed, and its value is recorded.
                                                    if (!topic.equals(pref_setting.getString("wallet",""))){
                                                        if (topic.equals("")){
                                                        }else{
                                                            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                                        }
                                                        FirebaseMessaging.getInstance().subscribeToTopic(pref_setting.getString("wallet",""));
                                                        SharedPreferences.Editor sett = pref_setting.edit();
                                                        sett.putString("topic",pref_setting.getString("wallet",""));
                                                        sett.apply();
                                                    }

                                                } catch (JSONException e) {
                                                    // A missing coin, wallet, name or phone field ends
                                                    // up here and shows the error dialog.
                                                    e.printStackTrace();
                                                    dialog(getString(R.string.text_error));
                                                }

                                            }
                                        });
                                    }  //run()
                                }).start();
                                break;

                            default:
                                View.OnClickListener sessionListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialog.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                };

                                dialog(getString(R.string.text_session_fail), sessionListener);
                                break;
                        }
                        break;

                    // Opens the login screen whatever the reply's result field says.
                    case "logout":
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                        break;
                    // An expired session shows a dialog whose button opens the login screen and
                    // closes this one.
                    case "error_session":
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        };

                        dialog(getString(R.string.text_session_fail), listener);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };
    /**
     * Posts through runOnUiThread, so the callback's worker threads can call it.
     */
    void toast(String val){
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, val, Toast.LENGTH_SHORT).show();
                    }
                });
            }  //run()
        }).start();
    }

    /**
     * Each call replaces mDialog, so the session listeners dismiss whichever dialog was shown
     * last.
     */
    void dialog(String val){
        new Thread(()->runOnUiThread(()
                ->
        {
            mDialog = new MainDialog(mContext,val);
            mDialog.show();
        })).start();
    }

    void dialog(String val,View.OnClickListener listener){
        new Thread(()->runOnUiThread(()
                ->
        {
            mDialog = new MainDialog(mContext,val, listener);
            mDialog.show();
        })).start();
    }
    /**
     * Menu items don't navigate here; the drawer closes and true marks the selection as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Each entry starts its screen and finishes this one. The dashboard entry restarts this
     * activity, which loads the user info again.
     */
    public void sideMenuClick(View v) {
        switch(v.getId()){
            case R.id.side_btn_dash:
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
                break;
            case R.id.side_btn_his:
                startActivity(new Intent(getApplicationContext(), HistoryActivity.class));
                finish();
                break;
            case R.id.side_btn_withdraw:
                startActivity(new Intent(getApplicationContext(), WithdrawActivity.class));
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
            case R.id.side_btn_logout:
                // The server's "logout" reply opens the login screen.
                logout();
                break;
        }
    }
}

/*
 * Shows the signed-in user's transaction history one page at a time, with a side drawer for moving
 * to other screens. onCreate wires the buttons and loads page 0 through hislist. hislist and
 * logout each build a JSON request and pass it to sendData, which shows the progress dialog and
 * starts the request on a new thread. The one shared callback dismisses that dialog and acts on
 * the reply's "gubun" value. The fields page and maxpage link the paging buttons to the callback:
 * each history reply sets maxpage, and the buttons check page against it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;

import net.valrenex.newtslwallet.adapter.data.History;
import net.valrenex.newtslwallet.dialog.HistoryDialog;
import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends LocalizationActivity implements NavigationView.OnNavigationItemSelectedListener{
    SweetAlertDialog pDialog;
    Context mContext;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    MainDialog mDialog;

    DrawerLayout drawer;
    TextView btn_back;
    FrameLayout  btn_menu;
    FrameLayout btn_pagem;
    FrameLayout btn_pagep;

    Okhttpcall httpConn = Okhttpcall.getInstance(this);

    /**
     * page is the zero-based page asked for, and count is the number of rows asked for per page;
     * both are sent as quoted strings.
     */
    int page = 0;
    int count = 10;

    /**
     * The last valid zero-based page. It stays 0 until the first history reply sets it, so until
     * then the next-page button only shows its message.
     */
    int maxpage = 0;
    LinearLayout scr_list;
    TextView tv_page;

    /**
     * Back does not pop the stack; it opens the dashboard and finishes this screen, exactly like
     * the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_history);

        drawer = findViewById(R.id.historyactivity);
        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);

        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        drawer =  findViewById(R.id.historyactivity);

        btn_back = findViewById(R.id.his_btn_back);
        btn_menu = findViewById(R.id.his_btn_menu);
        btn_pagem = findViewById(R.id.his_btn_pagem);
        btn_pagep = findViewById(R.id.his_btn_pagep);

        scr_list = findViewById(R.id.his_scr_list);
        tv_page = findViewById(R.id.his_tv_page);

        btn_back.setOnClickListener(view -> {
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
            finish();
        });
        btn_menu.setOnClickListener(view -> {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT);
            } else {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
        btn_pagem.setOnClickListener(view -> {
            // Page 0 is the lower bound: pressing previous there shows a message and sends no
            // request.
            if (page <= 0) {
                dialog(getString(R.string.text_his_pagem));
            } else {
                page = page - 1;
                hislist();
            }
        });
        btn_pagep.setOnClickListener(view -> {
            // maxpage is inclusive. For example, with maxpage 2 the pages 0, 1 and 2 can be
            // loaded, shown as 1 / 3 to 3 / 3, and pressing next on page 2 only shows the message.
            if (page >= maxpage) {
                dialog(getString(R.string.text_his_pagep));
            } else {
                page = page + 1;
                hislist();
            }
        });
        // The first load always asks for page 0 of count rows.
        hislist();

    }

    void hislist() {
        String url = DataLink.baseurl;
        String sub = DataLink.coinphp;
        // A stored email or login token that is missing is sent as "N".
        String json = "{\"gubun\":\"history_page\",\"page\":\"" + page + "\",\"count\":\"" + count + "\",\"email\":\"" + pref.getString("email", "N") + "\",\"logintoken\":\"" + pref.getString("logintoken", "N") + "\"}";
        Log.d("json", json);
        sendData(json, url + sub, "POST");
    }

    void logout() {
        String url = DataLink.baseurl;
        String sub = DataLink.userinfophp;
        // Only the server's "logout" reply, handled in the callback, leaves this screen.
        String json = "{\"gubun\":\"logout\",\"email\":\"" + pref.getString("email", "N") + "\",\"logintoken\":\"" + pref.getString("logintoken", "N") + "\"}";
        sendData(json, url + sub, "POST");
    }

    void dialog(String msg) {
        // The new thread only posts to the UI thread. mDialog keeps the shown dialog so that a
        // click listener can dismiss it later.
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
     * Only the exact string "POST" sends the JSON body; any other value makes a GET to the URL
     * alone, and json is then only logged. Both callers here pass "POST".
     */
    private void sendData(final String json, final String url, final String post) {
        runOnUiThread(() -> {
            pDialog.show();
        });
        new Thread() {
            public void run() {
                if (post.equals("POST")) {
                    httpConn.requestWebServer(json, url, callback);
                    Log.d("json", json);
                } else {
                    httpConn.requestWebGetServer(url, callback);
                    Log.d("json", url);
                }
            }
        }.start();
    }

    /**
     * The history and logout requests share this callback, so each reply is told apart only by its
     * "gubun" field.
     */
    private final okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // On a network failure the progress dialog closes and the generic error message shows;
            // the current list and page stay as they were.
            new Thread(() -> runOnUiThread(() -> {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            Log.d("b", "콜백오류:" + e.getMessage());

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once, up front, and that string is reused for the log and the
            // parse.
            final String body = response.body().string();
            Log.d("b", "서버에서 응답한 Body:" + body);
            new Thread(() -> runOnUiThread(() -> {
                pDialog.dismiss();
            })).start();
            try {
                JSONObject jObject = new JSONObject(body);
                final String gubun = jObject.getString("gubun");
                switch (gubun) {
                    case "history_page":
                        maxpage = Integer.parseInt(jObject.getString("maxpage"));
                        // This is posted before any row, so the old rows are cleared before new
                        // ones arrive. For example, page 1 with maxpage 4 shows "2 / 5".
                        runOnUiThread(() -> {
                            scr_list.removeAllViews();
                            tv_page.setText((page + 1) + " / " + (maxpage + 1));
                        });
                        // A "cnt" of "0" leaves the list empty and never reads the "history"
                        // array.
                        if (!jObject.getString("cnt").equals("0")) {
                            JSONArray jArray = jObject.getJSONArray("history");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject dataJson = jArray.getJSONObject(i);
                                // Each row view is inflated without a parent here and attached
                                // only later, inside the UI-thread post below.
                                View view = getLayoutInflater().inflate(R.layout.item_his_detlist, null);
                                TextView tv_date = view.findViewById(R.id.item_his_tv_date);
                                TextView tv_coin = view.findViewById(R.id.item_his_tv_coin);
                                TextView tv_send = view.findViewById(R.id.item_his_tv_send);
                                TextView tv_txid = view.findViewById(R.id.item_his_tv_txid);

                                final String send;
                                // Only the category "send" is shown as a payment sent; any other
                                // category is shown as a payment received.
                                if (dataJson.getString("category").equals("send")) {
                                    send = getString(R.string.text_sendpay);
                                } else {
                                    send = getString(R.string.text_getpay);
                                }

                                final String coin = dataJson.getString("tran_amount");
                                final String txid = dataJson.getString("tran_txid");
                                final String date = dataJson.getString("tran_date");
                                final String idx = dataJson.getString("idx");
                                // The History object also carries the fee and "tran_txout", which
                                // the row does not show, so tapping a row opens HistoryDialog with
                                // the full record.
                                final History history = new History(date, coin, dataJson.getString("category"), txid,
                                        dataJson.getString("tran_fee"), dataJson.getString("tran_txout"));

                                view.setOnClickListener(v -> new HistoryDialog(mContext, history).show());

                                // One post per row, in array order, so rows appear in the order
                                // the server sent them.
                                runOnUiThread(() -> {
                                    tv_date.setText(getString(R.string.text_his_date) + " " + date);
                                    tv_coin.setText(getString(R.string.text_his_coin) + " " + coin);
                                    tv_send.setText(getString(R.string.text_his_send) + " " + send);
                                    tv_txid.setText(getString(R.string.text_his_txid) + " " + txid);
                                    scr_list.addView(view);
                                });
                            }
                        }
                        break;
                    case "logout":
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                        break;
                    case "error_session":
                        // The listener dismisses the mDialog that dialog(msg, listener) stores,
                        // then opens login. The session-failure message is thus confirmed before
                        // this screen is left.
                        View.OnClickListener listener = v -> {
                            mDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                            finish();
                        };
                        dialog(getString(R.string.text_session_fail), listener);
                        break;
                }
            } catch (JSONException e) {
                // A malformed reply or missing key shows the error dialog.
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

    /**
     * Picking a navigation item only closes the drawer; the real navigation happens in
     * sideMenuClick.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Every destination finishes this screen, so choosing history again reopens it at page 0.
     * Logout sends the request, and the server's "logout" reply opens the login screen.
     */
    public void sideMenuClick(View view) {
        switch (view.getId()) {
            case R.id.side_btn_dash:
                startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
                finish();
                break;
            case R.id.side_btn_getpay:
                startActivity(new Intent(getApplicationContext(), ReceiveActivity.class));
                finish();
                break;
            case R.id.side_btn_sendpay:
                startActivity(new Intent(getApplicationContext(), SendActivity.class));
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
            // Unlike the other entries, this does not finish now; the screen stays until the
            // logout reply arrives.
            case R.id.side_btn_logout:
                logout();
                break;
        }
    }
}

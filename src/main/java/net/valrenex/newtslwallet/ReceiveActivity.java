/*
 * Shows the wallet address stored under "wallet" in the "setting" preferences, both as text and as
 * a QR code, and lets the user copy it to the clipboard. The address goes from preferences through
 * generateQRCode and toBitmap into the image view, and the same string fills textAddress. A left
 * navigation drawer and sideMenuClick move to the other wallet screens. Logout builds a JSON
 * request that sendData posts on a background thread while a progress dialog is up. The shared
 * callback then dismisses the dialog and acts on the server's "gubun" field.
 */
package net.valrenex.newtslwallet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveActivity extends LocalizationActivity implements NavigationView.OnNavigationItemSelectedListener{
    Context mContext;
    MainDialog mDialog;
    TextView btn_back, btn_copy;
    FrameLayout btn_menu;
    TextView textAddress;
    ImageView imageQRView;
    DrawerLayout drawer;
    /**
     * The client is fetched when the activity is constructed, before onCreate. Every request from
     * this screen goes through it with the same callback.
     */
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    /**
     * There is a single progress dialog for the screen. sendData shows it and the callback
     * dismisses it, on both failure and response.
     */
    SweetAlertDialog pDialog;
    Intent in;

    /**
     * Back always opens DashboardActivity and finishes this screen, rather than returning to
     * whatever screen was below it.
     */
    @Override
    public void onBackPressed() {
        in = new Intent(this.getApplicationContext(), DashboardActivity.class);
        startActivity(in);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_receive);
        drawer = findViewById(R.id.receiveactivity);
        mContext = this;
        // sendData and the callback use pDialog without a null check, so requests can only be sent
        // after this line has run.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();

        imageQRView = findViewById(R.id.imageQRView);

        // An empty string is used when no wallet is stored. Encoding then fails, generateQRCode
        // returns null and the image view is left without a bitmap.
        imageQRView.setImageBitmap(generateQRCode(pref.getString("wallet","")));
        textAddress = findViewById(R.id.textAddress);
        btn_back = findViewById(R.id.receive_btn_back);
        btn_copy = findViewById(R.id.receive_btn_copy);
        btn_menu = findViewById(R.id.receive_btn_menu);
        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever textAddress shows. onCreate fills it from the same preference as
                // the QR code, so both carry the same address.
                setClipBorad(mContext,textAddress.getText().toString());
            }
        });


        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                in = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(in);
                finish();
            }
        });

        // Reads the same key as the QR code, so an empty preference gives an empty text as well as
        // an empty image.
        textAddress.setText(pref.getString("wallet",""));

        // Toggles the drawer's left side: one tap opens it and the next tap closes it.
        btn_menu.setOnClickListener(v -> {
            if(drawer.isDrawerOpen(Gravity.LEFT)){
                drawer.closeDrawer(Gravity.LEFT);
            }else{
                drawer.openDrawer(Gravity.LEFT);
            }
        });

    }

    /**
     * A missing email or logintoken is sent as the literal "N". The reply goes to callback, which
     * opens the login screen on "logout" or "error_session".
     */
    void logout(){
        // The URL is DataLink.baseurl joined directly with DataLink.userinfophp, with no separator
        // added.
        String baseurl = DataLink.baseurl;
        String link = DataLink.userinfophp;
        String json = "{\"gubun\":\"logout\",\"email\":\""+pref.getString("email","N")+"\",\"logintoken\":\""+pref.getString("logintoken","N") +"\"}";
        sendData(json,baseurl+link,"POST");
    }

    /**
     * Hands the address to any app that accepts plain text through the system chooser, whose title
     * is "Copy".
     */
    void shareAddress(String wallet){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, wallet);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Copy"));
    }

    /**
     * Replaces the system's primary clip with a plain-text clip. "Copy" is only the clip's label;
     * str is what gets pasted.
     */
    public void setClipBorad(Context context, String str) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip =  ClipData.newPlainText("Copy", str);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Creation is posted to the UI thread, so this can be called from callback threads. mDialog
     * keeps the most recent dialog so that click listeners can dismiss it.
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
     * Uses the same hop to the UI thread as dialog, so a toast can be shown from any thread.
     */
    void toast(String val){
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, val, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).start();

    }

    /**
     * The progress dialog is posted to the UI thread before the request thread starts. Any method
     * other than "POST" does a GET on server alone and ignores json.
     */
    private void sendData(String json, String server, String method) {
        this.runOnUiThread(()-> pDialog.show());
        new Thread() {
            public void run() {
                if(method.equals("POST")){
                    httpConn.requestWebServer(json,server,callback);
                    Log.d("json", json);
                }else{
                    httpConn.requestWebGetServer(server,callback);
                    Log.d("json", server);
                }
            }
        }.start();
    }

    /**
     * Asks for a 300x300 matrix and returns null when encoding fails (empty contents among others),
     * so callers must allow a null bitmap.
     */
    public Bitmap generateQRCode(String myCodeText) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap BMP = null;
        try {
            BitMatrix bitMatrix = writer.encode(myCodeText, BarcodeFormat.QR_CODE, 300, 300);
            BMP = toBitmap(bitMatrix);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return BMP;
    }

    /**
     * Gives each pixel black for a set module and white otherwise, using the matrix's own size. A
     * 300x300 matrix therefore means 90,000 setPixel calls. RGB_565 has no alpha channel, so the
     * image is fully opaque.
     */
    public static Bitmap toBitmap(BitMatrix matrix){
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                bmp.setPixel(x, y, matrix.get(x,y) ?  Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /**
     * Selecting a drawer item only closes the drawer. Returning true reports the selection as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Navigation cases start the target screen and finish this one, and the receive button opens a
     * new instance of this same screen. Logout does not finish here, because leaving the screen
     * waits for the server's reply in the callback.
     */
    public void sideMenuClick(View v){
        switch(v.getId()){
            case R.id.side_btn_dash:
                startActivity(new Intent(this.getApplicationContext(), DashboardActivity.class));
                finish();
                break;
            case R.id.side_btn_sendpay:
                startActivity(new Intent(this.getApplicationContext(), SendActivity.class));
                finish();
                break;

            case R.id.side_btn_getpay:
                startActivity(new Intent(this.getApplicationContext(), ReceiveActivity.class));
                finish();
                break;

            case R.id.side_btn_withdraw:
                startActivity(new Intent(this.getApplicationContext(), WithdrawActivity.class));
                finish();
                break;

            case R.id.side_btn_his:
                startActivity(new Intent(this.getApplicationContext(), HistoryActivity.class));
                finish();
                break;

            case R.id.side_btn_logout:
                logout();
                break;
        }
    }

    /**
     * UI work is posted with runOnUiThread because the callback may be invoked off the main
     * thread.
     */
    private final okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            new Thread(() -> ReceiveActivity.this.runOnUiThread(() -> {
                pDialog.dismiss();
                dialog(getString(R.string.text_error));
            })).start();
            Log.d("b","콜백오류:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read once into a string, which consumes the response. It is logged and
            // parsed only after this.
            String body = response.body().string();
            new Thread(() -> ReceiveActivity.this.runOnUiThread(() -> pDialog.dismiss())).start();

            Log.d("body","서버에서 응답한 Body:"+ body);
            try {
                JSONObject j = new JSONObject(body);
                // Throws JSONException when "gubun" is absent. The catch below shows the error
                // dialog.
                String gubun = j.getString("gubun");
                // Any other "gubun" value is ignored, so the user only sees the progress dialog
                // close.
                switch(gubun){
                    case "logout":
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        finish();
                        break;
                    case "error_session":
                        // The listener runs after dialog below has set mDialog, so it dismisses
                        // the session message before opening the login screen.
                        View.OnClickListener onc = v -> {
                            mDialog.dismiss();
                            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                            finish();
                        };

                        dialog(getString(R.string.text_session_fail), onc);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };
}

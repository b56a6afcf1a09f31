/*
 * Runs password recovery by SMS: the user picks a country, enters a phone number and email,
 * requests a code, then submits it. The request posts gubun "findpw_smsRequest" with the Firebase
 * instance token, the email and a "+"-prefixed number. A reply result longer than five characters
 * is kept as authkey, and the confirm button sends it back as smsId with the entered code. When
 * verification returns "ok", the email is saved to "setting" and ChangePasswordActivity opens with
 * MODE "find". The country spinner lists libphonenumber's supported regions, named in the language
 * stored under "len".
 */
package net.valrenex.newtslwallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valrenex.newtslwallet.dialog.MainDialog;
import net.valrenex.newtslwallet.rest.DataLink;
import net.valrenex.newtslwallet.rest.Okhttpcall;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends LocalizationActivity {
    /**
     * 비밀번호 찾기 SMS 인증 화면
     */
    private PhoneNumberUtil phoneNumberUtil;
    private Spinner spi_country;
    private final String TAG = "SmsAuthActivity";
    private EditText mPhone,authNumber,textEamil;
    private Button button_request,btnConfirm;
    SweetAlertDialog pDialog;
    private Context mContext;
    MainDialog mDialog;
    Set<String> country_code;
    ArrayList<String> country_name;
    ArrayAdapter<String> arrayAdapter;
    private Okhttpcall httpConn = Okhttpcall.getInstance(this);
    Intent in;
    SharedPreferences pref;
    SharedPreferences.Editor edit;
    /**
     * authkey stays null until a request reply is accepted, so a confirm before then sends the
     * text "null" as smsId.
     */
    private String token,authkey;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        mContext = this;
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);
        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();
        phoneNumberUtil =  PhoneNumberUtil.getInstance();
        spi_country = findViewById(R.id.phone_cc);
        mPhone = findViewById(R.id.phone_number);
        button_request = findViewById(R.id.button_request);
        btnConfirm = findViewById(R.id.btn_confirm);
        authNumber = findViewById(R.id.auth_number);
        textEamil = findViewById(R.id.textEmail);


        // The token arrives asynchronously. Until it does, token is null and the SMS request
        // sends the text "null".
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                    }
                });
        // "len" defaults to "ko". Only "en" gives English country names; any other value uses
        // Korean.
        switch (pref.getString("len","ko")){
            case "ko":
                spi_country_set(Locale.KOREA);
                break;

            case "en":
                spi_country_set(Locale.ENGLISH);
                break;

            default:
                spi_country_set(Locale.KOREA);
                break;
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String baseurl= DataLink.baseurl;
                String registerphp= DataLink.registerphp;
                // The code and email pass through JSONObject.quote, which adds the quotes and
                // escapes the text; authkey goes in between literal quotes.
                String data ="{\"gubun\":\"findpw_smsVerify\",\"smsId\":\""+ authkey +"\",\"authNumber\":" + JSONObject.quote(authNumber.getText().toString().trim()) + ",\"email\":" + JSONObject.quote(textEamil.getText().toString().trim()) + "}";
                sendData(data, baseurl + registerphp, "POST");
            }
        });
        button_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm is enabled as soon as a request is tried, even if the email check below
                // stops it.
                btnConfirm.setEnabled(true);
                String baseurl= DataLink.baseurl;
                String registerphp= DataLink.registerphp;
                String phone = spi_country.getSelectedItem().toString();
                // Keeps only the digits of the spinner label as the country code. For example,
                // "South Korea (+82)" with 1012345678 typed gives "+821012345678".
                String phonefom = "+" + phone.replaceAll("[^0-9]","") + mPhone.getText().toString().trim();
                String data;
                if (!textEamil.getText().toString().isEmpty()) {
                    data = "{\"gubun\":\"findpw_smsRequest\", \"phone\":\"" + token + "\", \"email\":" + JSONObject.quote(textEamil.getText().toString().trim()) +  ", \"phonenumber\":" + JSONObject.quote(phonefom) + "}";
                }else{
                    dialog(getString(R.string.text_send_empty));
                    return;
                }
                sendData(data, baseurl + registerphp, "POST");
            }
        });
    }

    boolean emailformchk(String email){
        String reg = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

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

    void dialog(String val)
    {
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
     * Same pattern as the dashboard: the progress dialog goes up on the UI thread, and the request
     * runs on a new thread with the shared callback.
     */
    private void sendData( final String data, final String url, final String method){
        runOnUiThread(()-> pDialog.show());
        new Thread(){
            public void run(){

                if (method.equals("POST")){

                    httpConn.requestWebServer (data , url, callback);
                }else {
                    httpConn.requestWebGetServer(url, callback);
                }
            } //run()
        }.start();
    }

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

            // Dismisses the progress dialog and shows the generic error dialog on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            dialog(getString(R.string.text_error));
                        }
                    });
                }  //run()
            }).start();
            String err = e.getMessage();
            Log.d("b","콜백오류:"+err);
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            Log.d(TAG,"서버에서 응답한 Body:"+body);
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                        }
                    });
                }  //run()
            }).start();
            try {
                // A malformed body or a missing gubun or result field lands in the catch below and
                // shows the error dialog.
                JSONObject json = new JSONObject(body);

                switch (json.getString("gubun")){
                    case "findpw_smsRequest":
                        // A result longer than five characters is taken as the SMS id. "noid" has
                        // four characters, so it falls to the next test and means no account
                        // matches; any other result is an authentication error.
                        if (json.getString("result").length() > 5){
                            dialog(getString(R.string.text_input_authnumber_alert));
                            authkey = json.getString("result");
                        } else if(json.getString("result").equals("noid")){
                            dialog(getString(R.string.text_findpassword_alert));
                        }else {
                            dialog(getString(R.string.text_auth_autherror));
                        }
                        break;

                    case "findpw_smsVerify":
                        if (json.getString("result").equals("ok")){
                            // Saves the email under "email", the key the dashboard sends with its
                            // requests.
                            edit.putString("email", textEamil.getText().toString().trim());
                            edit.apply();
                            in = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                            in.putExtra("MODE","find");
                            startActivity(in);
                            finish();
                        } else {
                            // A wrong code only shows a toast, so the user can retry on this
                            // screen with the same authkey.
                            toast(getString(R.string.text_invalidate_authnumber_alert));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }
        }
    };

    /** 국가번호 셋업 */
    void spi_country_set(Locale loc){
        // Builds labels in the form "name (+code)" and sorts them by that text, so the order
        // follows the localized country names.
        country_code = PhoneNumberUtil.getInstance().getSupportedRegions();
        country_name = new ArrayList<String>();
        for(String code:country_code){
            String cou=getRegionDisplayName(code,loc);
            int number=PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
            country_name.add(cou+" (+"+number+")");
        }
        Collections.sort(country_name);
        arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_my_country, country_name);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_my_country);
        spi_country.setAdapter(arrayAdapter);
        // The lookup needs the exact label built above: the Korean name with Locale.KOREA and
        // "South Korea" with Locale.ENGLISH.
        int phone = 0;
        switch (pref.getString("len","ko")){
            case "ko":
                phone=country_name.indexOf("대한민국 (+82)");
                break;

            case "en":
                phone=country_name.indexOf("South Korea (+82)");
                break;

            default:
                phone=country_name.indexOf("대한민국 (+82)");
                break;
        }
        spi_country.setSelection(phone);
    }
    /** 국가이름 셋업 */
    public String getRegionDisplayName(String code,Locale loc){
        // Null, "ZZ" and "001" get an empty name, so their label is just " (+code)".
        if (code == null || code.equals("ZZ") || code.equals("001")) {
            return "";
        }
        Locale l = new Locale("", code);
        return l.getDisplayCountry(loc);
    }
}

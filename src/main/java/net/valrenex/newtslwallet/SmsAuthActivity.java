/*
 * Verifies a phone number by SMS before registration. The user picks a country from a spinner
 * filled from libphonenumber's supported regions and enters a number. The request button then
 * posts an "smsRequest", and the confirm button posts an "smsVerify" with the code the user typed.
 * Both requests go through sendData and the one OkHttp callback, which routes each reply by its
 * "gubun" field. A successful request stores the returned SMS id in authkey and the requested
 * number in authPhone, and a later "ok" verification opens RegisterActivity with that number.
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

public class SmsAuthActivity extends LocalizationActivity {

    private final String TAG = SmsAuthActivity.class.getSimpleName();
    private Context mContext;

    private String mode="";
    Intent in;

    SharedPreferences pref;
    SharedPreferences.Editor edit;
    String token;

    private Button button_request;
    private Button btnConfirm;
    private EditText mPhone;
    private EditText authNumber;

    private Spinner spi_country;
    ArrayAdapter<String> arrayAdapter;
    Set<String> country_code;
    ArrayList<String> country_name;

    SweetAlertDialog pDialog;

    @Override
    public void onBackPressed() {

        // Back leaves for the login screen and finishes this activity rather than returning to
        // whatever screen was below.
        startActivity(new Intent(mContext, LoginActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsauth);

        mContext=this;

        mode=getIntent().getStringExtra("MODE");

        // Progress dialog shown by sendData and dismissed on both failure and response; it is not
        // cancelable, so the user waits for the server.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(false);

        pref = getSharedPreferences("setting", MODE_PRIVATE);
        edit = pref.edit();

        spi_country = findViewById(R.id.phone_cc);
        mPhone = findViewById(R.id.phone_number);
        button_request = findViewById(R.id.button_request);
        btnConfirm = findViewById(R.id.btn_confirm);
        authNumber = findViewById(R.id.auth_number);
        // The stored "len" language picks the locale used to name countries; any value other than
        // "en" falls back to Korean.
        switch (pref.getString("len", "ko")) {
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

        // Fetches the Firebase instance-id token asynchronously; token stays null until the
        // listener runs, and the listener is tied to this activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this,  new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                token = instanceIdResult.getToken();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String baseurl = DataLink.baseurl;
                String registerphp = DataLink.registerphp;

                // JSONObject.quote escapes the typed code and adds its surrounding quotes, so a
                // double quote in the input cannot end the string early; authkey is the SMS id
                // saved from the last successful smsRequest reply.
                String jsonText = "{\"gubun\":\"smsVerify\",\"smsId\":\"" + authkey+ "\",\"authNumber\":" + JSONObject.quote(authNumber.getText().toString()) + "}";
                sendData(jsonText, baseurl + registerphp, "POST");

            }
        });

        button_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is enabled on every tap of request, before the number is checked or any
                // reply arrives.
                btnConfirm.setEnabled(true);
                if(phoneformchk(mPhone.getText().toString())) {
                    String baseurl = DataLink.baseurl;
                    String registerphp = DataLink.registerphp;

                    // Keeps only the digits of the spinner label as the calling code: "South Korea
                    // (+82)" with "1012345678" typed gives "+821012345678".
                    String val = "+"+spi_country.getSelectedItem().toString().replaceAll("[^0-9]","")+mPhone.getText().toString().trim();
                    // Kept until the reply. Once a code is sent to it, it is the number a later "ok"
                    // from smsVerify passes on.
                    requestedPhone = val;
                    String jsonText = "{\"gubun\":\"smsRequest\", \"phone\":" + JSONObject.quote(val) + "}";
                    sendData(jsonText, baseurl + registerphp, "POST");

                }
            }
        });

    }


    MainDialog mDialog;

    /**
     * Both dialog overloads post to the UI thread, so they can be called from the OkHttp callback
     * thread; mDialog keeps the last one shown so a click handler can dismiss it.
     */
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
     * Shows the progress dialog, then issues the request on a new thread so the network call does
     * not run on the UI thread. Only the exact string "POST" sends jsonText; any other method
     * issues a GET to route and ignores the body. The reply is handled by callback.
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

    private Okhttpcall httpConn = Okhttpcall.getInstance(this);

    String authkey;
    String requestedPhone;
    /**
     * Copied from requestedPhone only when a smsRequest reply succeeds, so typing a different
     * number afterwards without requesting does not change what is passed to RegisterActivity.
     */
    String authPhone;
    /**
     * OkHttp calls these methods off the UI thread, so dialog and toast changes are posted with
     * runOnUiThread, directly or through toast() and dialog().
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

            // The progress dialog is closed before parsing, so it goes away whatever the reply
            // contains.
            new Thread(()->{runOnUiThread(()->{
                pDialog.dismiss();
            });}).start();


            try {
                final JSONObject root = new JSONObject(body);
                // Requests are matched to responses by the "gubun" value in the reply. Unknown
                // values are ignored. A missing key throws JSONException, which shows the error
                // dialog.
                switch (root.getString("gubun")) {
                    case "smsRequest":
                        // A result longer than five characters is taken as the SMS id; a shorter
                        // one is treated as a failed send.
                        if (root.getString("result").length() > 5) {
                            toast(getString(R.string.text_input_authnumber_alert));
                            authkey = root.getString("result");
                            authPhone = requestedPhone;
                        } else {
                            toast(getString(R.string.text_auth_autherror));
                        }
                        break;
                    case "smsVerify":
                        try {
                            // Any result other than "ok" only shows the invalid-code toast,
                            // leaving the user on this screen to retry.
                            if (root.getString("result").equals("ok")) {
                                in = new Intent(getApplicationContext(), RegisterActivity.class);
                                in.putExtra("phone", authPhone);
                                startActivity(in);
                                finish();
                            } else {
                                toast(getString(R.string.text_invalidate_authnumber_alert));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog(getString(R.string.text_error));
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dialog(getString(R.string.text_error));
            }

        }
    };

    void toast(String val){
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

    boolean emailformchk(String val){
        String emailRegex = "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$";
        Pattern emailPattern = Pattern.compile(emailRegex);
        Matcher matcher = emailPattern.matcher(val);
        return matcher.matches();
    }


    /**
     * Accepts only ASCII digits, at least five of them: "01012" passes, "1234" fails on length and
     * "010-1234" fails the pattern. An empty string matches the pattern but fails the length
     * check. Failure also shows a toast, so callers need not report it.
     */
    boolean phoneformchk(String val){

        boolean chk=true;
        String phoneRegex = "^[0-9]*$";

        Pattern phonePattern = Pattern.compile(phoneRegex);
        Matcher matcher = phonePattern.matcher(val);
        chk=matcher.matches();

        if(val.length()<5){
            chk=false;
        }

        if(!chk){
            toast(getString(R.string.text_invalidate_alert));
        }
        return chk;
    }

    /**
     * Fills the spinner with one "name (+code)" label per supported region, named in the given
     * locale, then selects the default entry for the stored language.
     */
    void spi_country_set(Locale locale)
    {
        country_code = PhoneNumberUtil.getInstance().getSupportedRegions();
        country_name = new ArrayList<>();
        for (String next : country_code) {
            String dname=getRegionDisplayName(next, locale);
            int code=PhoneNumberUtil.getInstance().getCountryCodeForRegion(next);
            country_name.add(dname+" (+"+code+")");
        }
        // Sorting by label text orders the list by display name, so positions vary with locale and
        // the default entry is looked up by its exact label.
        Collections.sort(country_name);
        arrayAdapter = new ArrayAdapter<>(SmsAuthActivity.this, R.layout.spinner_my_country, country_name);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_my_country);
        spi_country.setAdapter(arrayAdapter);
        int defaultitem=-1;
        switch(pref.getString("len","ko"))
        {
            case "ko":
                defaultitem=country_name.indexOf("대한민국 (+82)");
                break;
            case "en":
                defaultitem=country_name.indexOf("South Korea (+82)");
                break;
            default:
                defaultitem=country_name.indexOf("대한민국 (+82)");
                break;
        }
        spi_country.setSelection(defaultitem);
    }

    /**
     * Uses java.util.Locale to name a region code in the target locale; null, "ZZ" and "001" give
     * an empty name, so their label is only the calling-code part.
     */
    public String getRegionDisplayName(String code,Locale locale) {
        if(code==null ||code.equals("ZZ") || code.equals("001")) {
            return "";
        }

        Locale region = new Locale("", code);
        return region.getDisplayCountry(locale);
    }



}

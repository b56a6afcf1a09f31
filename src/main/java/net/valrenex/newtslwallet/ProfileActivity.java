/*
 * Fills the name, email and phone views once, when the screen is created, so values stored after
 * that do not appear until it is reopened. Keys that are missing show as empty text. Both the back
 * button and the system Back go through onBackPressed.
 */
package net.valrenex.newtslwallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Shows the name, email and phone that the dashboard stores in the "setting" preferences, and
 * opens the password change in "change" mode.
 */
public class ProfileActivity extends LocalizationActivity {
    SharedPreferences pref;
    TextView tv_name, tv_email, tv_phone, btn_back, btn_changepw;

    @Override
    public void onBackPressed() {
        // Starts a new dashboard instead of returning to one, because the dashboard finishes
        // itself when it opens this screen. No session is checked, so Back reaches the dashboard
        // even without a login.
        startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profile);
        pref = getSharedPreferences("setting", MODE_PRIVATE);

        tv_name = findViewById(R.id.profile_tv_name);
        tv_email = findViewById(R.id.profile_tv_email);
        tv_phone = findViewById(R.id.profile_tv_phone);
        btn_back = findViewById(R.id.profile_btn_back);
        btn_changepw = findViewById(R.id.profile_btn_changepw);

        tv_name.setText(pref.getString("name", ""));
        tv_email.setText(pref.getString("email", ""));
        tv_phone.setText(pref.getString("phone", ""));

        btn_back.setOnClickListener(view -> onBackPressed());
        btn_changepw.setOnClickListener(view -> {
            Intent in = new Intent(getApplicationContext(), ChangePasswordActivity.class);
            // The change screen's drawer menu shows in "change" mode, while "find" mode hides it.
            in.putExtra("MODE", "change");
            startActivity(in);
            finish();
        });
    }
}

/*
 * Stand-in for the localization library's activity (com.akexorcist:localization), which is not
 * served here: the AppCompatActivity that the app's screens extend.
 */
package com.akexorcist.localizationactivity.ui;

import androidx.appcompat.app.AppCompatActivity;

public abstract class LocalizationActivity extends AppCompatActivity {
}

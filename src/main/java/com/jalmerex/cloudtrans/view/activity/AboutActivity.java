/*
 * Builds a centered TextView in code, with no layout file, showing the app name on one line and
 * the naviVer label followed by the installed version name on the next.
 */
package com.jalmerex.cloudtrans.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.jalmerex.cloudtrans.R;
import com.jalmerex.cloudtrans.utils.DeviceUtil;

/**
 * A plain screen with the app name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        // The version part is empty when the package lookup fails, leaving the label alone.
        about.setText(getString(R.string.app_name) + "\n" + getString(R.string.naviVer) + " " + DeviceUtil.getAppVersion(this));
        setContentView(about);
    }
}

/*
 * Shows an about screen with the app's own package version, and closes when the back area is
 * tapped. onCreate hides the title bar and sets the layout, then init finds the views, fills in
 * the version label and attaches the click listener.
 */
package com.belvivia.personalcenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvivia.dm5u.R;

public class AboutWe extends Activity implements OnClickListener {
    private LinearLayout llBack;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to run before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_we);
        init();
    }

    private void init() {
        llBack = (LinearLayout) findViewById(R.id.linearLayout_aboutWe_back);
        tvVersion=(TextView) findViewById(R.id.textView_aboutWe_versionName);
        try {
	         String versionName = this.getVersionName();
	         // If the package lookup fails, the label keeps its layout text and the failure is
	         // only printed.
	         tvVersion.setText("版本  "+versionName);
	        } catch (NameNotFoundException e) {
	         e.printStackTrace();
	        }
          llBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.linearLayout_aboutWe_back:
            this.finish();
            break;
           }
    }

   public String getVersionName() throws NameNotFoundException {
     PackageManager packageManager = getPackageManager();
     // Flags 0 asks for only the basic package info, which already includes versionName.
     PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
     return packInfo.versionName;
     }

}

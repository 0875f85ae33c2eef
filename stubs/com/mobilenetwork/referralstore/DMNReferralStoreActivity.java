// Stand-in for the cross-promotion referral store. Not rebuilt: a plain activity that shows the app_id it was given.
package com.mobilenetwork.referralstore;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class DMNReferralStoreActivity extends Activity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Referral store for " + getIntent().getStringExtra("app_id"));
		setContentView(text);
	}
}

/*
 * Shows the service agreement and reports the choice to the calling activity.
 */
package com.renbelor.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renbelor.R;

/**
 * 服务协议：接受时返回 RESULT_OK
 */
public class AgreementActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		findViewById(R.id.btn_accept).setOnClickListener(this);
		findViewById(R.id.btn_no_accept).setOnClickListener(this);
		findViewById(R.id.btn_agreement_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the accept button yields RESULT_OK. Decline and back both return RESULT_CANCELED.
		setResult(v.getId() == R.id.btn_accept ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}

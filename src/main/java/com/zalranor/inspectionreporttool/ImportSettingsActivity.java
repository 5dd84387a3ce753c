/*
 * Loads the stored IP address and socket number into two fields. Save writes both back to
 * SessionManager, trimmed, and closes the screen.
 */
package com.zalranor.inspectionreporttool;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import helperClass.SessionManager;

/**
 * Edits the laptop's IP address and socket number that ReceiveFile connects to. An empty socket
 * number is stored as 0, which InspectionList reports as not set.
 */
public class ImportSettingsActivity extends AppCompatActivity {

	EditText edtIpAddress, edtSocketNum;
	SessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_settings);
		setTitle("Import settings");

		session = new SessionManager(this);
		edtIpAddress = (EditText) findViewById(R.id.edtIpAddress);
		edtSocketNum = (EditText) findViewById(R.id.edtSocketNum);

		edtIpAddress.setText(session.getIpAddress());
		// A stored 0 leaves the field blank, so an unset socket shows as empty rather than "0".
		if (session.getSocketNum() != 0) {
			edtSocketNum.setText(String.valueOf(session.getSocketNum()));
		}

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String socketNum = edtSocketNum.getText().toString().trim();
				session.setIpAddress(edtIpAddress.getText().toString().trim());
				// " 5000 " is stored as 5000 and a blank field as 0. Text that is not a whole
				// number makes Integer.parseInt throw NumberFormatException, and finish is then
				// not reached.
				session.setSocketNum(socketNum.isEmpty() ? 0 : Integer.parseInt(socketNum));
				finish();
			}
		});
	}
}

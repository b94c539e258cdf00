/*
 * Stand-in for ZXing's camera scanner, which needs a device and is served by no registry. Its text
 * field takes the code that a camera would read. OK finishes with RESULT_OK and the extras
 * SCAN_RESULT and SCAN_RESULT_FORMAT; an empty field returns nothing, and back cancels.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final EditText code = new EditText(this);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = code.getText().toString();
				if (text.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text)
							.putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
					finish();
				}
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(code);
		layout.addView(ok);
		setContentView(layout);
	}
}

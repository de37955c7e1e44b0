/*
 * Sign-in stand-in for the LINE login SDK (com.linecorp.linesdk.auth): a plain login screen built
 * in code. "Log in" answers SUCCESS with the token "standin-<typed name>" (no real key); "Cancel"
 * and back answer CANCEL.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linesdk.LineApiResponseCode;

/**
 * Answers at once from the typed text with no network call, unlike the SDK's screen, which signs
 * the user in through the LINE service; an empty name still answers SUCCESS, with the token
 * "standin-".
 */
public class LineLoginActivity extends Activity {

    private EditText userNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("LINE Login (stand-in)");
        layout.addView(title);

        userNameField = new EditText(this);
        userNameField.setHint("User name");
        layout.addView(userNameField);

        Button loginButton = new Button(this);
        loginButton.setText("Log in");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = "standin-" + userNameField.getText().toString();
                setResult(RESULT_OK, LineLoginResult.toIntent(LineApiResponseCode.SUCCESS, token));
                finish();
            }
        });
        layout.addView(loginButton);

        Button cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancelButton);

        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED, LineLoginResult.toIntent(LineApiResponseCode.CANCEL, null));
        finish();
    }
}

// Part of the FirebaseUI Auth stand-in (not served): a plain sign-in screen in place of the
// providers' flows. "Sign in" signs a local user in and returns RESULT_OK; back cancels.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class SignInStandInActivity extends Activity {

    static final String EXTRA_THEME = "com.firebase.ui.auth.stand_in.THEME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in on this device");
        layout.addView(title);

        EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(name);

        EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String displayName = name.getText().toString().trim();
            String address = email.getText().toString().trim();
            // Any input signs in without a check, a blank name becoming Reader and a blank email
            // null, whereas FirebaseUI signs a user in only after the chosen provider verifies
            // them.
            FirebaseAuth.getInstance().signInLocally(displayName.isEmpty() ? "Reader" : displayName,
                    address.isEmpty() ? null : address);
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, true));
            finish();
        });
        layout.addView(signIn);

        setContentView(layout);
    }
}

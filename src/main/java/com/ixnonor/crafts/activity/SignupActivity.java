/*
 * Collects a signup form, checks only the email and user name, and posts the email, user name,
 * newsletter checkbox and package name to a remote endpoint through Ion. onCreate binds the fields
 * and wires the button to submitSignup, which runs validateInputs first; a failed check calls
 * showLoginFailure and sends nothing. The button's enabled flag is the shared state: it is turned
 * off before the request and turned back on by the callback or showLoginFailure.
 */
package com.ixnonor.crafts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import asmr.videos.slicing.cutting.relaxing.R;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signup form that sends the email, user name, newsletter choice and package name as a POST body,
 * then closes itself when the server answers.
 */
public class SignupActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate; submitSignup and validateInputs read them later, so both depend on
     * onCreate having run.
     */
    EditText userNameField, firstNameField, lastNameField, addressField, emailField, mobileField, passwordField, reEnterPasswordField;
    Button signupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Locked to portrait before super.onCreate, so the form is laid out only in that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        userNameField = findViewById(R.id.user_name);
        firstNameField = findViewById(R.id.input_name);
        lastNameField = findViewById(R.id.input_second_name);
        addressField = findViewById(R.id.input_address);
        emailField = findViewById(R.id.input_email);
        mobileField = findViewById(R.id.input_mobile);
        passwordField = findViewById(R.id.input_password);
        reEnterPasswordField = findViewById(R.id.input_reEnterPassword);
        signupButton = findViewById(R.id.btn_signup);
        TextView loginLink = findViewById(R.id.link_login);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignup();
            }

        });

    }

    /**
     * Shown when validation or the request fails. It re-enables the button so the user can correct
     * the fields and retry.
     */
    public void showLoginFailure() {
        Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void submitSignup() {
        if (validateInputs()) {
            // Disabled before the request goes out, so repeated taps cannot send duplicate posts
            // while it is pending.
            signupButton.setEnabled(false);
        } else {
            showLoginFailure();
            return;
        }
        String name = firstNameField.getText().toString().trim();
        String secondName = lastNameField.getText().toString().trim();
        String userName = userNameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String emailId = emailField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String reEnterPassword = reEnterPasswordField.getText().toString().trim();
        String displayName = name + " " + secondName;


        // Each key maps to a one-element list, the shape Ion's setBodyParameters takes for body
        // fields.
        Map<String, List<String>> params = new HashMap<>();
        params.put("action", Arrays.asList("signup"));
        params.put("email", Arrays.asList(emailId));
        // The user name travels under the key categoryRequest, not under a key of its own.
        params.put("categoryRequest", Arrays.asList(userName));



        // Looked up at send time rather than in onCreate, so the current tick state becomes "1" or
        // "0".
        if (((CheckBox) SignupActivity.this.findViewById(R.id.checkbox_verify)).isChecked()) {
            params.put("newsletter", Arrays.asList("1"));
        } else {
            params.put("newsletter", Arrays.asList("0"));
        }

        params.put("appname", Arrays.asList(this.getPackageName()));
        // The endpoint comes from the feeds.url system property, falling back to a built-in
        // address, and a header carries the colour string resource; the callback below runs once
        // when the request ends.
        Ion.with(getApplicationContext()).load("POST", System.getProperty("feeds.url", "https://feeds.example/otherapps/videoFeeds/makeup_json.php")).setHeader("bolton", getString(R.string.colour)).setBodyParameters(params).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        // A failed request keeps the form open with its input, so the user can
                        // retry; only an answer closes it. Each step has its own try, so a
                        // failure in re-enabling the button still lets finish run.
                        try {
                            signupButton.setEnabled(true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (e != null || response == null) {
                            showLoginFailure();
                            return;
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    public boolean validateInputs() {
        boolean valid = true;
        String userName = userNameField.getText().toString().trim();
        String name = firstNameField.getText().toString();
        String secondName = lastNameField.getText().toString();
        String address = addressField.getText().toString();
        String emailId = emailField.getText().toString();
        String mobile = mobileField.getText().toString();
        String password = passwordField.getText().toString();
        String reEnterPassword = reEnterPasswordField.getText().toString();

        if (emailId.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
            emailField.setError("enter a valid email address");
            valid = false;
        } else {
            emailField.setError(null);
        }

        if (userName.isEmpty()) {
            userNameField.setError("Cannot be empty");
            valid = false;
        } else {
            userNameField.setError(null);
        }

        return valid;
    }


}

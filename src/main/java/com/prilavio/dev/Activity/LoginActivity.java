/*
 * Signs a user in with email and password through Firebase Authentication, then checks that a
 * profile exists under Users/<uid> in the Realtime Database before it opens MainActivity and
 * closes itself. The login button's handler runs the field validators and calls loginUser only
 * when both fields pass. loginUser shows a shared progress overlay and disables the button, and
 * every failure path turns the button back on. A separate dialog sends a password reset email to
 * an address typed into it. registerIntent takes a View so it can act as a click handler, and it
 * replaces this screen with RegisterActivity.
 */
package com.prilavio.dev.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.prilavio.dev.Utils.mProgressBar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set in the constructor rather than in onCreate, so sign-in and password reset both use the
     * same default FirebaseAuth instance.
     */
    FirebaseAuth auth;
    Button loginBtn;
    TextInputLayout emailEt;
    TextInputLayout passEt;
    TextView forgotTw;
    /**
     * The shared instance comes from mProgressBar.getInstance. Each path that ends a sign-in
     * attempt, whether it succeeds or fails, calls dismiss on it.
     */
    mProgressBar progressBar = mProgressBar.getInstance();

    /**
     * Kept as a field so the reset callbacks in passwordReset can close the dialog built by
     * passwdDialog. Each time the dialog opens, this field is replaced.
     */
    Dialog mDialog;

    public LoginActivity() {
        auth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginBtn = findViewById(R.id.loginBtn);
        emailEt = findViewById(R.id.loginEmailEt);
        passEt = findViewById(R.id.loginPassEt);
        forgotTw = findViewById(R.id.registerForgotPw);
        forgotTw.setOnClickListener(v -> passwdDialog());

        // The validators return true when the field is invalid
        loginBtn.setOnClickListener(v -> {
            // The && stops early: if the email is invalid, the password validator never runs, so
            // only the email field shows an error until that is fixed.
            if (!Utils.validateEmail(emailEt, getText(R.string.empty).toString(),getText(R.string.invalid_mail).toString()) &&
                    !Utils.validatePassword(passEt, getText(R.string.empty).toString(),getText(R.string.weak_pw).toString())) {
                loginUser();
            }
        });
    }

    public void loginUser() {
        progressBar.show(this);
        // Disabled so a second tap cannot start another sign-in; only the failure paths turn it
        // back on.
        loginBtn.setEnabled(false);
        // The text is trimmed, so spaces typed before or after the value never reach the sign-in
        // call. requireNonNull throws if the layout has no inner EditText.
        String password = Objects.requireNonNull(passEt.getEditText()).getText().toString().trim();
        String email = Objects.requireNonNull(emailEt.getEditText()).getText().toString().trim();

        auth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener(task -> {
                    // The complete listener fires on both outcomes but acts only on success.
                    // Sign-in errors are handled by the failure listener chained at the end.
                    if (task.isSuccessful()) {
                        if (auth.getCurrentUser() == null) return;
                        FirebaseDatabase.getInstance().getReference()
                                .child("Users")
                                .child(auth.getCurrentUser().getUid())
                                .get().addOnSuccessListener(snapshot -> {
                                   // MainActivity opens only when the Users entry exists and maps
                                   // to a User; otherwise the error shows and the button works again.
                                   if (snapshot.exists() && snapshot.getValue() != null) {
                                       User u = snapshot.getValue(User.class);
                                       if (u != null) {
                                           progressBar.dismiss();
                                           // finish removes the login screen from the back stack,
                                           // so Back from MainActivity does not return here.
                                           startActivity(new Intent(LoginActivity.this,MainActivity.class));
                                           finish();
                                           return;
                                       }
                                   }
                                   progressBar.dismiss();
                                   loginBtn.setEnabled(true);
                                   Toast.makeText(LoginActivity.this, getText(R.string.error_404),Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> {
                                    // In this case the database read failed after Firebase Auth
                                    // accepted the credentials, so the user stays on this screen
                                    // with the button re-enabled.
                                    progressBar.dismiss();
                                    loginBtn.setEnabled(true);
                                    Toast.makeText(LoginActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                });
                    }
                }).addOnFailureListener(e -> {
                    progressBar.dismiss();
                    loginBtn.setEnabled(true);
                    Toast.makeText(LoginActivity.this,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
        });
    }

    public void registerIntent(View v) {
        startActivity(new Intent(this,RegisterActivity.class));
        finish();
    }

    private void passwdDialog() {
        // A new Dialog is built each time the forgot-password text is tapped, and mDialog points
        // to the latest one.
        mDialog = new Dialog(this);
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the shape drawn by the dialog's own layout show
        // instead of the default frame.
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setContentView(R.layout.passwd_dialog);

        ImageView backBtn = mDialog.findViewById(R.id.backPwBtn);
        backBtn.setOnClickListener(v -> mDialog.dismiss());
        // This local variable shadows the activity's emailEt, so validation and the reset request
        // read the dialog's own email field.
        TextInputLayout emailEt = mDialog.findViewById(R.id.pwEmailEt);
        Button sendEmailBtn = mDialog.findViewById(R.id.sendNewPwBt);

        sendEmailBtn.setOnClickListener(v -> {
            if (!Utils.validateEmail(emailEt, getText(R.string.empty).toString(),getText(R.string.invalid_mail).toString())) {
                passwordReset(emailEt);
            }
        });

        // The window's current attributes are copied and only size and gravity are overridden. The
        // dialog then spans the screen width, takes its height from its content and sits centred.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }

    private void passwordReset(TextInputLayout emailEt) {
        String email = Objects.requireNonNull(emailEt.getEditText()).getText().toString().trim();
        // Either outcome shows a toast and closes the dialog, so after a failure the user must
        // reopen it to try again.
        auth.sendPasswordResetEmail(email)
                .addOnSuccessListener(aVoid -> {
                    Utils.showToastMessage(LoginActivity.this,getText(R.string.successful).toString());
                    mDialog.dismiss();
                })
                .addOnFailureListener(e -> {
                    Utils.showToastMessage(LoginActivity.this,e.getLocalizedMessage());
                    mDialog.dismiss();
                });
    }

}

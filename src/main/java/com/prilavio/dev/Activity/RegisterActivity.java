/*
 * Collects sign-up details, creates a Firebase Authentication account, writes a User record under
 * Users/<uid>, and can credit a referral before moving to MainActivity. The referral code can be
 * typed, or filled in by ScanCodeActivity, which opens once the camera permission is granted and
 * returns the code through onActivityResult. registerUser runs a chain of nested asynchronous
 * callbacks: the record write, a lookup of the referrer's record, a coin reward to the referrer, a
 * reward to the new user, and a References entry under the referrer. Most completion paths end in
 * mainIntent, while a failed sign-up or record write re-enables the form and shows the error.
 */
package com.prilavio.dev.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.prilavio.dev.Utils.mProgressBar;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Objects;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Request code for the camera permission prompt, which onRequestPermissionsResult checks to
     * recognise this prompt's answer; the scanner activity itself uses request code 1.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseDatabase fb = FirebaseDatabase.getInstance();
    mProgressBar progressBar = mProgressBar.getInstance();

    Button registerBtn, refWithQrCode, refWithTypeText, dontHaveRef;

    TextInputLayout emailEt, passEt, fullNameEt, userNameEt, refCodeEt;

    LinearLayout registerRefLy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        registerBtn = findViewById(R.id.registerBtn);
        emailEt = findViewById(R.id.registerEmailEt);
        passEt = findViewById(R.id.registerPassEt);
        fullNameEt = findViewById(R.id.registerNameEt);
        userNameEt = findViewById(R.id.registerUsernameEt);
        refCodeEt = findViewById(R.id.registerRefCodeEt);
        refWithQrCode = findViewById(R.id.with_qr_code);
        refWithTypeText = findViewById(R.id.with_type_text);
        dontHaveRef = findViewById(R.id.no_ref_code_btn);
        registerRefLy = findViewById(R.id.registerRefLy);

        refCodeBtns();

        // Registration starts only when validateUsername returns true and both validateEmail and
        // validatePassword return false.
        registerBtn.setOnClickListener(v -> {
            if (Utils.validateUsername(userNameEt, getText(R.string.username_error).toString())) {
                if (!Utils.validateEmail(emailEt, getText(R.string.empty).toString(), getText(R.string.invalid_mail).toString())) {
                    if (!Utils.validatePassword(passEt, getText(R.string.empty).toString(), getText(R.string.weak_pw).toString())) {
                        registerUser();
                    }
                }
            }
        });

    }

    /**
     * Sets up the three referral choices: scan a QR code, type the code, or skip. Typing and a
     * successful scan both end with the choice row hidden and the code field shown.
     */
    private void refCodeBtns() {

        refWithQrCode.setOnClickListener(v -> {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Without the permission the scanner is not opened here;
                // onRequestPermissionsResult opens it once the user grants access.
                if (this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                } else {
                    Intent i = new Intent(this, ScanCodeActivity.class);
                    // onActivityResult matches request code 1 to read the scanned code.
                    startActivityForResult(i, 1);
                }
            }
        });
        refWithTypeText.setOnClickListener(v -> {
            refCodeEt.requestFocus();

            // Swaps the choice row for the text field so the user can type the code.
            registerRefLy.setVisibility(View.GONE);
            refCodeEt.setVisibility(View.VISIBLE);
        });

        // Hides the choice row without showing the field; an empty code fails the 28-character
        // check in registerUser, so no referral is processed.
        dontHaveRef.setOnClickListener(v -> registerRefLy.setVisibility(View.GONE));

    }

    private void registerUser() {
        // The progress bar stays up and the button stays disabled for the whole asynchronous
        // chain, so a second tap cannot start another sign-up; mainIntent or the failure listeners
        // undo this.
        progressBar.show(this);
        registerBtn.setEnabled(false);

        // Both values are trimmed, so spaces around the typed email or password are not sent to
        // Firebase Authentication.
        String email = Objects.requireNonNull(emailEt.getEditText()).getText().toString().trim();
        String password = Objects.requireNonNull(passEt.getEditText()).getText().toString().trim();

        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // After a successful sign-up the new account is the signed-in user, so this uid is
                // the key of its record.
                String uid = auth.getUid();

                User user = new User();
                user.setEmail(email);
                user.setFullName(Objects.requireNonNull(fullNameEt.getEditText()).getText().toString().trim());
                user.setUserName(Objects.requireNonNull(userNameEt.getEditText()).getText().toString().trim());
                // New accounts start with zero coins and zero mining speed; the server fills in
                // the registration time from the TIMESTAMP placeholder instead of the device
                // clock.
                user.setCokuCoin(0L);
                user.setMiningSpeed(0);
                user.setRegisterDate(ServerValue.TIMESTAMP);
                // A user's own referral code is their uid, which is why a code someone else enters
                // is used directly as a key under Users.
                user.setMyRefCode(Objects.requireNonNull(auth.getCurrentUser()).getUid());

                if (uid == null)
                    return;

                // The whole User object is written at Users/<uid>; the referral steps run only
                // after this write reports success.
                fb.getReference().child("Users").child(uid).setValue(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Referral codes are user ids, which are 28 characters long
                            // (and may not hold a character that database keys can't)
                            if (Objects.requireNonNull(refCodeEt.getEditText()).getText().toString().length() == 28
                                    && !refCodeEt.getEditText().getText().toString().matches(".*[.#$\\[\\]].*")) {

                                user.setRefCode(refCodeEt.getEditText().getText().toString().trim());
                                // The code is saved on the new user's record before the referrer
                                // is looked up, so it is kept even when no such user exists.
                                fb.getReference().child("Users").child(uid).child("refCode").setValue(user.getRefCode());

                                // A single read checks whether Users/<refCode> exists; a missing
                                // referrer or a cancelled read goes straight to mainIntent with no
                                // reward.
                                fb.getReference().child("Users").child(user.getRefCode()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.exists()) {
                                            fb.getReference().child("Users").child(user.getRefCode()).child("cokuCoin").get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                @Override
                                                public void onSuccess(DataSnapshot snapshot) {
                                                    if (snapshot.exists() && snapshot.getValue() != null) {
                                                        Long currentCoins = snapshot.getValue(long.class);
                                                        if (currentCoins != null) {
                                                            HashMap<String, Object> reward = new HashMap<>();
                                                            // The referrer's cokuCoin is raised with a
                                                            // server-side increment, so rewards arriving at the
                                                            // same time add up instead of overwriting each
                                                            // other.
                                                            reward.put("cokuCoin", ServerValue.increment(Utils.REFERRAL_REWARD_ME));

                                                            // Clicks/0/kazanc is set to the value just read plus
                                                            // the reward: a referrer read at 50 gets kazanc set
                                                            // to 50 + REFERRAL_REWARD_ME, while cokuCoin is
                                                            // raised by the same amount on the server.
                                                            fb.getReference().child("Users").child(user.getRefCode())
                                                                    .child("Clicks").child("0").child("kazanc").setValue(currentCoins + Utils.REFERRAL_REWARD_ME);

                                                            fb.getReference().child("Users").child(user.getRefCode()).updateChildren(reward).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The new user's coin count is read and rewarded
                                                                    // only after the referrer has been credited, so a
                                                                    // failure at any earlier step leaves the new user
                                                                    // without a reward.
                                                                    fb.getReference().child("Users").child(uid).child("cokuCoin").get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                                        @Override
                                                                        public void onSuccess(DataSnapshot snapshot) {
                                                                            if (snapshot.exists() && snapshot.getValue() != null) {
                                                                                Long userCoins = snapshot.getValue(long.class);
                                                                                if (userCoins != null) {
                                                                                    HashMap<String, Object> rewardToUser = new HashMap<>();
                                                                                    rewardToUser.put("cokuCoin", ServerValue.increment(Utils.REFERRAL_REWARD_YOU));
                                                                                    // If the 0 coins written at sign-up are read back,
                                                                                    // kazanc becomes 0 + REFERRAL_REWARD_YOU, matching
                                                                                    // the referrer's update above.
                                                                                    fb.getReference().child("Users").child(uid)
                                                                                            .child("Clicks").child("0").child("kazanc").setValue(userCoins + Utils.REFERRAL_REWARD_YOU);
                                                                                    fb.getReference().child("Users").child(uid).updateChildren(rewardToUser).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                        @Override
                                                                                        public void onSuccess(Void aVoid) {
                                                                                            HashMap<String, String> refMap = new HashMap<>();
                                                                                            refMap.put("uid", uid);
                                                                                            // push() creates a unique child key, so each
                                                                                            // referred user gets a separate entry under the
                                                                                            // referrer's References instead of replacing an
                                                                                            // earlier one.
                                                                                            fb.getReference().child("Users").child(user.getRefCode()).child("References")
                                                                                                    .push().setValue(refMap);
                                                                                            mainIntent();
                                                                                        }
                                                                                    }).addOnFailureListener(e -> mainIntent());
                                                                                } else mainIntent();
                                                                            } else mainIntent();
                                                                        }
                                                                    }).addOnFailureListener(e -> mainIntent());
                                                                }
                                                            }).addOnFailureListener(e -> mainIntent());
                                                        } else mainIntent();
                                                    } else mainIntent();
                                                }
                                            }).addOnFailureListener(e -> mainIntent());
                                        } else
                                            mainIntent();
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        mainIntent();
                                    }
                                });
                            } else {
                                mainIntent();
                            }
                        }
                    }
                }).addOnFailureListener(e -> {
                    // The form is re-enabled and the database error is shown so the user can try
                    // again.
                    progressBar.dismiss();
                    registerBtn.setEnabled(true);
                    Toast.makeText(RegisterActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                });


            }
        }).addOnFailureListener(e -> {
            // Sign-up itself failed, for example because the email is already in use, so nothing
            // was written; the form is restored the same way.
            progressBar.dismiss();
            registerBtn.setEnabled(true);
            Toast.makeText(RegisterActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Public and taking a View, the signature of a layout click handler; finishing this screen
     * keeps Back from returning to the registration form.
     */
    public void loginIntent(View view) {
        startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Ends a registration path by dismissing the progress bar and replacing this screen with
     * MainActivity, so Back does not return to the form.
     */
    public void mainIntent() {
        progressBar.dismiss();
        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the scanner launch in refCodeBtns or
        // onRequestPermissionsResult; a cancelled scan or null data leaves the form unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //Camera
                if (data != null) {
                    String refCode = data.getStringExtra("refCode");
                    // The scanned code goes into the same field a typed code uses, so registerUser
                    // applies the same 28-character check to it.
                    Objects.requireNonNull(refCodeEt.getEditText()).setText(refCode);
                    registerRefLy.setVisibility(View.GONE);
                    refCodeEt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, this.getText(R.string.camera_permission_granted), Toast.LENGTH_LONG).show();
                // On grant the scanner opens at once, so the user does not have to tap the QR
                // button again.
                Intent i = new Intent(this, ScanCodeActivity.class);
                startActivityForResult(i, 1);
            } else {
                Toast.makeText(this, this.getText(R.string.camera_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }
}

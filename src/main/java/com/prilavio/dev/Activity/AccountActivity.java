/*
 * Shows and edits the signed-in user's profile, kept in Firebase Realtime Database under
 * Users/<uid>. onCreate binds the views and attaches the submit, copy-ID and info-icon handlers.
 * onStart calls getData each time the screen becomes visible. getData reads the record once and
 * fills the name, coin total, mining state, package label and icon, and register date. Submit
 * checks field lengths and writes userName and fullName back, then closes the screen. Both the
 * read and the write use auth.getCurrentUser().getUid(), so they need a signed-in user.
 */
package com.prilavio.dev.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class AccountActivity extends AppCompatActivity {
    /**
     * Both Firebase singletons are taken when the activity object is constructed, before onCreate
     * runs.
     */
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    AppBarLayout appBarLayout;
    TextView accountName, accountId, totalCoku, registerDate, emailTw, lastMining, accountPacketTw;
    TextInputLayout fullNameEt, usernameEt;
    Button submitBtn;
    ImageView copyIdImg, miningWarnImg, packetImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        appBarLayout = findViewById(R.id.appBarLayout2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);
        setSupportActionBar(toolbar);
        // setSupportActionBar was called just above, so getSupportActionBar() returns the
        // toolbar's action bar. The up arrow is routed to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accountName = findViewById(R.id.accountFullNameTw);
        accountId = findViewById(R.id.accountIdTw);
        totalCoku = findViewById(R.id.accountTotalCokuTw);
        registerDate = findViewById(R.id.accountRegisterDateTw);
        fullNameEt = findViewById(R.id.accountFullNameEt);
        usernameEt = findViewById(R.id.accountUsernameEt);
        emailTw = findViewById(R.id.accountEmailTw);
        lastMining = findViewById(R.id.accountLastMiningTw);
        accountPacketTw = findViewById(R.id.accountPacketTw);
        packetImg = findViewById(R.id.accountPacketImg);
        copyIdImg = findViewById(R.id.copyAccountId);
        miningWarnImg = findViewById(R.id.accountWarnImg);

        submitBtn = findViewById(R.id.accountSubmitBtn);
        submitBtn.setEnabled(true);
        submitBtn.setOnClickListener(view -> {
            String username = usernameEt.getEditText().getText().toString();
            String fullname = fullNameEt.getEditText().getText().toString();

            // The limits are 20 characters for the username and 50 for the full name. If either is
            // too long, both fields show the error. Example: a 21-character username with a
            // 10-character full name still flags both fields. Text is not trimmed, and empty
            // values pass.
            if (username.length() > 20 || fullname.length() > 50) {
                usernameEt.setError(getText(R.string.too_long));
                fullNameEt.setError(getText(R.string.too_long));
            } else {
                // updateChildren writes only these two keys, so other children of the user node,
                // such as Mining, stay unchanged.
                HashMap<String, Object> update = new HashMap<>();
                update.put("userName", username);
                update.put("fullName", fullname);

                firebaseDatabase.getReference().child("Users")
                        .child(auth.getCurrentUser().getUid())
                        .updateChildren(update)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Utils.showToastMessage(AccountActivity.this, getText(R.string.successful).toString());
                                finish();
                            }
                        });
            }
        });

        copyIdImg.setOnClickListener(view -> {
            // The icon is disabled and shows a check mark while the feedback lasts, so repeated
            // taps cannot copy again until the Runnable below restores it 1500 ms later.
            copyIdImg.setEnabled(false);
            copyIdImg.setImageResource(R.drawable.ic_new_check);

            // The copied value is whatever the ID view currently shows. That is the user's uid
            // once getData has filled it, and the layout's initial text before then.
            String copy = accountId.getText().toString();
            //set to clipboard
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("ID", copy);
            clipboardManager.setPrimaryClip(clipData);
            Utils.showToastMessage(this, getText(R.string.account_id_copied).toString());

            // A no-argument Handler binds to the current thread's Looper. The click runs on the
            // main thread, so the icon reset also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    copyIdImg.setImageResource(R.drawable.ic_copy);
                    copyIdImg.setEnabled(true);
                }
            }, 1500);
        });

        miningWarnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMiningInfoDialog(AccountActivity.this,
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.mining_info));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The try catches only exceptions thrown while starting the read. An example is a
        // NullPointerException when getCurrentUser() returns null. Errors from the asynchronous
        // read arrive in the failure listener inside getData instead.
        try {
            getData();
        } catch (Exception e) {
            Toast.makeText(AccountActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads Users/<uid> once, with no live listener, so later database changes appear only when
     * onStart runs again. If the node does not exist, nothing on screen is changed.
     */
    public void getData() {
        firebaseDatabase.getReference().child("Users")
                .child(auth.getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                    @Override
                    public void onSuccess(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // The snapshot is mapped onto User through its getters and setters.
                            User user = dataSnapshot.getValue(User.class);
                            accountName.setText(user.getFullName());
                            // The empty-string concatenation turns the numeric coin value into
                            // text for setText.
                            totalCoku.setText(user.getCokuCoin() + "");
                            accountId.setText(auth.getCurrentUser().getUid());
                            emailTw.setText(auth.getCurrentUser().getEmail());

                            fullNameEt.getEditText().setText(user.getFullName());
                            usernameEt.getEditText().setText(user.getUserName());

                            // When a Mining child exists, the warning icon becomes visible, the
                            // last-mining view shows the "now" text, and "++" is appended to the
                            // coin total just written. Without it, the icon is hidden and the view
                            // shows "away".
                            if (dataSnapshot.child("Mining").exists()) {
                                miningWarnImg.setVisibility(View.VISIBLE);
                                lastMining.setText(getText(R.string.now));
                                totalCoku.append("++");
                            } else {
                                miningWarnImg.setVisibility(View.GONE);
                                lastMining.setText(getText(R.string.away));
                            }

                            // The ladder picks a label, colour and image by minimum speed: 125 or
                            // more gives packet_4, 10 or more packet_3, 5 or more packet_2, and 3
                            // or more packet_1. Exactly 1 gives free, and anything else gives
                            // lock. Example: speed 7 falls to the third branch, which shows
                            // packet_2 in blue with the diamond image. Speeds 2 and 0 both show
                            // lock.
                            if (user.getMiningSpeed() >= 125) {
                                accountPacketTw.setText(getText(R.string.packet_4));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.blue));
                                packetImg.setImageResource(R.drawable.pandora_package);
                            } else if (user.getMiningSpeed() >= 10) {
                                accountPacketTw.setText(getText(R.string.packet_3));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.blue));
                                packetImg.setImageResource(R.drawable.anaconda_package);
                            } else if (user.getMiningSpeed() >= 5) {
                                accountPacketTw.setText(getText(R.string.packet_2));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.blue));
                                packetImg.setImageResource(R.drawable.diamondpackage);
                            } else if (user.getMiningSpeed() >= 3) {
                                accountPacketTw.setText(getText(R.string.packet_1));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.blue));
                                packetImg.setImageResource(R.drawable.megalodon_package);
                            } else if (user.getMiningSpeed() == 1) {
                                accountPacketTw.setText(getText(R.string.free));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.black));
                                packetImg.setImageResource(R.drawable.freepackage);
                            } else {
                                accountPacketTw.setText(getText(R.string.lock));
                                accountPacketTw.setTextColor(ContextCompat.getColor(AccountActivity.this, R.color.alpha_grey));
                                packetImg.setImageResource(R.drawable.ic_baseline_lock_24);
                            }

                            // The switch runs after the ladder and overwrites its label, colour
                            // and image for the exact values 0, 1, 3, 5, 10 and 125. For example,
                            // 3 ends with goldpackage instead of megalodon, and 5 ends in red
                            // instead of blue. Any other value, such as 7 or 200, keeps what the
                            // ladder set.
                            switch (user.getMiningSpeed()) {
                                case 0:
                                    accountPacketTw.setText(getText(R.string.lock));
                                    accountPacketTw.setTextColor(getColor(R.color.alpha_grey));
                                    packetImg.setImageResource(R.drawable.ic_baseline_lock_24);
                                    break;
                                case 1:
                                    accountPacketTw.setText(getText(R.string.free));
                                    accountPacketTw.setTextColor(getColor(R.color.black));
                                    packetImg.setImageResource(R.drawable.freepackage);
                                    break;
                                case 3:
                                    accountPacketTw.setText(getText(R.string.packet_1));
                                    accountPacketTw.setTextColor(getColor(R.color.blue));
                                    packetImg.setImageResource(R.drawable.goldpackage);
                                    break;
                                case 5:
                                    accountPacketTw.setText(getText(R.string.packet_2));
                                    accountPacketTw.setTextColor(getColor(R.color.red));
                                    packetImg.setImageResource(R.drawable.diamondpackage);
                                    break;
                                case 10:
                                    accountPacketTw.setText(getText(R.string.packet_3));
                                    accountPacketTw.setTextColor(getColor(R.color.green));
                                    packetImg.setImageResource(R.drawable.anaconda_package);
                                    break;
                                case 125:
                                    accountPacketTw.setText(getText(R.string.packet_4));
                                    accountPacketTw.setTextColor(getColor(R.color.purple));
                                    packetImg.setImageResource(R.drawable.pandora_package);
                                    break;
                            }

                            // The stored date is turned to text and parsed as a long before
                            // formatting. A non-numeric value would throw NumberFormatException
                            // inside this listener. Without a date, the view keeps its layout
                            // text.
                            if (user.getRegisterDate() != null) {
                                long timestamp = Long.parseLong(String.valueOf(user.getRegisterDate()));
                                registerDate.setText(Utils.getDate(timestamp));
                            }
                        }
                    }
                }).addOnFailureListener(e -> Utils.showToastMessage(AccountActivity.this, e.getLocalizedMessage()));
    }

    /**
     * Builds a title-less dialog from the info_dialog layout that can be cancelled with back or an
     * outside tap. The name goes into the title view, the message into the body, and the OK button
     * dismisses it.
     */
    public void showMiningInfoDialog(Activity activity, String name, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.info_dialog);

        TextView infoNameTw = dialog.findViewById(R.id.infoNameTw);
        TextView infoDetailTw = dialog.findViewById(R.id.infoDetailTw);

        infoNameTw.setText(name);
        infoDetailTw.setText(message);

        Button okBtn = dialog.findViewById(R.id.infoOkBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The window's current attributes are copied first so that only width, height and gravity
        // change. The dialog then spans the full screen width, wraps its content height and is
        // centred. They are applied before show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

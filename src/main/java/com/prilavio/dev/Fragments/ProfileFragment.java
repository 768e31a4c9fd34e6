/*
 * Drives the profile screen, where each row opens another activity, adds the settings overlay or
 * starts a share, mail or store intent. onCreateView records the signed-in uid once, and each
 * onStart calls getData, which reads the Users/<uid> record for the name and takes the email from
 * the auth user. If nobody is signed in, getData opens SplashNewActivity and finishes the host
 * activity instead. Logging out signs out first and then finishes the host behind a new
 * SplashActivity.
 */
package com.prilavio.dev.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.prilavio.dev.Activity.AboutActivity;
import com.prilavio.dev.Activity.AccountActivity;
import com.prilavio.dev.Activity.FollowUsActivity;
import com.prilavio.dev.Activity.SplashActivity;
import com.prilavio.dev.Activity.SplashNewActivity;
import com.prilavio.dev.Activity.TransferActivity;
import com.prilavio.dev.Activity.WithdrawActivity;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ProfileFragment extends Fragment {

    LinearLayout account, withdraw, transfer, settings, about, follow, feedback, share, help, log_out;
    TextView fullNameTw, mailTw;
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Points at the Users node; getData reads the child keyed by uid.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference().child("Users");
    String uid;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_profile_fragment, container, false);
        fullNameTw = view.findViewById(R.id.profileFullNameTw);
        mailTw = view.findViewById(R.id.profileMailTw);
        about = view.findViewById(R.id.about);
        follow = view.findViewById(R.id.follow);
        share = view.findViewById(R.id.share_coku);
        help = view.findViewById(R.id.help);
        feedback = view.findViewById(R.id.feedback);
        log_out = view.findViewById(R.id.log_out);
        transfer = view.findViewById(R.id.transfer);
        account = view.findViewById(R.id.account);
        settings = view.findViewById(R.id.settings);
        withdraw = view.findViewById(R.id.withdraw);

        withdraw.setOnClickListener(view -> startActivity(new Intent(getActivity(), WithdrawActivity.class)));

        // The settings fragment is added over this screen, not swapped in, under the tag
        // "mainContainer"; SettingsFragment.closeFragment finds it by that tag to remove it.
        settings.setOnClickListener(view -> {
            if (getActivity() != null) {
                SettingsFragment settingsFragment = new SettingsFragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.mainLayout, settingsFragment, "mainContainer").commit();
            }
        });

        account.setOnClickListener(view -> startActivity(new Intent(getActivity(), AccountActivity.class)));
        transfer.setOnClickListener(view -> startActivity(new Intent(getActivity(), TransferActivity.class)));
        log_out.setOnClickListener(view -> logOut());
        about.setOnClickListener(view -> aboutCoku());
        follow.setOnClickListener(view -> followUs());
        share.setOnClickListener(view -> shareApp());
        help.setOnClickListener(view -> gmailSend());
        feedback.setOnClickListener(view -> {
            if (getContext() != null) {
                // The store page is built from this app's own package name, so the link follows
                // the installed package.
                String link = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        });

        // uid stays null when nobody is signed in; getData then goes to SplashNewActivity.
        if (auth.getCurrentUser() != null) uid = auth.getUid();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reading again on every start refreshes the name after returning from the account or
        // other activities.
        getData();
    }

    private void logOut(){
        auth.signOut();
        Intent intent = new Intent(getContext(), SplashActivity.class);
        startActivity(intent);
        // Finishing the host stops Back from returning to a screen for a user who has signed out.
        if (getActivity() != null) getActivity().finish();
    }

    private void getData(){
        if (uid == null) {
            startActivity(new Intent(getActivity(), SplashNewActivity.class));
            if (getActivity() != null) getActivity().finish();
            return;
        }
        // A one-shot read, not a listener: later changes to the record show only after the next
        // onStart. Read failures and conversion errors both end as a toast.
        databaseReference.child(uid).get().addOnSuccessListener(dataSnapshot -> {
            try {
                if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                    User user = dataSnapshot.getValue(User.class);
                    // Only the name comes from the database record; the email on the next lines
                    // comes from the auth user.
                    if (user != null) fullNameTw.setText(user.getFullName());

                    if (auth.getCurrentUser() != null) {
                        mailTw.setText(auth.getCurrentUser().getEmail());
                    } else {
                        // Reached when the sign-in ended while the read was pending.
                        startActivity(new Intent(getActivity(), SplashNewActivity.class));
                        if (getActivity() != null) getActivity().finish();
                    }
                }

            } catch (Exception e) {
                Utils.showToastMessage(getContext(), e.getMessage());
            }
        }).addOnFailureListener(e -> Utils.showToastMessage(getContext(), e.getMessage()));
    }

    public void aboutCoku() {
        startActivity(new Intent(getContext(), AboutActivity.class));
    }

    public void followUs() {
        startActivity(new Intent(getContext(), FollowUsActivity.class));
    }

    public void shareApp() {
        if (getContext() != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String shareText = "Do you see artistic spirits? I see it in this app. \n" +
                    "Coku coin aims at ease and art. Download and support us. \nApp Link:" +
                    "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
    }

    public void gmailSend() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL takes an array of recipients, even for a single address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Hey Coku Team!");
        // The message/rfc822 type narrows the chooser to apps that handle mail.
        intent.setType("message/rfc822");

        if (getActivity() != null) {
            // Checking resolveActivity first avoids starting an intent that no app can handle,
            // which would throw; the user gets a toast instead.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            } else {
                Toast.makeText(getActivity(), "You don't have any email apps to contact us.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}

/*
 * Shows the signed-in user's referral code, which is their uid, with copy and share actions, a QR
 * dialog and the list of users they referred. onStart registers referencesListener on
 * Users/<uid>/References, and onStop removes it. Each change reads every child's "uid" with a
 * single read under Users, adds each User found to the shared arrayList and rebuilds the adapter
 * and the count and reward totals. The referenceRound counter ties each single read to the change
 * that started it, so a newer change makes older replies stale.
 */
package com.prilavio.dev.Fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prilavio.dev.Adapter.RefAdapter;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class ReferenceFragment extends Fragment {

    /**
     * Filled by the nested single-read callbacks and handed to each new RefAdapter; cleared in
     * onStart and again when a change has children.
     */
    ArrayList<User> arrayList;
    RefAdapter refAdapter;
    RecyclerView recyclerView;
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference();
    TextView totalCoku, totalRef, myRefCode;
    ImageView refCopy, refQrCodeImg;
    String uid, refCode;
    /**
     * Raised once for each References change; the nested replies compare against it.
     */
    int referenceRound;
    View view;
    LottieAnimationView emptyAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_reference_fragment, container, false);
        // Kept hidden until getUserData makes it visible during onStart.
        view.setVisibility(View.GONE);

        emptyAnim = view.findViewById(R.id.emptyAnim);
        // Stays visible until the first referred user loads.
        emptyAnim.setVisibility(View.VISIBLE);

        arrayList = new ArrayList<>();

        recyclerView = view.findViewById(R.id.referanceRecyler);
        totalCoku = view.findViewById(R.id.totalRefCoku);
        totalRef = view.findViewById(R.id.totalRefCount);
        myRefCode = view.findViewById(R.id.myRefCode);
        refCopy = view.findViewById(R.id.refCopy);
        refQrCodeImg = view.findViewById(R.id.refQrCodeImg);

        refCopy.setOnClickListener(view -> {

            // The button is disabled and shows a check icon for 1500 ms, restored in the delayed
            // block below, so repeated taps during that time do nothing.
            refCopy.setEnabled(false);
            refCopy.setImageResource(R.drawable.ic_new_check);

            if (getActivity() != null) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // refCode holds the full uid set in getUserData, not the shortened text on screen.
                ClipData clip = ClipData.newPlainText("Reference", refCode);
                clipboard.setPrimaryClip(clip);
                Utils.showToastMessage(getContext(), getText(R.string.ref_code_copied).toString());

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                String shareText = "Do you see artistic spirits? I see it in this app. \n" +
                        "Coku coin aims at ease and art. Download and support us. \nApp Link:" +
                        "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\nReferral code: " + refCode;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share"));

                new Handler().postDelayed(() -> {
                    refCopy.setImageResource(R.drawable.ic_copy);
                    refCopy.setEnabled(true);
                }, 1500);
            }
        });

        refQrCodeImg.setOnClickListener(view -> qrCodeDialog());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // uid is read once here; when it is null, onStart and onStop skip the listener.
        if (auth != null) uid = auth.getUid();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared so that each start rebuilds the list instead of adding to what the last visit
        // left.
        arrayList.clear();
        getUserData();
        if (uid != null) databaseReference.child("Users").child(uid).child("References").addValueEventListener(referencesListener);
    }

    private void getUserData(){

        // The referral code is the uid itself. Only its first 10 characters plus "..." are shown,
        // so "abcdefghijklmnop" shows as "abcdefghij...".
        refCode = auth.getUid();
        if (refCode != null) {
            String subRefCode = refCode.substring(0, 10) + "...";
            myRefCode.setText(subRefCode);
        }

        view.setVisibility(View.VISIBLE);
    }

    ValueEventListener referencesListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Replies to the reads of an earlier change are dropped.
            int round = ++referenceRound;
            try {
                if (snapshot.hasChildren()) {
                    // Cleared only when children exist, so the list is rebuilt from this change
                    // alone.
                    arrayList.clear();

                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        // This local uid is the referred user's, from the child's "uid" field, and
                        // hides the fragment's own uid inside this loop.
                        String uid = dataSnapshot.child("uid").getValue(String.class);
                        if (uid != null) {

                            // Replies come back in any order, so the list follows reply order, not
                            // the order of the children.
                            FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                                    .addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            if (round != referenceRound) return;
                                            if (snapshot.exists() && snapshot.getValue() != null) {
                                                User user = snapshot.getValue(User.class);

                                                arrayList.add(user);
                                                // Both totals come from the list size: three loaded
                                                // users show "3" and three times REFERRAL_REWARD_ME
                                                // Coku.
                                                totalRef.setText(String.format("%d", arrayList.size()));
                                                totalCoku.setText(arrayList.size() * Utils.REFERRAL_REWARD_ME + " Coku");
                                                emptyAnim.setVisibility(View.GONE);
                                            }

                                            // The adapter is rebuilt on every reply, including
                                            // replies where the record is missing.
                                            refAdapter = new RefAdapter(arrayList, getContext());
                                            recyclerView.setAdapter(refAdapter);
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {
                                            Utils.showToastMessage(getContext(), error.getMessage());
                                        }
                                    });
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    private void qrCodeDialog(){
        final Dialog dialog = new Dialog(getContext());
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ref_qr_code_ly);
        ImageView qrCodeImg = dialog.findViewById(R.id.row_ref_qr_code);
        ImageView closeImg = dialog.findViewById(R.id.close_ref_ly);
        Button refQrOk = dialog.findViewById(R.id.refQrOk);
        View bar = dialog.findViewById(R.id.bar);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.qr_code_scan_anim);

        // While the bar animation runs, the bar is shown and the QR image is hidden; they swap
        // when it ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bar.setVisibility(View.VISIBLE);
                qrCodeImg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bar.setVisibility(View.GONE);
                qrCodeImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bar.setAnimation(animation);

        // The QR image is made from uid, the same value that is copied as the referral code.
        Utils.QRCodeCreate(uid, qrCodeImg);

        closeImg.setOnClickListener(view -> dialog.dismiss());

        refQrOk.setOnClickListener(view -> dialog.dismiss());

        // The dialog window is widened to full width, with wrapped height and centred, by copying
        // its current attributes and setting them back before show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the same listener instance that onStart added keeps registrations from piling
        // up across start and stop cycles.
        if (uid != null) databaseReference.child("Users").child(uid).child("References").removeEventListener(referencesListener);
    }
}

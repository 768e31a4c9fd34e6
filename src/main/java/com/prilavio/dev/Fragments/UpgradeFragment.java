/*
 * Shows the plan pages in a ViewPager backed by PlanAdapter. onCreateView sets the page margin,
 * asks for page 3 and watches page changes in current_pos. onStart creates the adapter and calls
 * getData, which reads the user's mining speed and then the App/growingCoku value into
 * PlanAdapter's static fields and refreshes the pages. onResume returns to the last page once the
 * delayed page-3 move has run.
 */
package com.prilavio.dev.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prilavio.dev.Adapter.PlanAdapter;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class UpgradeFragment extends Fragment {

    ViewPager viewPager;
    int current_pos;
    boolean animShowing;
    String uid;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    PlanAdapter planAdapter;
    FirebaseAuth auth = FirebaseAuth.getInstance();
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_upgrade_fragment, container, false);
        viewPager = view.findViewById(R.id.upgradeViewPager);
        // The 10 dp margin is turned into pixels for the current screen density.
        viewPager.setPageMargin(dpToPx(10));
        viewPagerAnim();
        viewPager.addOnPageChangeListener(viewPagerListener);

        if (auth != null) uid = auth.getUid();

        return view;
    }

    ViewPager.OnPageChangeListener viewPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tracked so that onResume can return to the page the user last chose.
            current_pos = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // animShowing stays false until the delayed move in viewPagerAnim has run, so an earlier
        // resume leaves the pager where it is.
        if (animShowing) {
            viewPager.setCurrentItem(current_pos);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getData only starts reads; the adapter is created and set straight after, so it exists
        // before any reply can call notifyDataSetChanged.
        getData(firebaseDatabase);
        planAdapter = new PlanAdapter(getContext(), firebaseDatabase, auth);
        viewPager.setAdapter(planAdapter);
    }

    private void viewPagerAnim(){
        // Page 3 is asked for now and again 500 ms later; only the delayed call sets animShowing
        // and current_pos.
        viewPager.setCurrentItem(3, true);
        new Handler()
                .postDelayed(() -> {
                    viewPager.setCurrentItem(3, true);
                    animShowing = true;
                    current_pos = 3;
                }, 500);
    }

    public int dpToPx(int dp) {
        // With no activity this returns 10 whatever dp is.
        if (getActivity() == null) return 10;
        // Pixels are dp × density, rounded. For example, 10 dp at density 2 gives 20 px.
        return Math.round(dp * getActivity().getResources().getDisplayMetrics().density);
    }

    public void getData(FirebaseDatabase firebaseDatabase){
        // With no signed-in user nothing is read, and the adapter keeps whatever static values it
        // already holds.
        if (uid == null) return;
        firebaseDatabase.getReference().child("Users").child(uid).get().addOnSuccessListener(userSnap -> {
            if (userSnap.exists() && userSnap.getValue() != null) {
                User user = userSnap.getValue(User.class);
                if (user != null) {
                    // speed is static on PlanAdapter, so it is shared by every adapter instance.
                    // It is set before the second read starts.
                    PlanAdapter.speed = user.getMiningSpeed();
                    // This read is nested so it starts only after a valid user record. Once the
                    // float is stored, notifyDataSetChanged redraws the pages with it.
                    FirebaseDatabase.getInstance().getReference().child("App").child("growingCoku").get().addOnSuccessListener(dataSnapshot -> {
                        // This dataSnapshot is the "growingCoku" leaf in Firebase of the App node
                        if (dataSnapshot.exists() && dataSnapshot.getValue() != null) {
                            Float planPer = dataSnapshot.getValue(float.class);
                            if (planPer != null) {
                                PlanAdapter.growingCokuDb = planPer;
                                planAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }).addOnFailureListener(e -> Utils.showToastMessage(getContext(), e.getMessage()));
    }
}

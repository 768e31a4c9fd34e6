/*
 * Shows a ranking list. It reads the Ranking node of the Realtime Database once, maps each child
 * to a User, sorts the list by User's natural order and binds it to a vertical RecyclerView. A
 * Lottie animation is visible while loading and is hidden once the data is bound.
 */
package com.prilavio.dev.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prilavio.dev.Adapter.RankingAdapter;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class RankingActivity extends AppCompatActivity {

    LottieAnimationView lottieAnimationView;
    RecyclerView recyclerView;
    DatabaseReference rankingRef;
    RankingAdapter rankingAdapter;
    ArrayList<User> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        rankingRef = FirebaseDatabase.getInstance().getReference("Ranking");
        lottieAnimationView = findViewById(R.id.shimmerLottie);
        recyclerView = findViewById(R.id.rankingRecylerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        arrayList = new ArrayList<>();
        // The adapter built here is never attached. The RecyclerView gets its adapter only in
        // getData's success callback.
        rankingAdapter = new RankingAdapter(this,arrayList);
        getData();
    }

    private void getData() {
        // A single read with get, so later changes under Ranking do not refresh the list. With no
        // children the list stays empty, but the animation is still hidden.
        rankingRef.get().addOnSuccessListener(snapshot -> {
            for (DataSnapshot snap : snapshot.getChildren()) {
                User model = snap.getValue(User.class);
                arrayList.add(model);
            }
            // Collections.sort needs User to implement Comparable, and User's compareTo decides
            // the rank order.
            Collections.sort(arrayList);
            rankingAdapter = new RankingAdapter(this,arrayList);
            recyclerView.setAdapter(rankingAdapter);
            lottieAnimationView.setVisibility(View.GONE);
        });
    }
}

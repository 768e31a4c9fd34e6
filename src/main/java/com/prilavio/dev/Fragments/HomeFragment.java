/*
 * Drives the home screen of a signed-in user: it shows the user's mining state from the Firebase
 * Realtime Database, runs a countdown while a mining session is active, and credits the earnings
 * when that countdown ends. onCreateView sends a user with no Firebase session to
 * SplashNewActivity; otherwise it prunes expired package entries, binds the views, fills the
 * packages list and the slider, and registers the rewarded-ad listener. onStart attaches
 * valueEventListener to the user's node and onStop detaches it. The listener, miningAlgorithm,
 * rewardBox, unlockDialog and hiziDusur all write to that same node, so each of their writes comes
 * back through the listener and redraws the screen.
 */
package com.prilavio.dev.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.prilavio.dev.Activity.AccountActivity;
import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.Activity.RankingActivity;
import com.prilavio.dev.Activity.SplashNewActivity;
import com.prilavio.dev.Adapter.PackagesAdapter;
import com.prilavio.dev.Adapter.PackagesItem;
import com.prilavio.dev.Adapter.SlideAdapter;
import com.prilavio.dev.Adapter.SliderItem;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.NotificationHelper;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.FirebaseDBObject;
import com.prilavio.dev.Utils.Utils;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.smarteist.autoimageslider.SliderView;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.event.Yodo1MasAdEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fields below are shared between the lifecycle methods, the database callbacks and the click
 * handlers, and all of them are touched only on the main thread.
 */
public class HomeFragment extends Fragment {
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    /**
     * Every per-user read and write in this class goes through this reference with uid as the next
     * child, so it points at "Users" and not at a single user.
     */
    DatabaseReference databaseReference = firebaseDatabase.getReference().child("Users");
    /**
     * This same list instance is passed to PackagesAdapter in setUpPackage, so filling it after
     * the adapter is built is enough for the adapter to show the items.
     */
    public ArrayList<PackagesItem> packagesItems = new ArrayList();
    LottieAnimationView lottieAnimationView,purpleAnim;

    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    public PackagesAdapter packagesAdapter;
    public RecyclerView packagesRecylerView;
    /**
     * Becomes true once a snapshot shows a speed of 125 or more, and in this class it is never set
     * back to false; the mining click reads it to decide whether to skip the interstitial.
     */
    public boolean vipUser;
    ImageView accountImg, detailsBtn;
    LinearLayout detailsLinear, onClickDetailsLinear;
    View view;
    Button miningBtn;
    Context context;
    /**
     * Stays null when no user is signed in, and onStart and onStop then skip attaching and
     * detaching the listener.
     */
    String uid;
    TextView miningSpeedTw, countCokuTw, totalCokuTw, miningEnabledTw;
    ProgressBar miningPb;
    User user;
    boolean isDetails;
    /**
     * Carries the delayed text-color resets posted by onTick, so onStop can drop all of them with
     * removeCallbacksAndMessages(null).
     */
    Handler myHandler;
    public ImageView rankingImg,homeBar;
    MaterialCardView watchAdsCard;
    /**
     * Set from the mining speed in onDataChange and by the unlock dialog; the mining button either
     * starts a session or opens the unlock dialog depending on it.
     */
    boolean isMiningUnLock;
    /**
     * Prevents a second CountDownTimer from starting when the listener fires again while a session
     * is already counting down.
     */
    Boolean timerRunning = false;
    CountDownTimer countDownTimer;
    public SliderView sliderView;
    /**
     * Per-second earning rate read from App/saniyelikKazanc; it stays 0 until that read succeeds,
     * so ticks before then show only the stored balance.
     */
    float growingCokuSecond = 0;
    FirebaseDBObject firebaseDBObject = new FirebaseDBObject();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new Handler is made on each view creation so that it belongs to the main thread that
        // runs the lifecycle callbacks.
        view = inflater.inflate(R.layout.activity_home_fragment, container, false);
        myHandler = new Handler();
        context = view.getContext();
        // Without a signed-in user the splash screen is started and the host activity finished,
        // but the views below are still bound so that onCreateView can return a view.
        if (auth.getCurrentUser() != null) {
            uid = auth.getCurrentUser().getUid();
            // checkPackageDate only reads and writes the database, so it can run before the views
            // exist.
            checkPackageDate();
        } else {
            startActivity(new Intent(getActivity(), SplashNewActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        // findViewById also hides the root view; it stays hidden until the first onDataChange
        // makes it visible, so no half-filled screen is shown.
        findViewById();
        setUpPackage();
        onClickViews();
        lottieAnim();
        slider();
        // The reward listener has to be registered before any rewarded ad can be shown from the
        // card.
        loadAdsFunc();
        return view;

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This value is replaced in onCreateView by the inflated view's context.
        this.context = context;
    }

    /**
     * Runs on every change under Users/uid: it redraws speed, daily amount and balance, picks the
     * speed tier, and then either starts the countdown for an active session or resets the idle
     * controls.
     */
    ValueEventListener valueEventListener = new ValueEventListener() {

        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Undoes the GONE set in findViewById once data arrives.
            view.setVisibility(View.VISIBLE);
            try {
                if (snapshot.exists() && snapshot.getValue() != null) {
                    user = snapshot.getValue(User.class);

                    // The rate is fetched asynchronously, so the tier and timer logic below runs
                    // straight away with whatever growingCokuSecond held before.
                    firebaseDatabase.getReference().child("App").child("saniyelikKazanc").get().addOnSuccessListener(rateSnapshot -> {
                        if (rateSnapshot.exists() && rateSnapshot.getValue()!=null){
                            Float growingCoku = rateSnapshot.getValue(float.class);
                            if (growingCoku != null) {
                                growingCokuSecond = growingCoku;
                                miningSpeedTw.setText(user.getMiningSpeed() + "");
                                // Turns the per-second rate into a 24-hour total: a rate of 0.0001
                                // gives 0.0001 * 86400 = 8.64, which rounds to 9, and at speed 3
                                // the label shows 27.
                                int saatlikKazancInt = Math.round(growingCokuSecond * 24 * 60 * 60);
                                countCokuTw.setText((saatlikKazancInt * user.getMiningSpeed()) + "");
                                // The adapter gets the unrounded 24-hour amount (8.64 in the same
                                // example), while the label above uses the rounded one.
                                PackagesAdapter.growingCokuDb = growingCokuSecond * 24 * 60 * 60;
                                // Package counts are refreshed only after the rate is known, so
                                // the adapter redraws with both values in place.
                                getPackagesCount();
                            }
                        }
                    });

                    //kazanım hızı
                    boolean isMining = snapshot.child("Mining").child("miningEnabled").getValue(boolean.class) != null;
                    // Three tiers: speed 0 is locked, 125 or more is the VIP look with purple
                    // progress and the purple animation, and anything else is the standard look.
                    if (user.getMiningSpeed() == 0) {
                        isMiningUnLock = false;
                        miningBtn.setText(getResources().getString(R.string.lock));
                    } else if (user.getMiningSpeed() >= 125) {
                        vipUser = true;
                        miningPb.getProgressDrawable().setColorFilter(
                                getResources().getColor(R.color.purple), android.graphics.PorterDuff.Mode.SRC_IN);
                        purpleAnim.setVisibility(View.VISIBLE);
                        isMiningUnLock = true;
                        if (getContext() != null) {
                            miningBtn.setText(getContext().getString(R.string.mining_coku));
                        }
                    } else {
                        isMiningUnLock = true;
                        miningPb.getProgressDrawable().setColorFilter(
                                getResources().getColor(R.color.color1), android.graphics.PorterDuff.Mode.SRC_IN);
                        purpleAnim.setVisibility(View.GONE);
                        if (getContext() != null) {
                            miningBtn.setText(getContext().getString(R.string.mining_coku));
                        }
                    }
                    // Shows the unlock flag as the literal text "true" or "false".
                    miningEnabledTw.setText(String.valueOf(isMiningUnLock));

                    // Active-session branch: the stored finish time and the current timestamp set
                    // the length of the countdown.
                    if (isMining) {
                        miningPb.setProgress(100);
                        lottieAnimationView.setSpeed(3.0f);
                        Long finishMiningTime = snapshot.child("Mining").child("finishMiningTime").getValue(long.class);
                        long finishMiningTimeLong;
                        if (finishMiningTime != null) {
                            finishMiningTimeLong = finishMiningTime;
                        } else {
                            finishMiningTimeLong = 0L;
                        }
                        long timeStamp = firebaseDBObject.getTimestamp();
                        // Remaining time is finish minus now: a finish of 4,600,000 and a now of
                        // 1,000,000 give a countdown of 3,600,000 ms.
                        long millisInFuture = finishMiningTimeLong - timeStamp;
                        // A missing finish time or a zero timestamp ends the callback here, before
                        // the button is disabled or a timer is made.
                        if (finishMiningTimeLong == 0 || timeStamp == 0) return;
                        miningBtn.setEnabled(false);
                        // A later snapshot during a running countdown only disables the button
                        // again and returns, so the running timer stays in place.
                        if (timerRunning) return;
                        timerRunning = true;
                        // The session length arrives in a separate async read, so it is kept in an
                        // AtomicInteger that both the callback and onTick can reach; while it is
                        // still 0, onTick skips its updates.
                        AtomicInteger miningtimeMS = new AtomicInteger();
                        firebaseDatabase.getReference().child("App").child("miningTime").get().addOnSuccessListener(miningTimeSnapshot -> {
                            if (miningTimeSnapshot.exists() && miningTimeSnapshot.getValue()!=null){
                                Integer miningTime = miningTimeSnapshot.getValue(int.class);
                                if (miningTime != null) {
                                    miningtimeMS.set(miningTime);
                                }
                            }
                        });
                        // Ticks once a second for the remaining time computed above.
                        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (getContext() != null && miningtimeMS.get() > 0) {
                                    // kalanSure is the number of seconds already mined: with a
                                    // miningTime of 3,600,000 ms and 3,599,000 ms left it is 3600
                                    // - 3599 = 1.
                                    int kalanSure = (int) ((miningtimeMS.get() / 1000) - (millisUntilFinished / 1000));
                                    // Live balance is seconds mined times speed times the
                                    // per-second rate, added to the stored balance: 1 * 3 * 0.0001
                                    // + 50 = 50.0003.
                                    float cokuDekont = (kalanSure * user.getMiningSpeed() * growingCokuSecond) + user.getCokuCoin();
                                    // The pattern adds grouping separators and five decimals in
                                    // the device locale, so the value above shows as 50.00030.
                                    totalCokuTw.setText(String.format(Locale.getDefault(), "%1$,.5f", cokuDekont));
                                    //Rakam animasyonlu şekilde deiştigi dönem aşağıdki kodlar başlıyor.
                                    if (user.getMiningSpeed() >= 125) {
                                        totalCokuTw.setTextColor(getContext().getResources().getColor(R.color.purple));
                                    } else {
                                        totalCokuTw.setTextColor(getContext().getResources().getColor(R.color.green));
                                    }
                                    // The tier color flashes for 700 ms and then goes back to
                                    // black; the reset goes through myHandler so that onStop can
                                    // cancel it.
                                    myHandler.postDelayed(() -> totalCokuTw.setTextColor(getContext().getResources().getColor(R.color.black)), 700);
                                    // While counting, the mining button shows the time left,
                                    // formatted by Utils.
                                    miningBtn.setText(Utils.formatMilliSecondsToTime(millisUntilFinished));
                                }
                            }

                            @Override
                            public void onFinish() {
                                // On finish the whole session is credited from App/growingCoku, a
                                // per-session amount, instead of summing the ticks.
                                if (getContext() != null){
                                    FirebaseDatabase.getInstance().getReference().child("App").get().addOnSuccessListener(appSnapshot -> {
                                        Long growingCoin = appSnapshot.child("growingCoku").getValue(long.class);
                                        if (growingCoin != null) {
                                            // Session credit is the base amount times the user's
                                            // speed: 9 * 3 = 27.
                                            long totalCoin = growingCoin * user.getMiningSpeed();
                                            Map<String, Object> map = new HashMap();
                                            // ServerValue.increment adds to cokuCoin on the
                                            // server, so the write does not depend on the balance
                                            // cached in user.
                                            map.put("cokuCoin", ServerValue.increment(totalCoin));
                                            //kullanicinin clicks tablosundan alip topluyoruz
                                            databaseReference.child(uid).child("Mining").removeValue().addOnSuccessListener(unused -> {
                                                databaseReference.child(uid).child("Clicks").child(String.valueOf(System.currentTimeMillis())).child("kazanc").setValue(totalCoin).addOnSuccessListener(unused1 -> {
                                                    // Sums kazanc over every Clicks child, including the
                                                    // "0" entry that miningAlgorithm may have seeded
                                                    // with the earlier balance, and shows that total in
                                                    // countCokuTw.
                                                    FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child("Clicks").get().addOnSuccessListener(clicksSnapshot -> {
                                                        if (clicksSnapshot.hasChildren() && clicksSnapshot.getValue() != null) {
                                                            long total = 0;
                                                            for (DataSnapshot ds : clicksSnapshot.getChildren()) {
                                                                Long today = ds.child("kazanc").getValue(long.class);
                                                                if (today != null) {
                                                                    total += today;
                                                                }
                                                            }
                                                            countCokuTw.setText(String.valueOf(total));
                                                            showFinishedDialog(totalCoin);
                                                            NotificationHelper notificationHelper = new NotificationHelper(context);
                                                            // A fixed notification id of 1 makes each finish
                                                            // notice replace the previous one.
                                                            notificationHelper.getManager().notify(1, notificationHelper.getChannelNotification().build());
                                                        }
                                                    });
                                                });
                                                // These lines run as soon as the Mining node is
                                                // removed and do not wait for the Clicks chain
                                                // above.
                                                timerRunning = false;
                                                // Applies the increment built above to the user's
                                                // balance.
                                                databaseReference.child(uid).updateChildren(map);
                                                lottieAnimationView.setSpeed(1.0f);
                                                miningPb.setProgress(0);
                                                miningBtn.setEnabled(true);
                                            });
                                        }
                                    });
                                }
                            }
                        }.start();

                    } else {
                        // Idle branch: a timer left over from an ended session is cancelled so
                        // that the next session can start a new one.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                            timerRunning = false;
                        }
                        // With no session running, the plain stored balance is shown without
                        // decimal formatting.
                        totalCokuTw.setText(String.valueOf(user.getCokuCoin()));
                        if (getContext() != null && isMiningUnLock) {
                            miningBtn.setText(getContext().getString(R.string.mining_coku));
                        }
                        miningPb.setProgress(0);
                        lottieAnimationView.setSpeed(1.0f);
                        miningBtn.setEnabled(true);
                    }
                }
            } catch (Exception e) {
                // Only exceptions thrown while this method runs land here; the async callbacks
                // started above run later and are outside this try.
                Log.e("TAG", "onDataChange: " + e.getMessage());
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            // A failed or refused read is shown as a toast with the database error text.
            Utils.showToastMessage(getContext(), error.getMessage());
        }
    };

    /**
     * Registers the reward listener on the Yodo1Mas singleton; only the earned-reward callback
     * does anything, and it grants the reward through rewardBox.
     */
    private void loadAdsFunc() {
        Yodo1Mas.getInstance().setRewardListener(new Yodo1Mas.RewardListener() {
            @Override
            public void onAdvertRewardEarned(Yodo1MasAdEvent event) {
                rewardBox();
            }

            @Override
            public void onAdOpened(Yodo1MasAdEvent event) {

            }

            @Override
            public void onAdError(Yodo1MasAdEvent event, Yodo1MasError error) {
            }

            @Override
            public void onAdClosed(Yodo1MasAdEvent event) {
            }
        });

        // After 2.5 s the card is reconsidered, and only when a rewarded ad is loaded; this uses a
        // fresh Handler, so onStop does not cancel it.
        new Handler().postDelayed(() -> {
            if (Yodo1Mas.getInstance().isRewardedAdLoaded()) {
                loadReward();
            }
        }, 2500);
    }

    /**
     * Decides whether the watch-ads card shows, using the cooldown end stored as adsFinishTime in
     * the "myPref" preferences.
     */
    private void loadReward() {
        if (getActivity() == null) return;
        SharedPreferences myPref = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();
        Long lastRewardTime = myPref.getLong("adsFinishTime", 0);
        long currentTime = firebaseDBObject.getTimestamp();
        Log.d("TAG", "loadRewardADS: " + lastRewardTime);
        Log.d("TAG", "loadRewardCURRENT: " + currentTime);
        // A first run, with no stored value, only sets the cooldown end to now plus App/Ads/time
        // and leaves the card hidden; with a time of 3,600,000 the card can appear on a later call
        // once that hour has passed.
        if (lastRewardTime == 0) {
            firebaseDatabase.getReference().child("App").child("Ads").child("time").get()
                    .addOnSuccessListener(snapshot -> {
                        if (snapshot.exists()) {
                            Long time = snapshot.getValue(long.class);
                            if (time != null) {
                                editor.putLong("adsFinishTime", currentTime + time);
                                editor.apply();
                            }
                        }
                    });
            return;
        }

        // Card shows only after the stored cooldown end has passed.
        if (currentTime > lastRewardTime) {
            watchAdsCard.setVisibility(View.VISIBLE);
        } else {
            watchAdsCard.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view field; it has to run before onClickViews and any listener callback that
     * uses these fields.
     */
    private void findViewById() {
        view.setVisibility(View.GONE);
        lottieAnimationView = view.findViewById(R.id.lottie_layer_name);
        miningSpeedTw = view.findViewById(R.id.miningSpeedTw);
        countCokuTw = view.findViewById(R.id.growingCoinTw);
        totalCokuTw = view.findViewById(R.id.totalCokuTw);
        miningBtn = view.findViewById(R.id.miningBtn);
        detailsBtn = view.findViewById(R.id.openExpDetails);
        detailsLinear = view.findViewById(R.id.mainDetailsLy);
        onClickDetailsLinear = view.findViewById(R.id.detailsOnLinear);
        miningPb = view.findViewById(R.id.miningPbar);
        accountImg = view.findViewById(R.id.accountImg);
        miningEnabledTw = view.findViewById(R.id.miningEnabledTw);
        watchAdsCard = view.findViewById(R.id.watchAdsCard);
        // The card starts hidden and becomes visible only through loadReward.
        watchAdsCard.setVisibility(View.GONE);
        homeBar = view.findViewById(R.id.homeBar);
        sliderView = view.findViewById(R.id.imageSlider);
        rankingImg = view.findViewById(R.id.rankingImg);
        purpleAnim = view.findViewById(R.id.purpleCrystalAnim);
    }

    /**
     * Grants an ad reward: it restarts the cooldown from App/Ads/time and adds App/Ads/reward to
     * the user's balance.
     */
    private void rewardBox() {
        firebaseDatabase.getReference().child("App").child("Ads").get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists()) {
                Float reward = snapshot.child("reward").getValue(float.class);
                Long time = snapshot.child("time").getValue(long.class);
                long currentTime = firebaseDBObject.getTimestamp();
                // Cooldown is written whenever a time is configured, even when no reward value
                // exists.
                if (time != null) {
                    if (getActivity() == null) return;
                    SharedPreferences myPref = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPref.edit();
                    editor.putLong("adsFinishTime", currentTime + time);
                    editor.apply();
                    if (reward != null) {
                        // Balance is set to an absolute value built from the cached user snapshot,
                        // for example 50 + 2.5 = 52.5.
                        double totalMoney = user.getCokuCoin() + reward;
                        databaseReference.child(uid).child("cokuCoin").setValue(totalMoney)
                                .addOnSuccessListener(unused -> {
                                    watchAdsCard.setVisibility(View.GONE);
                                    // The reward is shown with two decimals inside the
                                    // ads_reward_coku string.
                                    String rewardText = String.format(Locale.getDefault(), "%.2f", reward);
                                    Utils.showToastMessage(getContext(), requireActivity().getResources().getString(R.string.ads_reward_coku, rewardText));
                                });
                    }
                }
            }
        });
    }

    /**
     * With no rewarded ad loaded, tapping the card does nothing.
     */
    private void showRewardedAds() {
        if (Yodo1Mas.getInstance().isRewardedAdLoaded()) {
            if (getActivity() == null) return;
            Yodo1Mas.getInstance().showRewardedAd(getActivity());
        }
    }

    private void onClickViews() {
        homeBar.setOnClickListener(v -> {
            // Opens the drawer through a static field on MainActivity.
            MainActivity.drawerLayout.openDrawer(Gravity.START);
        });
        watchAdsCard.setOnClickListener(v -> showRewardedAds());
        accountImg.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), AccountActivity.class));
        });

        rankingImg.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), RankingActivity.class));
        });

        detailsLinear.setOnClickListener(detailsOnClick);
        detailsBtn.setOnClickListener(detailsOnClick);

        // When unlocked, a session is started and an interstitial may follow; when locked, the
        // unlock dialog is shown.
        miningBtn.setOnClickListener(v -> {
            if (isMiningUnLock) {
                miningAlgorithm();
                // Interstitial is skipped only when ads are switched off in Utils and the user is
                // VIP; every other case tries to show one.
                if (!Utils.ADS_STATUS && vipUser) {
                    return;
                }
                showInterstitial();
            } else {
                unlockDialog();
            }
        });
    }

    private void showInterstitial() {
        if (Yodo1Mas.getInstance().isInterstitialAdLoaded()) {
            if (getActivity() == null) return;
            Yodo1Mas.getInstance().showInterstitialAd(getActivity());
        }
    }

    /**
     * The adapter is built before the list is filled; because it holds the same list, the four
     * items appear when it is attached.
     */
    private void setUpPackage() {
        packagesAdapter = new PackagesAdapter(packagesItems, getContext());
        packagesRecylerView = view.findViewById(R.id.packagesRecylerView);
        packagesItems.clear();
        // These display names line up with the lowercase order keys counted in getPackagesCount
        // and checked in checkPackageDate.
        packagesItems.add(new PackagesItem("Pandora", R.drawable.pandora_package));
        packagesItems.add(new PackagesItem("Anaconda", R.drawable.anaconda_package));
        packagesItems.add(new PackagesItem("Mega Chow", R.drawable.diamondpackage));
        packagesItems.add(new PackagesItem("Megalodon", R.drawable.megalodon_package));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        packagesRecylerView.setLayoutManager(layoutManager);
        // Fixed size is declared for the horizontal list, so changes to the items do not make the
        // RecyclerView measure itself again.
        packagesRecylerView.setHasFixedSize(true);
        packagesRecylerView.setAdapter(packagesAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and detaching in onStop limits database updates to the time the fragment
        // is started.
        if (uid != null) databaseReference.child(uid).addValueEventListener(valueEventListener);
    }

    /**
     * Starts a mining session by writing the Mining node; the listener then sees miningEnabled and
     * starts the countdown.
     */
    private void miningAlgorithm() {
        databaseReference.child(uid).get().addOnSuccessListener(snapshot -> {
            try {
                Map<String, Object> miningStatusMap = new HashMap<>();
                FirebaseDatabase.getInstance().getReference().child("App").get().addOnSuccessListener(appSnapshot -> {
                    if (appSnapshot.exists()&&appSnapshot.getValue()!=null){
                        // Finish time is the local timestamp plus App/miningTime: 1,000,000 +
                        // 3,600,000 = 4,600,000.
                        long timeStamp = firebaseDBObject.getTimestamp();
                        Long timeLong = appSnapshot.child("miningTime").getValue(long.class);
                        Long finishTime = null;
                        if (timeLong != null) {
                            finishTime = timeStamp + timeLong;
                        }
                        // lastMiningTime is set by the server, while finishMiningTime comes from
                        // firebaseDBObject's timestamp; the countdown uses only the latter.
                        miningStatusMap.put("lastMiningTime", ServerValue.TIMESTAMP);
                        // With no miningTime configured this value is null, so updateChildren
                        // stores no finish time and the listener returns early without starting a
                        // countdown.
                        miningStatusMap.put("finishMiningTime", finishTime);
                        miningStatusMap.put("miningEnabled", true);
                        databaseReference.child(uid).child("Mining").updateChildren(miningStatusMap).addOnSuccessListener(unused -> {
                            //Eger kullanıcı ilk defa madene başliyorsa clicks tablosundan sifir numarali sıraya bakıyoruz
                            //o sıra yoksa kayıt olmadan evvelki parayiyapıstiriyoruz
                            databaseReference.child(uid).child("Clicks").child("0").get().addOnSuccessListener(firstClickSnapshot -> {
                                // Seeds Clicks/0 with the current balance only when that child is
                                // absent, so the earned total summed in onFinish starts from the
                                // balance held before the first session.
                                if (!firstClickSnapshot.exists() && firstClickSnapshot.getValue() == null)
                                    databaseReference.child(uid).child("Clicks").child("0").child("kazanc").setValue(user.getCokuCoin());
                            });
                            // The success toast is skipped when the fragment is no longer attached
                            // to an activity.
                            if (getActivity() == null) return;
                            Utils.showToastMessage(getContext(), getText(R.string.successful).toString());
                        });
                    }
                });
            } catch (Exception e) {
                Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The animation loads after 1.5 s and then loops forever; the listener later only changes its
     * speed, 3x while mining and 1x when idle.
     */
    private void lottieAnim() {
        new Handler().postDelayed(() -> {
            lottieAnimationView.setAnimation("altin_boga.json");
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();
        }, 1500);
    }

    /**
     * Unlocks mining by setting miningSpeed to 1, which the listener then treats as the standard
     * tier.
     */
    public void unlockDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.unlock_rank_dialog);
        Button unlockBtn = dialog.findViewById(R.id.rankUnlockBtn);
        Button dismissBtn = dialog.findViewById(R.id.rankDismissBtn);

        unlockBtn.setOnClickListener(v -> {
            Map<String, Object> map = new HashMap<>();
            map.put("miningSpeed", 1);
            try {
                databaseReference.child(uid).updateChildren(map).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Setting the flag here lets the button start a session at once, before
                        // the listener has reported the new speed.
                        isMiningUnLock = true;
                        Utils.showToastMessage(getContext(), getString(R.string.successful));
                        dialog.dismiss();
                    }
                });
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        dismissBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Four info slides, each a title, an image address and a detail text, cycle on their own.
     */
    private void slider() {
        SlideAdapter sliderAdapter = new SlideAdapter(getContext());
        sliderAdapter.addItem(new SliderItem(getResources().getString(R.string.what_is_coku_name), "https://i.hizliresim.com/5WQbso.jpg", getResources().getString(R.string.what_is_coku_detail)));
        sliderAdapter.addItem(new SliderItem(getResources().getString(R.string.coku_is_safe_name), "https://i.hizliresim.com/Nd0KkX.jpg", getResources().getString(R.string.coku_is_safe_detail)));
        sliderAdapter.addItem(new SliderItem(getResources().getString(R.string.how_to_mine_name), "https://i.hizliresim.com/3n2zHe.jpg", getResources().getString(R.string.how_to_mining_detail)));
        sliderAdapter.addItem(new SliderItem(getResources().getString(R.string.what_does_speed_name), "https://i.hizliresim.com/2scCQA.jpg", getResources().getString(R.string.what_does_speed_mine)));
        sliderView.setSliderAdapter(sliderAdapter);
        sliderView.startAutoCycle();
    }

    /**
     * Toggles the details panel and flips the arrow icon; the same listener is attached to both
     * the panel and the button, so isDetails is the one source of the panel state.
     */
    public View.OnClickListener detailsOnClick = v -> {
        if (isDetails) {
            isDetails = false;
            detailsLinear.setVisibility(View.GONE);
            detailsBtn.setImageResource(R.drawable.ic_angle_down);
        } else {
            isDetails = true;
            detailsLinear.setVisibility(View.VISIBLE);
            detailsBtn.setImageResource(R.drawable.ic_angle_up);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (uid != null) databaseReference.child(uid).removeEventListener(valueEventListener);
        // Drops any pending color resets so that none of them run after the fragment stops.
        myHandler.removeCallbacksAndMessages(null);
        // onStart's listener starts the countdown again from the stored finish time
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            timerRunning = false;
        }
    }

    /**
     * Shows a non-cancelable dialog with the credited amount; only its button closes it, and the
     * window is widened to the full screen width and centered.
     */
    private void showFinishedDialog(long totalCoin) {
        if (getActivity() != null) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.mining_finish_ly);
            Button button = dialog.findViewById(R.id.miningFinishedBtn);
            TextView detailTw = dialog.findViewById(R.id.miningFinishedDetailTw);

            // Session credit, 27 in the earlier example, is formatted into the
            // mining_finished_dialog_dl string.
            detailTw.setText(getResources().getString(R.string.mining_finished_dialog_dl, totalCoin));
            button.setOnClickListener(v -> dialog.dismiss());
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }
    }

    /**
     * Counts the children under each package type in Orders/uid/Packages and stores the counts in
     * PackagesAdapter's static fields.
     */
    private void getPackagesCount() {
        FirebaseDatabase.getInstance().getReference().child("Orders").child(uid).child("Packages").get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists() && snapshot.getValue() != null) {
                // A missing type leaves the previous static count unchanged rather than setting it
                // to 0.
                if (snapshot.child("pandora").exists()) {
                    PackagesAdapter.pandora = (int) snapshot.child("pandora").getChildrenCount();
                }
                if (snapshot.child("anaconda").exists()) {
                    PackagesAdapter.anaconda = (int) snapshot.child("anaconda").getChildrenCount();
                }
                if (snapshot.child("megachow").exists()) {
                    PackagesAdapter.megachow = (int) snapshot.child("megachow").getChildrenCount();
                }
                if (snapshot.child("megalodon").exists()) {
                    PackagesAdapter.megalodon = (int) snapshot.child("megalodon").getChildrenCount();
                }
            }
            // Adapter is refreshed even when the user has no packages.
            packagesAdapter.notifyDataSetChanged();
        }).addOnFailureListener(e -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Each child under a package type holds an expiry time as a string of millis; expired entries
     * are deleted and the user's speed is lowered by that type's amount.
     */
    private void checkPackageDate() {
        firebaseDatabase.getReference().child("Orders").child(uid).child("Packages").get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists() && snapshot.getValue() != null) {
                long currentTime = firebaseDBObject.getTimestamp();
                if (snapshot.child("pandora").exists()) {
                    for (DataSnapshot ds : snapshot.child("pandora").getChildren()) {
                        String time = ds.getValue(String.class);
                        if (time != null) {
                            // Expiry is compared with firebaseDBObject's timestamp; a value that
                            // is not a number makes Long.parseLong throw inside this callback.
                            if (currentTime > Long.parseLong(time)) {
                                ds.getRef().removeValue();
                                // Pandora takes away 125, the same value as the VIP threshold in
                                // onDataChange.
                                hiziDusur(125);
                            }
                        }

                    }
                }
                if (snapshot.child("anaconda").exists()) {
                    for (DataSnapshot ds : snapshot.child("anaconda").getChildren()) {
                        String time = ds.getValue(String.class);
                        if (time != null) {
                            if (currentTime > Long.parseLong(time)) {
                                ds.getRef().removeValue();
                                // Anaconda takes away 10.
                                hiziDusur(10);
                            }
                        }
                    }
                }
                if (snapshot.child("megachow").exists()) {
                    for (DataSnapshot ds : snapshot.child("megachow").getChildren()) {
                        String time = ds.getValue(String.class);
                        if (time != null) {
                            if (currentTime > Long.parseLong(time)) {
                                ds.getRef().removeValue();
                                // Megachow takes away 5.
                                hiziDusur(5);
                            }
                        }
                    }
                }
                if (snapshot.child("megalodon").exists()) {
                    for (DataSnapshot ds : snapshot.child("megalodon").getChildren()) {
                        String time = ds.getValue(String.class);
                        if (time != null) {
                            if (currentTime > Long.parseLong(time)) {
                                ds.getRef().removeValue();
                                // Megalodon takes away 3.
                                hiziDusur(3);
                            }
                        }
                    }
                }
            }
        }).addOnFailureListener(e -> Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Reads the current speed and writes back the speed minus dusurtulecek, for example 128 - 125
     * = 3; a missing speed value skips the write.
     */
    private void hiziDusur(int dusurtulecek) {
        databaseReference.child(uid).get().addOnSuccessListener(snapshot -> {
            if (snapshot.exists() && snapshot.getValue() != null) {
                Integer miningSpeed = snapshot.child("miningSpeed").getValue(int.class);
                if (miningSpeed != null) {
                    int switchSpeed = miningSpeed - dusurtulecek;
                    Map<String, Object> map = new HashMap<>();
                    map.put("miningSpeed", switchSpeed);
                    databaseReference.child(uid).updateChildren(map);
                }
            }
        });
    }
}

/*
 * Hosts the signed-in area of the app. A bottom navigation bar swaps four fragments in one
 * container, and a side drawer either mirrors those tabs, opens external pages or starts an email
 * chooser. onCreate reads the current user's uid, loads the banner ad, wires the drawer and the
 * bottom bar, shows HomeFragment and then posts a version check to the main-thread handler.
 * onStart stores the messaging token under Users/<uid>. The version check compares App/version in
 * the database with the bundled version string and may show an update dialog that cannot be
 * dismissed. onDestroy releases the ad views and drops pending handler work.
 */
package com.prilavio.dev.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.prilavio.dev.Fragments.HomeFragment;
import com.prilavio.dev.Fragments.ProfileFragment;
import com.prilavio.dev.Fragments.ReferenceFragment;
import com.prilavio.dev.Fragments.UpgradeFragment;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.facebook.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;
import com.yodo1.mas.error.Yodo1MasError;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * These are static, so they can be reached through the class. Each onCreate reassigns them to
     * the views of the newest activity.
     */
    public static BottomNavigationView bottomNav;
    public static DrawerLayout drawerLayout;
    Intent i;
    /**
     * Set only when a user is signed in at creation time. UpdateToken uses it as the child key
     * under Users.
     */
    String uid;
    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    DatabaseReference databaseReference = firebaseDatabase.getReference().child("Users");
    FirebaseAuth auth = FirebaseAuth.getInstance();
    boolean vipUser = true;
    /**
     * Created while the activity is being constructed on the main thread, so posted work runs on
     * that thread. onDestroy empties its queue.
     */
    Handler handler = new Handler();
    private AdView adView;

    private Yodo1MasBannerAdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (auth.getCurrentUser() != null) {
            uid = auth.getCurrentUser().getUid();
        }

        bannerAdView = findViewById(R.id.yodo1_mas_banner);
        // loadAds looks the banner view up again before it requests an ad.
        loadAds();

        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawerLayout,R.string.nav_bar_open,R.string.nav_bar_close);
        drawerLayout.addDrawerListener(toggle);
        setDrawerListener();
        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        bottomNav.setOnNavigationItemReselectedListener(reselectedListener);
        // The first fragment is set directly rather than through the bottom bar, so navListener
        // does not run for it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        // Posting delays the database version check until the current main-thread message, which
        // includes this onCreate, has finished.
        handler.post(MainActivity.this::versionControl);
    }

    private void loadAds() {
        // The init result is only logged on failure. The banner below requests an ad right away,
        // without waiting for init to finish.
        Yodo1Mas.getInstance().init(this, "YOUR_YODO1_APP_KEY", new Yodo1Mas.InitListener() {
            @Override
            public void onMasInitSuccessful() {}

            @Override
            public void onMasInitFailed(@NonNull Yodo1MasError error) {
                Log.e("TAG", "onMasInitFailed: " + error.getMessage());
            }
        });
        bannerAdView = findViewById(R.id.yodo1_mas_banner); // Banner Ad
        bannerAdView.loadAd();
    }

    private void closeAppDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getText(R.string.close_app))
                .setNegativeButton(android.R.string.no, (dialog, i) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(android.R.string.yes, (dialog, i) -> {
                    finish();
                }).show();
    }

    @Override
    public void onBackPressed() {
        closeAppDialog();
    }

    /**
     * Each selection builds a new fragment instance, so a tab's fragment state is not kept between
     * switches. An id outside the four returns false, which leaves the bar's selection unchanged.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                Fragment selectedFragment = null;
                switch (item.getItemId()) {
                    case R.id.item1:
                        selectedFragment = new HomeFragment();
                        break;
                    case R.id.item2:
                        selectedFragment = new UpgradeFragment();
                        break;
                    case R.id.item3:
                        selectedFragment = new ReferenceFragment();
                        break;
                    case R.id.item4:
                        selectedFragment = new ProfileFragment();
                        break;
                }
                if (selectedFragment == null) return false;
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,selectedFragment).commit();
                return true;
            };

    /**
     * Because a reselect listener is set, tapping the tab that is already selected calls this
     * no-op instead of navListener, so the current fragment is not rebuilt.
     */
    private final BottomNavigationView.OnNavigationItemReselectedListener reselectedListener = item -> {

    };

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_item_website:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Utils.webSiteUrl));
                startActivity(i);
                break;
            case R.id.nav_item_1:
                i = new Intent(MainActivity.this,AboutActivity.class);
                startActivity(i);
                break;
            case R.id.nav_item_2:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Utils.telegramUrl));
                startActivity(i);
                break;
            case R.id.nav_item_3:
                i = new Intent(Intent.ACTION_SEND);
                String emailTo = "support@nimbus.example";
                i.putExtra(Intent.EXTRA_EMAIL,new String[]{emailTo});
                i.putExtra(Intent.EXTRA_SUBJECT, "Hey Nimbus Team!");
                // The message/rfc822 type limits the chooser to email apps. resolveActivity
                // returns null when no such app is installed, and then a toast is shown instead.
                i.setType("message/rfc822");
                if (i.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(i,"Choose an Email client :"));
                } else {
                    Toast.makeText(MainActivity.this, "You don't have any email apps to contact us.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Drawer items 4 to 7 select tabs on the bottom bar. setSelectedItemId fires
            // navListener, so these items swap fragments exactly as a direct tap would.
            case R.id.nav_item_4:
                bottomNav.setSelectedItemId(R.id.item1);
                break;
            case R.id.nav_item_5:
                bottomNav.setSelectedItemId(R.id.item2);
                break;
            case R.id.nav_item_6:
                bottomNav.setSelectedItemId(R.id.item3);
                break;
            case R.id.nav_item_7:
                bottomNav.setSelectedItemId(R.id.item4);
                break;
            case R.id.nav_item_paper:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Utils.whitePaperUrl));
                startActivity(i);
                break;
            case R.id.nav_item_roadmap:
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Utils.roadMapUrl));
                startActivity(i);
                break;
        }
        // The drawer closes for every item, including ids the switch does not handle, and
        // returning true marks the item as handled.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setDrawerListener() {
        NavigationView navV = findViewById(R.id.nav_view);
        View header = navV.getHeaderView(0);
        TextView mailTw = header.findViewById(R.id.headerMailTw);
        // The email is written only when a user is signed in; otherwise the header keeps the text
        // from its layout.
        if (auth.getCurrentUser() != null) {
            mailTw.setText(auth.getCurrentUser().getEmail());
        }
        navV.setNavigationItemSelectedListener(MainActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so the stored token is refreshed each time the activity
        // becomes visible again.
        UpdateToken();
    }

    private void UpdateToken() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("token",s);
            // updateChildren merges, so only the token key under Users/<uid>/Token is written and
            // any sibling keys stay as they are.
            databaseReference.child(uid).child("Token").updateChildren(map);
        });
    }

    private void versionControl() {
        FirebaseDatabase.getInstance().getReference()
                .child("App")
                .child("version")
                .get().addOnSuccessListener(snapshot -> {
                    // A missing node or a null value shows no prompt.
                    if (snapshot.exists() && snapshot.getValue() != null) {
                        String newVersion = snapshot.getValue(String.class);
                        // The remote value is compared with the version string bundled in the
                        // app's resources.
                        String oldVersion = getResources().getString(R.string.version_string);
                        if (newVersion != null) {
                            // Versions compare part by part as whole numbers, so "1.10" is after
                            // "1.9"; a version that is not numbers and dots shows no prompt.
                            try {
                                if (compareVersions(newVersion, oldVersion) > 0) {
                                    showVersionDialog();
                                }
                            } catch (NumberFormatException ignored) {}
                        }
                    }
                }).addOnFailureListener(e -> {
                    Utils.showToastMessage(MainActivity.this,e.getMessage());
        });
    }

    /**
     * Splits both strings on dots and compares their parts as longs from left to right, counting a
     * missing part as 0. The sign of the first unequal pair is the result. For example, "1.2"
     * against "1.2.0" reaches i=2 with 0 against 0 and returns 0, while "2.0" against "1.9"
     * returns a positive value at i=0. A part that is not a number throws NumberFormatException to
     * the caller.
     */
    private static int compareVersions(String version, String other) {
        String[] parts = version.trim().split("\\."), otherParts = other.trim().split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int order = Long.compare(i < parts.length ? Long.parseLong(parts[i]) : 0, i < otherParts.length ? Long.parseLong(otherParts[i]) : 0);
            if (order != 0) return order;
        }
        return 0;
    }

    private void showVersionDialog() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither Back nor a tap outside closes this dialog, and the update button opens the store
        // listing without dismissing it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.version_available_dialog);
        Button updateBtn = dialog.findViewById(R.id.updateBtn);
        updateBtn.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.prilavio.dev"));
            startActivity(i);
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The ad views are released before super.onDestroy. The handler queue is cleared
        // afterwards, so a posted versionControl that has not run yet is dropped.
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}

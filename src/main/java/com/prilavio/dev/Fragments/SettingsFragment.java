/*
 * Drives a settings overlay whose one working control is a dark mode switch. It reads the
 * "darkMode" flag from the "myPrefs" preferences to set the switch. Any change saves the flag,
 * sets AppCompat's night mode for the whole app and closes the overlay. Closing removes the
 * fragment tagged "mainContainer", the tag ProfileFragment uses when it adds this one, and selects
 * item1 in MainActivity's bottomNav.
 */
package com.prilavio.dev.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prilavio.dev.Activity.MainActivity;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class SettingsFragment extends Fragment {

    View view;
    LinearLayout darkModeLy;
    ImageView closeImg;
    SwitchMaterial darkModeSwitch;
    boolean isCheck;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.settings_layout, container, false);
        darkModeLy = view.findViewById(R.id.darkModeLy);
        darkModeSwitch = view.findViewById(R.id.darkSwitch);
        closeImg = view.findViewById(R.id.closeSettingsImg);

        if (getContext() != null) {
            sharedPreferences = getContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            isCheck = sharedPreferences.getBoolean("darkMode", false);
            // The switch is set before its listener is attached, so the stored state does not
            // trigger a save and close.
            darkModeSwitch.setChecked(isCheck);
        }

        darkModeSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                editor.putBoolean("darkMode", true);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                editor.putBoolean("darkMode", false);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            // apply() writes the preference in the background, unlike commit().
            editor.apply();
            closeFragment();
        });

        // An empty listener still makes the row clickable, so it takes taps itself and stops them
        // from reaching views under the overlay.
        darkModeLy.setOnClickListener(view -> {});

        closeImg.setOnClickListener(view -> closeFragment());

        return view;
    }

    private void closeFragment(){
        if (getActivity() != null) {
            Fragment settingFragment = getActivity().getSupportFragmentManager().findFragmentByTag("mainContainer");
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            if (settingFragment != null) {
                ft.remove(settingFragment);
                ft.commit();
                // bottomNav is a static field on MainActivity, so the selection changes without a
                // reference to the activity.
                MainActivity.bottomNav.setSelectedItemId(R.id.item1);
            } else {
                // Shown when no fragment carries the "mainContainer" tag.
                Utils.showToastMessage(getContext(), getText(R.string.error_404).toString());
            }
        }
    }
}

/*
 * Fills a ViewPager with four fixed plan pages built from parallel arrays indexed by page
 * position. Each page shows the plan's name, type, speed factor, a rate scaled from the static
 * growingCokuDb, a one-year contract label and, on the last two pages, a sticker. Its button
 * starts payment with the code for that plan. Returning POSITION_NONE makes notifyDataSetChanged
 * rebuild every page, so a new base rate shows on all of them.
 */
package com.prilavio.dev.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class PlanAdapter extends PagerAdapter
{
    Context context;
    FirebaseDatabase db;
    FirebaseAuth auth;
    /**
     * Used unrounded here, unlike the rounded rate in PackagesAdapter.
     */
    public static float growingCokuDb;
    public static int speed;
    /**
     * These arrays run in parallel: position 0 is Megalodon and 3 is Pandora, which is the reverse
     * of the PackagesAdapter row order. getCount uses packetName's length, so all the arrays and
     * the switches below must keep four entries.
     */
    public String[] packetName = {"Plan 2", "Plan 3", "Plan 4", "Plan 5"};
    public String[] packetType = {"Megalodon", "Mega Chow", "Anaconda", "Pandora"};
    public String[] miningSpeed = {"3" , "5", "10", "125"};
    public int[] packetImg = {R.drawable.megalodon_package,R.drawable.diamondpackage, R.drawable.anaconda_package, R.drawable.pandora_package};
    Button slidePacketBtn;

    public PlanAdapter(Context context, FirebaseDatabase firebaseDatabase, FirebaseAuth firebaseAuth){
        this.context = context;
        this.db = firebaseDatabase;
        this.auth = firebaseAuth;
    }
    @Override
    public int getCount() {
        return packetName.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.row_plan_ly,container,false);

        TextView rowPacketNameTw = view.findViewById(R.id.rowPacketName);
        TextView rowMiningSpeed = view.findViewById(R.id.rowMiningSpeed);
        TextView rowGrowingCoku = view.findViewById(R.id.rowGrowingCoku);
        TextView rowPacketType = view.findViewById(R.id.rowPacketType);
        TextView rowPacketContract = view.findViewById(R.id.rowPacketContract);
        ImageView rowPacketImg = view.findViewById(R.id.rowPacketImg);
        ImageView rowStickerImg = view.findViewById(R.id.rowStickerImg);

        // Overwritten by each page built, so the field refers to the button of the most recently
        // built page; each listener uses its own page's position.
        slidePacketBtn = view.findViewById(R.id.rowPlanBtn);

        String[] packetContract = {context.getResources().getString(R.string.year_1),context.getResources().getString(R.string.year_1),
                context.getResources().getString(R.string.year_1),context.getResources().getString(R.string.year_1)};

        // Shown next to a fixed suffix. For example, growingCokuDb = 0.5 on position 3 gives "62.5
        // & 24/Hs".
        float under50K[] = {growingCokuDb * 3, growingCokuDb * 5, growingCokuDb * 10, growingCokuDb * 125};


        rowPacketNameTw.setText(packetName[position]);
        rowMiningSpeed.setText(miningSpeed[position]);
        rowGrowingCoku.setText(under50K[position] + " & 24/Hs");
        rowPacketType.setText(packetType[position]);
        rowPacketImg.setImageResource(packetImg[position]);
        rowPacketContract.setText(packetContract[position]);

        // Stickers are hidden on the first two pages and set visible on the last two.
        switch (position) {
            case 0:
                rowStickerImg.setVisibility(View.GONE);
                break;

            case 1:
                rowStickerImg.setVisibility(View.GONE);
                break;

            case 2:
                rowStickerImg.setImageResource(R.drawable.popular_value);
                rowStickerImg.setVisibility(View.VISIBLE);
                break;

            case 3:
                rowStickerImg.setImageResource(R.drawable.best_value);
                rowStickerImg.setVisibility(View.VISIBLE);
                break;
        }


        // Codes 1 to 4 match PackagesAdapter's mapping: Megalodon 1, Mega Chow 2, Anaconda 3 and
        // Pandora 4.
        slidePacketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (position){
                    case 0:
                        Utils.startPayment(1,context);
                        break;

                    case 1:
                        Utils.startPayment(2,context);
                        break;

                    case 2:
                        Utils.startPayment(3,context);
                        break;

                    case 3:
                        Utils.startPayment(4,context);
                        break;
                }
            }
        });

        // The page must be added to the container here, and the view itself is returned as the
        // page key that isViewFromObject compares and destroyItem removes.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object obj) {
        container.removeView((View)obj);
    }

    /**
     * Marks every page as changed, so the pager destroys and rebuilds every page on
     * notifyDataSetChanged instead of keeping stale text.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }
}

/*
 * Displays the four mining packages in a RecyclerView, one row per PackagesItem, with each row's
 * speed, owned count and buy button. Rows are bound by position, so positions 0 to 3 stand for
 * Pandora, Anaconda, Megachow and Megalodon, in that order. The owned counts and the base rate
 * live in public static fields that other code sets and every bind and click reads. A click either
 * starts payment through Utils.startPayment or, if the package is already owned, first asks for
 * confirmation in a dialog that sends the same payment code.
 */
package com.prilavio.dev.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;

import java.util.ArrayList;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ViewHolder>
{
    Context context;
    ArrayList<PackagesItem> arrayList;
    /**
     * Owned count per package; the adapter only reads these in onBindViewHolder and the click
     * handler, so new values show only after the rows are bound again.
     */
    public static int anaconda, megalodon, megachow, pandora;
    /**
     * Base rate that each bind rounds to a whole number and then multiplies by the package's
     * factor.
     */
    public static float growingCokuDb;

    public PackagesAdapter(ArrayList<PackagesItem> arrayList, Context context){
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_home_package_ly,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        PackagesItem currentObj = arrayList.get(position);
        holder.packageNameTw.setText(currentObj.getName());
        holder.packageImg.setImageResource(currentObj.getImage());

        // Rounding happens before the multiply, so with growingCokuDb = 2.6 the value used is 3,
        // and 2.4 gives 2.
        int intGrowingCoku = Math.round(growingCokuDb);
        // Indexed directly by position, so the list must hold the four packages in the order shown
        // and no more than four rows. For example, a rounded rate of 3 gives 375, 30, 15 and 9.
        float packageSpeed[] = {intGrowingCoku * 125,intGrowingCoku * 10, intGrowingCoku * 5,intGrowingCoku * 3,}; //PANDORA,ANACONDA,MEGACHOW, MEGALODON

        // The speed is a float, so the appended text ends in ".0", for example "375.0".
        holder.packageSpeedTw.setText(context.getResources().getString(R.string.mining_speed)+packageSpeed[position]);

        // A count of one or more shows "xN", changes the label to buy again and turns the button
        // green; a recycled row starts from the unowned look.
        holder.packageCountTw.setText("");
        holder.packageBtn.setBackgroundTintList(holder.buyTint);
        switch (position){
            case 0:
                if (pandora>=1)
                {
                    holder.packageCountTw.setText("x" + pandora);
                    holder.packageBtn.setText(context.getString(R.string.buy_again));
                    // Only devices above API 23 get a green tint list; older ones get a flat green
                    // background colour instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        holder.packageBtn.setBackgroundTintList(context.getResources().getColorStateList(R.color.green));
                    else
                        holder.packageBtn.setBackgroundColor(context.getResources().getColor(R.color.green));
                }
                else
                {
                    holder.packageBtn.setText(context.getString(R.string.buy));
                }
                break;

            case 1:
                if (anaconda>=1){
                    holder.packageCountTw.setText("x"+anaconda);
                    holder.packageBtn.setText(context.getString(R.string.buy_again));
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        holder.packageBtn.setBackgroundTintList(context.getResources().getColorStateList(R.color.green));
                    else
                        holder.packageBtn.setBackgroundColor(context.getResources().getColor(R.color.green));
                }
                else
                    holder.packageBtn.setText(context.getString(R.string.buy));

                break;

            case 2:
                if (megachow>=1)
                {
                    holder.packageCountTw.setText("x"+megachow);
                    holder.packageBtn.setText(context.getString(R.string.buy_again));
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        holder.packageBtn.setBackgroundTintList(context.getResources().getColorStateList(R.color.green));
                    else
                        holder.packageBtn.setBackgroundColor(context.getResources().getColor(R.color.green));
                }
                else
                    holder.packageBtn.setText(context.getString(R.string.buy));

                break;

            case 3:
                if (megalodon>=1)
                {
                    holder.packageCountTw.setText("x"+megalodon);
                    holder.packageBtn.setText(context.getString(R.string.buy_again));
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        holder.packageBtn.setBackgroundTintList(context.getResources().getColorStateList(R.color.green));
                    else
                        holder.packageBtn.setBackgroundColor(context.getResources().getColor(R.color.green));
                }
                else
                    holder.packageBtn.setText(context.getString(R.string.buy));


                break;
        }

        // The position picks a payment code: Pandora 4, Anaconda 3, Megachow 2 and Megalodon 1.
        // The static count is read at click time, not at bind time.
        holder.packageBtn.setOnClickListener(view ->
        {
            switch (position){
                case 0:
                    {
                        if (pandora >= 1)
                            showAlreadyDialog(4);
                        else
                            Utils.startPayment(4, context);
                    }
                    break;

                case 1:
                    {
                        if (anaconda >= 1)
                            showAlreadyDialog(3);
                        else
                            Utils.startPayment(3, context);
                    }
                    break;

                case 2: {

                        if (megachow >= 1)
                            showAlreadyDialog(2);
                        else
                            Utils.startPayment(2, context);
                    }

                    break;

                case 3:
                    {
                        if (megalodon >= 1)
                            showAlreadyDialog(1);
                        else
                            Utils.startPayment(1, context);
                    }
                    break;
            }
        });
    }

    /**
     * Confirms a repeat purchase of an owned package. "Yes" starts payment with packageCode and
     * closes the dialog, and "No" only closes it. Nothing is shown if the context is null.
     */
    private void showAlreadyDialog(int packageCode)
    {
        if (context!=null)
        {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With the dialog not cancelable, back presses and outside taps do nothing, so only
            // the two buttons close it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.packet_already_selected_ly);

            Button noBtn = dialog.findViewById(R.id.noBtn);
            Button yesBtn = dialog.findViewById(R.id.yesBtn);

            yesBtn.setOnClickListener(view ->
            {
                Utils.startPayment(packageCode,context);
                dialog.dismiss();
            });
            noBtn.setOnClickListener(view -> dialog.dismiss());

            // Copying the current window attributes first means only width, height and gravity
            // change; the dialog spans the screen width and sits centred.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Caches the row's views so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView packageNameTw;
        TextView packageSpeedTw;
        TextView packageCountTw;
        ImageView packageImg;
        Button packageBtn;
        ColorStateList buyTint;
        ImageView packageSaleImg;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            packageNameTw = itemView.findViewById(R.id.rowHomePackageTw);
            packageImg = itemView.findViewById(R.id.rowHomePackageImg);
            packageBtn = itemView.findViewById(R.id.rowHomePackageBtn);
            // Read straight after inflation, before any bind has recoloured the button, so it
            // holds the layout's own tint that each bind restores for unowned rows.
            buyTint = packageBtn.getBackgroundTintList();
            packageSpeedTw = itemView.findViewById(R.id.rowHomePackageSpeedTw);
            packageSaleImg = itemView.findViewById(R.id.rowHomePackageSaleImg);
            packageCountTw = itemView.findViewById(R.id.rowHomePackageCountTw);
        }
    }
}

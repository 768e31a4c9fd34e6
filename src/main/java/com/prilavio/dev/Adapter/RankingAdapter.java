/*
 * Shows a leaderboard of users in the order of the list it is given; it does no sorting itself.
 * Each row shows the full name, the coin total and a rank that is the position plus one. The top
 * four rows each get a Lottie trophy animation from a different asset, and all other rows hide it.
 */
package com.prilavio.dev.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;

import java.util.ArrayList;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder>
{
    Context context;
    ArrayList<User> arrayList;

    public RankingAdapter(Context context, ArrayList<User> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.row_ranking_ly, parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        User currentUser = arrayList.get(position);
        String name = currentUser.getFullName();
        holder.rowNameTw.setText(name);
        String coku = String.valueOf(currentUser.getCokuCoin());
        holder.rowCokuTw.setText(coku);
        // Rank comes only from the position, so the caller's list must already be sorted; for
        // example, the third user in the list is shown as rank 3.
        int rankingNo = position + 1;
        holder.rowRankingNoTw.setText(String.valueOf(rankingNo));

        // Positions 0 to 3 each load their own trophy asset. The default branch hides the
        // animation so that a recycled top-four row shows no trophy further down.
        switch (position) {
            case 0: {
                holder.kingAnim.setVisibility(View.VISIBLE);
                holder.kingAnim.setAnimation("trophy.json");
            }
            break;
            case 1: {
                holder.kingAnim.setVisibility(View.VISIBLE);
                holder.kingAnim.setAnimation("trophy3.json");
            }
            break;
            case 2: {
                holder.kingAnim.setVisibility(View.VISIBLE);
                holder.kingAnim.setAnimation("trophy4.json");
            }
            break;
            case 3: {
                holder.kingAnim.setVisibility(View.VISIBLE);
                holder.kingAnim.setAnimation("trophy2.json");
            }
            break;
            default:
                holder.kingAnim.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Holds the row's three text fields and the trophy animation view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView rowNameTw, rowCokuTw, rowRankingNoTw;
        LottieAnimationView kingAnim;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            rowNameTw = itemView.findViewById(R.id.rowRankingNameTw);
            rowCokuTw = itemView.findViewById(R.id.rowRankingCokuTw);
            rowRankingNoTw = itemView.findViewById(R.id.rowRankingNoTw);
            kingAnim = itemView.findViewById(R.id.kingAnim);

        }
    }

}

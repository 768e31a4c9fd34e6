/*
 * Lists referred users with their user name and registration date, formatted by Utils.getDate.
 * Rows with no date get an empty date field, so a recycled row never shows another user's date.
 */
package com.prilavio.dev.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilavio.dev.Data.User;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RefAdapter extends RecyclerView.Adapter<RefAdapter.ViewHolder>{

    ArrayList<User> arrayList;
    Context context;

    public RefAdapter (ArrayList<User> arrayList, Context context){
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.row_ref_ly,parent,false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        User currentObj = arrayList.get(position);

        holder.refNameTw.setText(currentObj.getUserName());


        // Without a date, the date field is emptied.
        if (currentObj.getRegisterDate() != null)
        {
            // The date goes through its string form and Long.parseLong, so it must print as a
            // plain whole number of the kind Utils.getDate takes. A decimal or exponent form would
            // make parseLong throw NumberFormatException.
            String registerDate = String.valueOf(currentObj.getRegisterDate());
            long timestamp = Long.parseLong(registerDate);
            holder.refDateTw.setText(Utils.getDate(timestamp));
        }
        else holder.refDateTw.setText("");
    }

    @Override
    public int getItemCount() {

        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView refNameTw, refDateTw;
        /**
         * Looked up with the other views but not set during binding.
         */
        CircleImageView refAvailableImg;


        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);

            refNameTw = itemView.findViewById(R.id.rowRefName);
            refDateTw = itemView.findViewById(R.id.rowRefRegisterDate);
            refAvailableImg = itemView.findViewById(R.id.rowRefAvailable);
        }
    }
}

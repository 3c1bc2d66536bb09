/*
 * Shows Player names in a RecyclerView, one row per player, with a grey background for a selected
 * player and a transparent one otherwise. A tap flips the player's selection flag and repaints the
 * row at once. Only selecting a player reports it to MainActivity; deselecting does not. The
 * context passed in must be that activity, or the cast in the click handler throws.
 */
package com.garsano.khchess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ListViewAdapter extends RecyclerView.Adapter<ListViewAdapter.MyViewHolder> {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, and it is read on every bind and item count.
     */
    private ArrayList<Player> data;
    private final GridLayoutManager layoutManager;

    private enum ViewType {

        LST(1),
        GRD(2);

        private final int value;

        ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public ListViewAdapter(Context context, ArrayList<Player> data, GridLayoutManager layoutManager) {
        this.data = data;
        this.layoutManager = layoutManager;
        this.context = context;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtname;

        public MyViewHolder(View view) {

            super(view);

            txtname = view.findViewById(R.id.txt_playername);



        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        final Player player = data.get(pos);
        holder.txtname.setText(player.getPlayer());
        holder.itemView.setBackgroundColor(player.isSlected() ? Color.GRAY : Color.TRANSPARENT);





        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selection state is kept on the Player, and onBindViewHolder sets the background
                // from it, so a recycled row shows its new player's state.
                if(!player.isSlected()) {
                    holder.itemView.setBackgroundColor(Color.GRAY);
                    player.setSlected(true);
                    ((MainActivity)context).selectPlayer(player);
                }
                else {
                    // Deselecting only clears the flag and the colour; MainActivity is not told.
                    holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    player.setSlected(false);
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns 1 when the grid has a single span and 2 otherwise, though onCreateViewHolder
     * inflates list_item for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (layoutManager.getSpanCount() == 1) {
            return ViewType.LST.getValue();
        }

        return ViewType.GRD.getValue();
    }
}

/*
 * Shows a list of Piece objects as a grid of image cells, each coloured light grey or brown so the
 * cells form a checkerboard eight to a row. Each cell's image comes from Piece.getImg when it is
 * bound. Tapping a cell passes its holder to the StartDragListener. Long-press drag is off in
 * ItemMoveCallback, so a drag in the grid only begins through that listener. The size of each cell
 * is read from iw and ih when its holder is created.
 */
package com.garsano.khchess;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Piece;

import java.util.ArrayList;

public class BoardViewAdapter extends RecyclerView.Adapter<BoardViewAdapter.MyViewHolder> {

    private ArrayList<Piece> data;
    private Context context;

    private final GridLayoutManager layoutManager;
    private final StartDragListener mStartDragListener;
    EventListener listener;
    private int lastColor = 0;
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

    /**
     * These are read only in the MyViewHolder constructor, so a setImgSize call affects only
     * holders created after it, not cells already on screen.
     */
    int iw=60,ih=60;

    int[] colors= new int[]{Color.argb(255, 200, 200,200),Color.argb(255,161,102,47)};

    public BoardViewAdapter(Context context, ArrayList<Piece> data, StartDragListener mStartDragListener, GridLayoutManager layoutManager) {
        this.mStartDragListener = mStartDragListener;
        this.listener = listener;
        this.data = data;
        this.layoutManager = layoutManager;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.grid_item_b_a, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder  {

        private ImageView imageView;

        public MyViewHolder(View view) {

            super(view);

            imageView = view.findViewById(R.id.imageView);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iw,ih));

        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int pos) {
        Piece piece = data.get(pos);
        holder.imageView.setImageResource(piece.getImg());




        // pos/8 gives the row, and because a row holds 8 cells, pos%2 has the same parity as the
        // column; pos 1 is in row 0 and odd, so it is brown, while pos 9 is in row 1 and odd, so
        // it is light grey.
        if(pos/8%2==0){
            if(pos%2==0)holder.itemView.setBackgroundColor(colors[0]);
            else holder.itemView.setBackgroundColor(colors[1]);
        } else { //second line in grid,  odd
            if(pos%2!=0)holder.itemView.setBackgroundColor(colors[0]);
            else holder.itemView.setBackgroundColor(colors[1]);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartDragListener.requestDrag(holder);
            }
        });



    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns 1 when the grid has a single span and 2 otherwise, but onCreateViewHolder inflates
     * the same layout for both.
     */
    @Override
    public int getItemViewType(int position) {
        if (layoutManager.getSpanCount() == 1) {
            return ViewType.LST.getValue();
        }

        return ViewType.GRD.getValue();
    }

    public interface EventListener {
        void unlock(Uri uri);
    }

    public void setImgSize(int iw, int ih) {
        this.iw = iw;
        this.ih = ih;
    }
}

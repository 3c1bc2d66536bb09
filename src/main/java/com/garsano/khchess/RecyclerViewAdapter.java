/*
 * Shows a board of Piece objects as a grid of image cells and turns touches into moves reported to
 * the hosting PageOrganizerActivity, which the context must be because it is cast to that class.
 * Each bound cell shows the piece image and a highlighted background when the piece is flagged as
 * a possible location. A move comes in one of two ways. Two taps pass through clickCount, which
 * the activity sees through select and then onRowClear or resetPossibleSquares. A drag driven by
 * ItemTouchHelper records positions in onRowMoved and forwards them from onRowClear(holder). The
 * board width N is passed along with every move.
 */
package com.garsano.khchess;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Piece;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Held by reference, so adapter positions index straight into the caller's list.
     */
    private ArrayList<Piece> data;
    private Context context;
    private int lastColor=0;
    int[] colors = { Color.argb(0,200,200,200),
            Color.argb(0,128,74,0)};
    boolean isDrop = false;
    private final GridLayoutManager layoutManager;
    EventListener listener;
    private final StartDragListener mStartDragListener;

    /**
     * Last drag source and target, written by onRowMoved and read when the drag ends.
     */
    private int fromPosition = 0;
    private int toPosition = 0;

    /**
     * Source and target of the tap-to-move selection, kept apart from the drag positions.
     */
    private int fromPosition_ = 0;
    private int toPosition_ = 0;
    private boolean isEmpty = true;

    private int N  = 8;
    /**
     * 0 means no source is selected yet and 1 means a source was chosen and the next tap picks the
     * target.
     */
    public int clickCount  = 0;
    private String url = "http://www.mocky.io/v2/597c41390f0000d002f4dbd1";

    /**
     * Cell size in pixels, read only when a holder is built, so setImgSize affects only holders
     * created after it.
     */
    int iw= 60,ih =60;

    public RecyclerViewAdapter(Context context, ArrayList<Piece> data,
                               StartDragListener dragListener,
                               GridLayoutManager layoutManager, EventListener listener) {
        this.mStartDragListener = dragListener;
        this.listener = listener;
        this.data = data;
        this.layoutManager = layoutManager;
        this.context = context;
        // Stable ids keep the dragged holder attached through the notifyDataSetChanged of a
        // selection, so ItemTouchHelper does not drop the drag.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so the item at position 5 always has id 5 whatever piece
        // sits there.
        return position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.grid_item_a, parent, false);
        return new MyViewHolder(v);
    }

    /**
     * A piece counts as an empty square when its toString text contains "Piece"; the touch handler
     * uses this to refuse empty squares as a move source.
     */
    private boolean isEmptySquare(Piece piece){
        if(piece.toString().contains("Piece"))
            return true;
        return false;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Piece piece = data.get(position);
        holder.imageView.setImageResource(piece.getImg());
        if(piece.isPossbleLocation) {
            holder.imageView.setBackgroundResource(R.drawable.bg_rounded);
        }else
            holder.imageView.setBackgroundResource(R.drawable.bg_rounded_t);

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each touch on an unlocked piece asks for a drag before the tap logic runs; a
                // locked piece (isLocked not 0) can neither be dragged nor chosen as source.
                if(piece.isLocked == 0)mStartDragListener.requestDrag(holder);

                // A first tap on an empty square leaves clickCount at 0, so nothing is selected.
                if(clickCount == 0 && !isEmptySquare(piece))
                {
                    if(piece.isLocked == 0) {
                        // The live adapter position is read here rather than the bound position,
                        // which can be stale once cells have moved.
                        fromPosition_ = holder.getAdapterPosition();
                        clickCount++;
                        ((PageOrganizerActivity) context).select(fromPosition_);
                    }
                    else
                        clickCount = 0;

                }
                else if(clickCount == 1)
                {
                    // Any square, empty or not, can be the target; tapping 12 then 20 calls
                    // onRowClear(12, 20, 8).
                    toPosition_ = holder.getAdapterPosition();
                    clickCount = 0;

                    // Tapping the source square again ends the selection without a move and clears
                    // its marks. The count is already back at 0 either way.
                    if(fromPosition_ != toPosition_)
                        ((PageOrganizerActivity) context).onRowClear(fromPosition_, toPosition_,N);
                    else
                        ((PageOrganizerActivity) context).resetPossibleSquares();

                }
                // Returning false leaves the event unconsumed, so other touch handling still
                // receives it.
                return false;
            }
        });

    }

    /**
     * Clears both the drag positions and the tap selection so the next touch starts a fresh move.
     */
    public void resetPos(){
        fromPosition = 0; toPosition = 0;fromPosition_ = 0;toPosition_ = 0;clickCount = 0;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface EventListener {}

    @Override
    public int getItemViewType(int position) {

        // One span gives LST (1) and more gives GRD (2); onCreateViewHolder inflates the same
        // layout for both.
        if(layoutManager.getSpanCount() == 1)
            return ViewType.LST.getValue();
        else
            return ViewType.GRD.getValue();
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {

        // Only records the positions and does not change the list; when called repeatedly during
        // one drag, the last call wins.
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    @Override
    public void onRowSelected(MyViewHolder myViewHolder) {

        myViewHolder.imageView.setSelected(true);
    }

    @Override
    public void onRowClear(MyViewHolder myViewHolder) {

        // A drag dropped back on its own square forwards nothing.
        if(fromPosition != toPosition)
            ((PageOrganizerActivity) context).onRowClear(fromPosition, toPosition,N);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public MyViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            // Gives the image a fixed size from iw and ih instead of the size set in the layout.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(iw,ih));
        }

    }

    public void setImgSize(int w,int h)
    {
        iw = w;ih=h;
    }

    private enum ViewType {
        LST(1),
        GRD(2);

        private final int value;

        private ViewType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

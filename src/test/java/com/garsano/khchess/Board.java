package com.garsano.khchess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Piece;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Test helper: a one-device board (PageOrganizerActivity, action "play") driven by touch events.
 */
class Board {
    final ActivityController<PageOrganizerActivity> controller;
    final PageOrganizerActivity activity;
    final RecyclerView grid;

    Board(Bundle saved) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageOrganizerActivity.class)
                .setAction("play").putExtra("onedevice", true);
        controller = Robolectric.buildActivity(PageOrganizerActivity.class, intent);
        if (saved == null) {
            controller.setup();
        } else {
            controller.setup(saved);
        }
        activity = controller.get();
        grid = activity.findViewById(R.id.recyclerView);
        idle(2000);
    }

    Board() {
        this(null);
    }

    /** A board restored from a saved game with these pieces (64 squares) and fresh players. */
    static Board with(ArrayList<Piece> pieces) {
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("datalist", pieces);
        saved.putParcelable("chess_player", new com.garsano.khchess.Player());
        saved.putParcelable("chess_player_opp", new com.garsano.khchess.Player());
        saved.putString("roomId", "");
        saved.putBoolean("isFirstSentMessage", true);
        return new Board(saved);
    }

    /** 64 blank squares. */
    static ArrayList<Piece> empty() {
        ArrayList<Piece> pieces = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            pieces.add(new Piece());
        }
        return pieces;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The game as the activity saves it. */
    Bundle saved() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return state;
    }

    ArrayList<Piece> pieces() {
        return saved().getParcelableArrayList("datalist");
    }

    Piece at(int square) {
        return pieces().get(square);
    }

    private View square(int square) {
        grid.scrollToPosition(square);
        idle(50);
        return grid.findViewHolderForAdapterPosition(square).itemView;
    }

    private void touch(int action, float x, float y, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    /** A tap (down, up) on the middle of a square. */
    void tap(int square) {
        View view = square(square);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
        idle(1000);
    }

    /**
     * A drag from the middle of one square past the middle of another: ItemTouchHelper takes a
     * square as the target once the dragged piece's far edge has passed that square's far edge.
     */
    void drag(int from, int to) {
        View start = square(from);
        View end = square(to);
        float x = start.getLeft() + start.getWidth() / 2f;
        float y = start.getTop() + start.getHeight() / 2f;
        float dx = end.getLeft() - start.getLeft();
        float dy = end.getTop() - start.getTop();
        dx += dx == 0 ? 1 : Math.signum(dx) * start.getWidth() / 4f;
        dy += dy == 0 ? 1 : Math.signum(dy) * start.getHeight() / 4f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, down);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy, down);
        idle(1000);
    }
}

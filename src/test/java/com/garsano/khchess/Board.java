package com.garsano.khchess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Piece;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Test helper: a board (PageOrganizerActivity) as the app starts it, driven by touch events on its
 * squares, with its game read back through onSaveInstanceState.
 */
class Board {
    final ActivityController<PageOrganizerActivity> controller;
    final PageOrganizerActivity activity;
    final RecyclerView grid;

    Board(Intent intent, Bundle saved) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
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

    /** A new one-device game, as the "one device" button starts it. */
    Board() {
        this(oneDevice(), null);
    }

    static Intent oneDevice() {
        return new Intent(RuntimeEnvironment.getApplication(), PageOrganizerActivity.class)
                .setAction("play").putExtra("onedevice", true);
    }

    /** A one-device game restored with these pieces and players. */
    static Board with(ArrayList<Piece> pieces, Player player, Player opponent) {
        Bundle saved = new Bundle();
        saved.putParcelableArrayList("datalist", pieces);
        saved.putParcelable("chess_player", player);
        saved.putParcelable("chess_player_opp", opponent);
        saved.putString("roomId", "");
        return new Board(oneDevice(), saved);
    }

    static Board with(ArrayList<Piece> pieces) {
        return with(pieces, new Player(), new Player());
    }

    /** 64 squares, blank but for the given square, piece pairs. */
    static ArrayList<Piece> position(Object... squaresAndPieces) {
        ArrayList<Piece> pieces = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            pieces.add(new Piece());
        }
        for (int i = 0; i < squaresAndPieces.length; i += 2) {
            pieces.set((Integer) squaresAndPieces[i], (Piece) squaresAndPieces[i + 1]);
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

    Player player(String key) {
        return saved().getParcelable(key);
    }

    /** The squares marked as possible targets. */
    TreeSet<Integer> marks() {
        TreeSet<Integer> marks = new TreeSet<>();
        ArrayList<Piece> pieces = pieces();
        for (int i = 0; i < pieces.size(); i++) {
            if (pieces.get(i).isPossbleLocation) {
                marks.add(i);
            }
        }
        return marks;
    }

    /** A new activity from the saved state after it went through a Parcel, as on a rotation. */
    Board recreate() {
        Parcel parcel = Parcel.obtain();
        saved().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(Piece.class.getClassLoader());
        parcel.recycle();
        controller.pause().stop().destroy();
        return new Board(activity.getIntent(), restored);
    }

    private View square(int square) {
        return grid.findViewHolderForAdapterPosition(square).itemView;
    }

    private void touch(int action, float x, float y, long down) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
        idle(20);
    }

    /**
     * Lets the gesture's animations run, then draws the grid as the next frame on a device would:
     * ItemTouchHelper forgets a finished animation only when the grid is drawn.
     */
    private void settle() {
        idle(1000);
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A tap (down, up) on the middle of a square. */
    void tap(int square) {
        View view = square(square);
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
        settle();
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
        settle();
    }

    /** Opens the setting button's menu and returns the ids of the items it shows. */
    List<Integer> openMenu() {
        activity.findViewById(R.id.setting).performClick();
        idle(100);
        List<Integer> ids = new ArrayList<>();
        ListView list = menuList();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((android.view.MenuItem) list.getItemAtPosition(i)).getItemId());
        }
        return ids;
    }

    /** Opens the menu and clicks the item with this id. */
    void menu(int itemId) {
        int position = openMenu().indexOf(itemId);
        ListView list = menuList();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle(1000);
    }

    /** The popup menu's list, from the last window opened. */
    @SuppressWarnings("unchecked")
    private static ListView menuList() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> windows = (List<View>) views.get(global);
            return find(windows.get(windows.size() - 1));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Clicks a button of the dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(1000);
    }
}

/*
 * Runs a two-sided board game on an 8-wide grid of Piece objects held in DataList, indexed row * N
 * + column, with blank squares held as plain Piece instances. A finished drag is handled by
 * onRowClear, which picks a rule check for the piece type and, on success, calls updateBoard to
 * move the piece, count any capture, lock the side that just moved and, online, write the move to
 * the Realtime Database. On the other device, database listeners pass that record through
 * moveChange to updateOpponentPiece, which applies it and unlocks the local side. select only
 * flags reachable squares. Draw counting, check and end messages use the same lock flags and
 * database nodes.
 */
package com.garsano.khchess;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garsano.khchess.pieces.Bishop;
import com.garsano.khchess.pieces.King;
import com.garsano.khchess.pieces.Knight;
import com.garsano.khchess.pieces.Pawn;
import com.garsano.khchess.pieces.Piece;
import com.garsano.khchess.pieces.Queen;
import com.garsano.khchess.pieces.Rook;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PageOrganizerActivity extends AppCompatActivity implements StartDragListener, RecyclerViewAdapter.EventListener {
    /**
     * The live position: 64 entries, index = row * N + column, row 0 at the top of the unreversed
     * grid. A plain Piece means an empty square, so every square holds an object; moves swap
     * entries and then write a fresh Piece into the vacated slot.
     */
    private ArrayList<Piece> DataList = new ArrayList<>();
    /**
     * Backing list of the background grid: 64 blank Pieces filled by setUpBoardLayout, carrying no
     * position.
     */
    private ArrayList<Piece> DataListBoard = new ArrayList<>();
    private RecyclerViewAdapter mAdapter;
    private BoardViewAdapter bAdapter;
    private ItemTouchHelper touchHelper;
    private RecyclerView recyclerView, recyclerViewb;
    private GridLayoutManager layoutManager;
    private LayoutAnimationController animation;
    private FloatingActionButton fab_main, fab1_pdf;
    private TextView textview_pdf, textView_image;
    private Animation fab_open, fab_close, fab_clock, fab_anticlock;
    /**
     * Whether the floating menu is expanded; the two secondary buttons are clickable only while it
     * is true.
     */
    private Boolean isOpen = false;
    /**
     * Static cache of the activity's resources, refreshed by switchLang so strings follow the
     * chosen language.
     */
    public static Resources resources;
    /**
     * Board width used by all index arithmetic. It starts at 8, and onRowClear overwrites it on
     * every drop with the width its caller passes, so the select helpers use whatever the last
     * drop set.
     */
    private int N = 8;
    private boolean isswappeditem = false;
    /**
     * Opponent identity taken from the launching intent. receiverEmail is compared with uids and
     * used as the opponent's child key, e.g. RequestAlert/<receiverEmail>; a null receiver turns
     * sendMessage and sendOukKingNoti into no-ops.
     */
    private String receiver = null, receiverEmail = null, root = null;
    /**
     * isEmpty is scratch state for the rook branch of onRowClear: it is set from an obstacle test
     * and put back to true right after.
     */
    private boolean isAvailable = false, isEmpty = true;
    /**
     * Stays true until the first snapshot of this user's notification node arrives. That first
     * delivery carries whatever was already stored and is skipped.
     */
    private boolean onStart = true;
    /**
     * True for a pass-and-play game on one device. It is read from the intent before setupPieces
     * runs, which matters because it decides whether the black king starts on 3 or 4. The database
     * writes and listeners below are skipped while it is set.
     */
    private boolean isPlayOnOneDevce = false;
    private String lan = "en";
    private Context context;
    private String currentUser = "";

    /**
     * Restored from the bundle and cleared on replay; onSaveInstanceState writes true
     * unconditionally.
     */
    private boolean isConfChanged = false;
    /**
     * The local side and its opponent. A player colour of Color.YELLOW is read as "side not yet
     * chosen": setPlayerSide or setPlayerSideOpp fix both colours on the first local or remote
     * move, and the counting button refuses to act until then. Their piece counters feed the
     * draw-counting formula.
     */
    private Player chess_player, chess_player_opp;
    /**
     * Millisecond timestamp shared by two filters. The room listener ignores snapshots within 100
     * ms of the last applied remote move, and getRequestAlert shows a leave notice only when more
     * than 1000 ms have passed since this value.
     */
    private long tstart = 0;

    /**
     * Moves made by the counting side since the count began; compared with maxMoves in onRowClear
     * and zeroed by setupPieces.
     */
    private int numOfMoves = 0;
    /**
     * True while a draw count is running. The counting button does nothing while it is set, and
     * setupPieces and replay clear it.
     */
    private boolean isCountingRequested = false;
    /**
     * Move limit for the running count, computed by getNumOfExtraMoves in doCountingDraw.
     */
    private int maxMoves = 0;
    /**
     * Database child under messages that carries this game's moves. It is empty until the first
     * move is sent or received; once set, listenToMoveChange watches only that child. It is saved
     * and restored across recreation.
     */
    private String roomId = "";

    /**
     * Registrations kept so that onPause and onDestroy can remove each one from the same reference
     * it was added to.
     */
    private ValueEventListener listener, roomListener, notiListener, alertListener;
    /**
     * Cleared after the first sent or applied move. At that point listenToMoveChange runs again to
     * switch from the whole messages node to the room child.
     */
    private boolean isFirstSentMessage = true;

    /**
     * Indices flagged by the last select, so the next select or resetPossibleSquares can unflag
     * them without scanning the whole board.
     */
    private ArrayList<Integer> possbleSquares = new ArrayList<>();
    /**
     * Column count of both grids; it also divides the usable height into the cell size.
     */
    private int spanCount = 8;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_organizer);

        FirebaseApp.initializeApp(this);
        // Reads the stored language, default "en", and applies it before resources is cached, so
        // strings come from the chosen locale.
        lan = LocaleHelper.getPreference(this).getString(LocaleHelper.SELECTED_LANGUAGE, "en");
        switchLang();

        resources = getResources();

        // Cell size: the board must fit the width and the height left after the status bar and a
        // 50 dp strip. E.g. 1080 x 2400 px, status bar 80 px, 420 dpi: 50 dp = 131 px, height =
        // min(1080, 2400 - 80 - 131) = 1080, so each of the 8 cells is 135 px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FirebaseApp.initializeApp(this);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int reservedHeight = 0;
        // Calculate StatusBar height
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is missing; then only the 50 dp reserve is
        // subtracted.
        if (resourceId > 0) {

            height -= resources.getDimensionPixelSize(resourceId);

            reservedHeight = (int) convertDpToPixel(50);

        } else {
            reservedHeight = (int) convertDpToPixel(50);
        }

        height = Math.min(width, height - reservedHeight);

        int img_height = (height) / spanCount;
        recyclerViewb = findViewById(R.id.recyclerViewboard);
        GridLayoutManager layoutManagerb = new GridLayoutManager(this,
                spanCount);

        recyclerViewb.setLayoutManager(layoutManagerb);

        // The background grid gets the same span count and cell size as the piece grid created
        // below.
        bAdapter = new BoardViewAdapter(this, DataListBoard, this, layoutManagerb);
        bAdapter.setImgSize(img_height, img_height);
        recyclerViewb.setAdapter(bAdapter);
        setUpBoardLayout();


        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new GridLayoutManager(this, spanCount);

        recyclerView.setLayoutManager(layoutManager);


        // The piece grid is built on DataList. This activity edits that list directly throughout,
        // then calls notifyDataSetChanged.
        mAdapter = new RecyclerViewAdapter(this, DataList, this, layoutManager, this);

        animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layoutanimation);

        recyclerView.setLayoutAnimation(animation);
        mAdapter.setImgSize(img_height, img_height);

        // The grid is disabled while the layout animation runs. The start sound plays when it
        // begins and again one second later.
        recyclerView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                recyclerView.setEnabled(false);
                playSound(PageOrganizerActivity.this, R.raw.chess_start, false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playSound(PageOrganizerActivity.this, R.raw.chess_start, false);
                    }
                }, 1000);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Drags are driven by ItemTouchHelper with a callback built on the adapter; requestDrag
        // below starts one for a given holder.
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(mAdapter);

        ImageButton morebtn = findViewById(R.id.setting);
        morebtn.setOnClickListener((v) -> {
            PopupMenu popupMenu = new PopupMenu(PageOrganizerActivity.this, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.pop_more, popupMenu.getMenu());

            Menu menu = popupMenu.getMenu();

            // The sign-out entry is made visible only in online games.
            if (!isPlayOnOneDevce) {
                menu.findItem((R.id.signout)).setVisible(true);
            }

            popupMenu.setOnMenuItemClickListener((item) -> {
                // Every choice returns false after acting. The language choice flips between "en"
                // and "km" and reapplies it through switchLang.
                switch (item.getItemId()) {
                    case R.id.chlang:
                        if (lan.equals("en")) {
                            lan = "km";
                        } else {
                            lan = "en";
                        }
                        switchLang();
                        break;
                    case R.id.help:
                        copyReadAssets();
                        break;
                    case R.id.rateapp:
                        RateApp rateapp = new RateApp(PageOrganizerActivity.this);
                        rateapp.showRateDialog();
                        break;
                    case R.id.rot:
                        reverseBoard();
                        break;
                    case R.id.shareapp:
                        shareMe();
                        break;
                    case R.id.signout:
                        showConfirmDialog();
                        break;
                }
                return false;
            });
            popupMenu.show();
        });

        fab_main = findViewById(R.id.fab);
        fab1_pdf = findViewById(R.id.fab1);

        FloatingActionButton fab2_image = findViewById(R.id.fab2);
        FloatingActionButton fab3 = findViewById(R.id.fab3);
        fab3.setVisibility(View.GONE);

        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anticlock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        textview_pdf = findViewById(R.id.textview_pdf);
        textView_image = findViewById(R.id.textview_image);
        // Toggles the two secondary buttons and their labels with open and close animations;
        // isOpen records the resulting state.
        fab_main.setOnClickListener((view) -> {
            if (isOpen) {

                textview_pdf.setVisibility(View.INVISIBLE);
                textView_image.setVisibility(View.INVISIBLE);
                fab2_image.startAnimation(fab_close);
                fab1_pdf.startAnimation(fab_close);
                fab_main.startAnimation(fab_anticlock);
                fab2_image.setClickable(false);
                fab1_pdf.setClickable(false);
                isOpen = false;
            } else {
                textview_pdf.setVisibility(View.VISIBLE);
                textView_image.setVisibility(View.VISIBLE);
                fab1_pdf.startAnimation(fab_open);
                fab2_image.startAnimation(fab_open);
                fab_main.startAnimation(fab_open);
                fab1_pdf.setClickable(true);
                fab2_image.setClickable(true);
                isOpen = true;
            }

        });

        // Starts a draw count. Nothing happens while either colour is still YELLOW. On one device,
        // the side with at most 3 pieces and fewer than its opponent counts first; otherwise the
        // opponent counts if it has at most 3. Online only the local side may ask. E.g. local
        // white has 2 pieces and black has 5: doCountingDraw(chess_player, chess_player_opp).
        fab2_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu first, since this button is only clickable while the menu is
                // open.
                fab_main.performClick();
                if (chess_player.getPlayer_color() == Color.YELLOW || chess_player_opp.getPlayer_color() == Color.YELLOW) {
                    Toast.makeText(PageOrganizerActivity.this, resources.getString(R.string.info), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isPlayOnOneDevce && !isCountingRequested) {
                    if (countPieces(chess_player.getPlayer_color()) <= 3 && countPieces(chess_player.getPlayer_color()) < countPieces(chess_player_opp.getPlayer_color())) {
                        doCountingDraw(chess_player, chess_player_opp);
                        return;
                    }
                    if (countPieces(chess_player_opp.getPlayer_color()) <= 3) {
                        doCountingDraw(chess_player_opp, chess_player);
                    } else {
                        Toast.makeText(PageOrganizerActivity.this, resources.getString(R.string.info), Toast.LENGTH_SHORT).show();

                    }

                } else if (!isPlayOnOneDevce && !isCountingRequested) {
                    if (countPieces(chess_player.getPlayer_color()) <= 3 && countPieces(chess_player.getPlayer_color()) < countPieces(chess_player_opp.getPlayer_color())) {
                        doCountingDraw(chess_player, chess_player_opp);
                        return;
                    }
                    Toast.makeText(PageOrganizerActivity.this, resources.getString(R.string.info), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Replay after confirmation: counting and selection state is reset and the board rebuilt.
        // Online, a "reset" alert is sent so the opponent's getRequestAlert rebuilds its board
        // too. The local roomId here shadows the field, which keeps its value; the new random id
        // travels in the isAccepted slot.
        fab1_pdf.setOnClickListener((view) -> {
            fab_main.performClick();
            new AlertDialog.Builder(PageOrganizerActivity.this)
                    .setTitle(resources.getString(R.string.confirm))
                    .setMessage(resources.getString(R.string.replay))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            isCountingRequested = false;
                            maxMoves = 0;

                            isConfChanged = false;
                            mAdapter.resetPos();

                            playSound(PageOrganizerActivity.this, R.raw.chess_start, false);
                            setupPieces();
                            if (!isPlayOnOneDevce) {
                                String roomId = UUID.randomUUID().toString();
                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                if (firebaseUser != null && !isPlayOnOneDevce) {
                                    sendAlert(receiver, receiverEmail, firebaseUser.getDisplayName(), firebaseUser.getUid(), roomId, "reset");
                                }
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        });

        // Launch modes: "showboard" also reverses the piece grid, "showboard_sc" reads the same
        // extras without reversing, and "play" only reads the one-device flag. This runs before
        // setupPieces below, whose layout depends on isPlayOnOneDevce.
        Intent intent = getIntent();
        if (intent != null && intent.getAction().equals("showboard")) {
            receiver = intent.getStringExtra("receiver");
            receiverEmail = intent.getStringExtra("receiverEmail");
            isAvailable = intent.getBooleanExtra("isAvailable", false);
            root = intent.getStringExtra("root");

            reverseBoard();


        } else if (intent != null && intent.getAction().equals("showboard_sc")) {
            receiver = intent.getStringExtra("receiver");
            receiverEmail = intent.getStringExtra("receiverEmail");
            isAvailable = intent.getBooleanExtra("isAvailable", false);
            root = intent.getStringExtra("root");
        } else if (intent != null && intent.getAction().equals("play")) {
            isPlayOnOneDevce = intent.getBooleanExtra("onedevice", false);
        }

        // After recreation, the position and counters come back from the bundle written by
        // onSaveInstanceState and setupPieces is skipped. Otherwise a fresh position is laid out.
        if (savedInstanceState != null) {

            isConfChanged = savedInstanceState.getBoolean("confchanged");
            chess_player = savedInstanceState.getParcelable("chess_player");
            chess_player_opp = savedInstanceState.getParcelable("chess_player_opp");
            isCountingRequested = savedInstanceState.getBoolean("isCountingRequested");
            maxMoves = savedInstanceState.getInt("maxMoves");
            numOfMoves = savedInstanceState.getInt("numOfMoves");
            isFirstSentMessage = savedInstanceState.getBoolean("isFirstSentMessage");
            roomId = savedInstanceState.getString("roomId");
            ArrayList<Piece> savedDataList = savedInstanceState.getParcelableArrayList("datalist");
            DataList.addAll(savedDataList);
            mAdapter.notifyDataSetChanged();
        } else {
            setupPieces();
        }

        // Online only, watches oukkingnoti/<uid>; user is dereferenced, so a signed-in user is
        // expected. A flat map is one notice, shown when its "receiver" equals the uid. A map of
        // maps is scanned, and the first entry with any field equal to the uid is shown.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (!isPlayOnOneDevce) {
            notiListener = FirebaseDatabase.getInstance().getReference("oukkingnoti").child(user.getUid()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Map<String, Object> map = (Map<String, Object>) snapshot.getValue();

                    if (onStart) {
                        onStart = false;
                    } else {

                        if (map != null) {
                            for (String key : map.keySet()) {
                                if (!(map.get(key) instanceof Map)) {
                                    if (map.get("receiver").toString().equals(user.getUid())) {
                                        getPlayNotification(map);
                                        break;
                                    }
                                } else {
                                    HashMap<String, String> message = (HashMap<String, String>) map.get(key);
                                    boolean isBreak = false;
                                    for (String subkey : message.keySet()) {
                                        if (message.get(subkey).toString().equals(user.getUid())) {
                                            getPlayNotification(message);
                                            isBreak = true;
                                            break;
                                        }
                                    }
                                    if (isBreak) {
                                        break;
                                    }

                                }
                            }
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }

        // Registered last, so that roomId, possibly restored above, decides between watching the
        // whole messages node and watching one room.
        listenToMoveChange();


    }

    /**
     * Flips only the piece grid; the background grid keeps its order. Called once at launch for
     * "showboard" and again from the menu.
     */
    private void reverseBoard() {
        if (layoutManager.getReverseLayout()) {
            layoutManager.setReverseLayout(false);
        } else {
            layoutManager.setReverseLayout(true);
        }
    }

    /**
     * Scales by densityDpi / 160 and rounds, e.g. 50 dp at 420 dpi = 131.25, returned as 131.0. It
     * uses the system display metrics, not this activity's.
     */
    public float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    /**
     * Marks every square the piece at position may move to and records it in possbleSquares,
     * after clearing the marks of the previous selection. The flags stay set until the next
     * select, or until resetPossibleSquares runs after a drop or a second tap on the same square.
     */
    public void select(int position) {
        Piece piece = DataList.get(position);
        // Unflags the previous selection before marking the new one, so only one set of marks is
        // shown.
        for (Integer loc : possbleSquares) {
            DataList.get(loc).isPossbleLocation = false;
        }
        possbleSquares.clear();
        // Dispatches by runtime type. A square whose piece matches none of these, such as a blank
        // Piece, ends with no marks.
        if (piece instanceof Pawn) {
            // White pawns advance towards index 0 by -N; black pawns advance by +N.
            if (piece.getColor() == Color.WHITE) {
                ArrayList<Integer> toLocs = getPawnPossbleSquares(-N, position);

                for (Integer loc : toLocs) {
                    DataList.get(loc).isPossbleLocation = true;
                    possbleSquares.add(loc);
                }
            } else {

                ArrayList<Integer> toLocs = getPawnPossbleSquares(N, position);

                for (Integer loc : toLocs) {
                    DataList.get(loc).isPossbleLocation = true;
                    possbleSquares.add(loc);
                }
            }
        } else if (piece instanceof Knight) {
            ArrayList<Integer> toLocs = getKnightPossibleSquares(N, position);

            for (Integer loc : toLocs) {
                DataList.get(loc).isPossbleLocation = true;
                possbleSquares.add(loc);
            }
        } else if (piece instanceof Queen) {
            ArrayList<Integer> toLocs = getQueenPossbleSquares(N, position);

            for (Integer loc : toLocs) {
                DataList.get(loc).isPossbleLocation = true;
                possbleSquares.add(loc);
            }
        } else if (piece instanceof King) {
            ArrayList<Integer> toLocs = getKingPossbileSquares(N, position);

            for (Integer loc : toLocs) {
                DataList.get(loc).isPossbleLocation = true;
                possbleSquares.add(loc);
            }
        } else if (piece instanceof Bishop) {
            ArrayList<Integer> toLocs = getBishopPossbleSquares(N, position);

            for (Integer loc : toLocs) {
                DataList.get(loc).isPossbleLocation = true;
                possbleSquares.add(loc);
            }
        } else if (piece instanceof Rook) {
            ArrayList<Integer> toLocs = getRookPossibleSquares(N, position);

            for (Integer loc : toLocs) {
                DataList.get(loc).isPossbleLocation = true;
                possbleSquares.add(loc);
            }
        }
        // One full refresh draws every flag change at once.
        mAdapter.notifyDataSetChanged();
    }

    // n is the signed forward step of an unpromoted pawn; promoted pawns use the board width N
    private ArrayList<Integer> getPawnPossbleSquares(int n, int location) {
        ArrayList<Integer> locs = new ArrayList<>();
        // Unpromoted pawn: one step forward if that square is blank, and the two squares beside
        // that step if they hold an enemy. E.g. white at 44 with n = -8: 36 if blank, 37 and 35 if
        // enemy.
        if (!((Pawn) DataList.get(location)).isPromoted) {
            if (isPositionValid(location + n)) {
                if (isEmptySquare(DataList.get(location + n))) {
                    locs.add(location + n);
                }
            }
            if (isPositionValid(location + n + 1) && !isEmptySquare(DataList.get(location + n + 1)) && isOppoPiece(DataList.get(location), DataList.get(location + n + 1))) {
                locs.add(location + n + 1);
            }

            if (isPositionValid(location + n - 1) && !isEmptySquare(DataList.get(location + n - 1)) && isOppoPiece(DataList.get(location), DataList.get(location + n - 1))) {
                locs.add(location + n - 1);
            }
        } else {
            if (isPositionValid(location - N + 1)) {
                if (isEmptySquare(DataList.get(location - N + 1)) || isOppoPiece(DataList.get(location), DataList.get(location - N + 1))) {
                    locs.add(location - N + 1);
                }

            }
            if (isPositionValid(location - N - 1)) {
                if (isEmptySquare(DataList.get(location - N - 1)) || isOppoPiece(DataList.get(location), DataList.get(location - N - 1))) {
                    locs.add(location - N - 1);
                }

            }
            if (isPositionValid(N + location - 1)) {
                if (isEmptySquare(DataList.get(N + location - 1)) || isOppoPiece(DataList.get(location), DataList.get(N + location - 1))) {
                    locs.add(N + location - 1);
                }

            }
            if (isPositionValid(N + location + 1)) {
                if (isEmptySquare(DataList.get(N + location + 1)) || isOppoPiece(DataList.get(location), DataList.get(N + location + 1))) {
                    locs.add(location + N + 1);
                }

            }

        }
        return locs;
    }

    /**
     * Tests the eight knight offsets, 2N ± 1 and N ± 2 in both directions. A target is kept when
     * it is on the board, is blank or holds an enemy, and lies at most two rows and two columns
     * away; the distance test drops offsets that wrap round an edge. E.g. at 8 (row 1, column 0),
     * 8 + 16 - 1 = 23 is column 7 and is dropped. The distance tests are pure arithmetic, so
     * running them before isPositionValid is harmless.
     */
    private ArrayList<Integer> getKnightPossibleSquares(int N, int location) {
        ArrayList<Integer> locs = new ArrayList<>();
        if (Math.abs(location / N - (location - N * 2 + 1) / N) <= 2
                && Math.abs(location % N - (location - N * 2 + 1) % N) <= 2
                && isPositionValid(location - N * 2 + 1)
                && (isOppoPiece(DataList.get(location - N * 2 + 1), DataList.get(location)) || isEmptySquare(DataList.get(location - N * 2 + 1))) && Math.abs(location / N - (location - N * 2 + 1) / N) <= 2
                && Math.abs(location % N - (location - N * 2 + 1) % N) <= 2
        ) {
            locs.add(location - N * 2 + 1);

        }
        if (Math.abs(location / N - (location - N * 2 - 1) / N) <= 2
                && Math.abs(location % N - (location - N * 2 - 1) % N) <= 2
                && isPositionValid(location - N * 2 - 1) && (isOppoPiece(DataList.get(location - N * 2 - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N * 2 - 1))) && isPositionValid(location - N * 2 - 1)
        ) {
            locs.add(location - N * 2 - 1);

        }
        if (Math.abs(location / N - (location + N * 2 - 1) / N) <= 2
                && Math.abs(location % N - (location + N * 2 - 1) % N) <= 2
                && isPositionValid(location + N * 2 - 1) && (isOppoPiece(DataList.get(location + N * 2 - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N * 2 - 1)))
        ) {
            locs.add(location + N * 2 - 1);

        }
        if (Math.abs(location / N - (location + N * 2 + 1) / N) <= 2
                && Math.abs(location % N - (location + N * 2 + 1) % N) <= 2
                && isPositionValid(location + N * 2 + 1) && (isOppoPiece(DataList.get(location + N * 2 + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N * 2 + 1))) && isPositionValid(location + N * 2 + 1)
        ) {
            locs.add(location + N * 2 + 1);

        }
        if (Math.abs(location / N - (location + 2 + N) / N) <= 2
                && Math.abs(location % N - (location + 2 + N) % N) <= 2
                && isPositionValid(location + 2 + N) && (isOppoPiece(DataList.get(location + 2 + N), DataList.get(location))
                || isEmptySquare(DataList.get(location + 2 + N))) && isPositionValid(location + 2 + N)
        ) {
            locs.add(location + 2 + N);

        }
        if (Math.abs(location / N - (location + 2 - N) / N) <= 2
                && Math.abs(location % N - (location + 2 - N) % N) <= 2
                && isPositionValid(location + 2 - N) && (isOppoPiece(DataList.get(location + 2 - N), DataList.get(location))
                || isEmptySquare(DataList.get(location + 2 - N))) && isPositionValid(location + 2 - N)
        ) {
            locs.add(location + 2 - N);

        }
        if (Math.abs(location / N - (location - 2 - N) / N) <= 2
                && Math.abs(location % N - (location - 2 - N) % N) <= 2
                && isPositionValid(location - 2 - N) && (isOppoPiece(DataList.get(location - 2 - N), DataList.get(location))
                || isEmptySquare(DataList.get(location - 2 - N))) && isPositionValid(location - 2 - N)
        ) {
            locs.add(location - 2 - N);

        }
        if (Math.abs(location / N - (location - 2 + N) / N) <= 2
                && Math.abs(location % N - (location - 2 + N) % N) <= 2
                && isPositionValid(location - 2 + N) && (isOppoPiece(DataList.get(location - 2 + N), DataList.get(location))
                || isEmptySquare(DataList.get(location - 2 + N)))
        ) {
            locs.add(location - 2 + N);

        }
        return locs;
    }

    /**
     * Four diagonal steps, each kept if on the board, within two rows and columns, and blank or
     * enemy. While isFirstMoved is 1, the queen may also jump two rows straight up or down, e.g.
     * from 60 to 44; 76 is off the board and dropped.
     */
    private ArrayList<Integer> getQueenPossbleSquares(int N, int location) {
        ArrayList<Integer> locs = new ArrayList<>();

        if (Math.abs(location / N - (location - N + 1) / N) <= 2
                && Math.abs(location % N - (location - N + 1) % N) <= 2
                && isPositionValid(location - N + 1) && (isOppoPiece(DataList.get(location - N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N + 1)))
        ) {
            locs.add(location - N + 1);

        }
        if (Math.abs(location / N - (location - N - 1) / N) <= 2
                && Math.abs(location % N - (location - N - 1) % N) <= 2
                && isPositionValid(location - N - 1) && (isOppoPiece(DataList.get(location - N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N - 1)))
        ) {
            locs.add(location - N - 1);

        }
        if (Math.abs(location / N - (location + N + 1) / N) <= 2
                && Math.abs(location % N - (location + N + 1) % N) <= 2
                && isPositionValid(location + N + 1) && (isOppoPiece(DataList.get(location + N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N + 1)))
        ) {
            locs.add(location + N + 1);

        }
        if (Math.abs(location / N - (location + N - 1) / N) <= 2
                && Math.abs(location % N - (location + N - 1) % N) <= 2 && isPositionValid(location + N - 1)
                && (isOppoPiece(DataList.get(location + N - 1), DataList.get(location)) || isEmptySquare(DataList.get(location + N - 1)))) {
            locs.add(location + N - 1);

        }
        if (DataList.get(location).isFirstMoved == 1) {
            if (Math.abs(location / N - (location - N * 2) / N) <= 2
                    && Math.abs(location % N - (location - N * 2) % N) <= 2
                    && isPositionValid(location - N * 2) && (isOppoPiece(DataList.get(location - N * 2), DataList.get(location))
                    || isEmptySquare(DataList.get(location - N * 2)))
            ) {
                locs.add(location - N * 2);

            }
            if (Math.abs(location / N - (location + N * 2) / N) <= 2
                    && Math.abs(location % N - (location + N * 2) % N) <= 2
                    && isPositionValid(location + N * 2)
                    && (isOppoPiece(DataList.get(location + N * 2), DataList.get(location))
                    || isEmptySquare(DataList.get(location + N * 2)))) {
                locs.add(location + N * 2);

            }
        }
        return locs;
    }

    /**
     * Eight neighbouring squares under the same board, distance and blank-or-enemy tests. The
     * two-column distance test drops wraps such as 8 - 1 = 7, which is column 7 seen from column
     * 0.
     */
    private ArrayList<Integer> getKingPossbileSquares(int N, int location) {

        ArrayList<Integer> locs = new ArrayList<>();

        if (isPositionValid(location - N + 1) && Math.abs(location / N - (location - N + 1) / N) <= 2
                && Math.abs(location % N - (location - N + 1) % N) <= 2
                && (isOppoPiece(DataList.get(location - N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N + 1)))
                && (isOppoPiece(DataList.get(location - N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N + 1)))
        ) {
            locs.add(location - N + 1);

        }
        if (isPositionValid(location - N - 1) && Math.abs(location / N - (location - N - 1) / N) <= 2
                && Math.abs(location % N - (location - N - 1) % N) <= 2
                && (isOppoPiece(DataList.get(location - N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N - 1)))
                && (isOppoPiece(DataList.get(location - N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N - 1)))
        ) {
            locs.add(location - N - 1);

        }
        if (isPositionValid(location + N + 1) && Math.abs(location / N - (location + N + 1) / N) <= 2
                && Math.abs(location % N - (location + N + 1) % N) <= 2
                && (isOppoPiece(DataList.get(location + N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N + 1)))
                && (isOppoPiece(DataList.get(location + N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N + 1)))
        ) {
            locs.add(location + N + 1);

        }
        if (isPositionValid(location + N - 1) && Math.abs(location / N - (location + N - 1) / N) <= 2
                && Math.abs(location % N - (location + N - 1) % N) <= 2
                && (isOppoPiece(DataList.get(location + N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N - 1)))
                && (isOppoPiece(DataList.get(location + N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N - 1)))) {
            locs.add(location + N - 1);

        }
        if (isPositionValid(location + N) && Math.abs(location / N - (N + location) / N) <= 2
                && Math.abs(location % N - (N + location) % N) <= 2
                && (isOppoPiece(DataList.get(N + location), DataList.get(location))
                || isEmptySquare(DataList.get(N + location)))
                && (isOppoPiece(DataList.get(N + location), DataList.get(location))
                || isEmptySquare(DataList.get(N + location)))
        ) {
            locs.add(N + location);

        }
        if (isPositionValid(location - N) && Math.abs(location / N - (location - N) / N) <= 2
                && Math.abs(location % N - (location - N) % N) <= 2
                && (isOppoPiece(DataList.get(location - N), DataList.get(location))
                || isEmptySquare(DataList.get(location - N)))
                && (isOppoPiece(DataList.get(location - N), DataList.get(location))
                || isEmptySquare(DataList.get(location - N)))
        ) {
            locs.add(location - N);

        }
        if (isPositionValid(location + 1) && Math.abs(location / N - (location + 1) / N) <= 2
                && Math.abs(location % N - (location + 1) % N) <= 2
                && (isOppoPiece(DataList.get(location + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + 1)))
                && (isOppoPiece(DataList.get(location + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + 1)))
        ) {
            locs.add(location + 1);

        }
        if (isPositionValid(location - 1) && Math.abs(location / N - (location - 1) / N) <= 2
                && Math.abs(location % N - (location - 1) % N) <= 2
                && (isOppoPiece(DataList.get(location - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - 1)))
                && (isOppoPiece(DataList.get(location - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - 1)))
        ) {
            locs.add(location - 1);

        }

        // A king with isFirstMoved 1 may also get the two squares one row ahead and two columns
        // aside, tested by getKingPossibleLocs. E.g. white at 59: 53 and 49; black uses the row
        // below.
        Piece piece = DataList.get(location);
        if (piece.isFirstMoved == 1) {
            if (piece.getColor() == Color.WHITE) {
                locs.addAll(getKingPossibleLocs(-N, location, location - N + 2));
                locs.addAll(getKingPossibleLocs(-N, location, location - N - 2));
            } else {
                locs.addAll(getKingPossibleLocs(+N, location, location + N + 2));
                locs.addAll(getKingPossibleLocs(+N, location, location + N - 2));
            }

        }
        return locs;
    }

    /**
     * Four diagonal steps plus one straight step up or down, each under the board, distance and
     * blank-or-enemy tests. E.g. at 61 on an 8-wide board only 52, 54 and 53 remain; the three
     * squares below are past 63.
     */
    private ArrayList<Integer> getBishopPossbleSquares(int N, int location) {
        ArrayList<Integer> locs = new ArrayList<>();
        if (Math.abs(location / N - (location - N + 1) / N) <= 2
                && Math.abs(location % N - (location - N + 1) % N) <= 2
                && isPositionValid(location - N + 1) && (isOppoPiece(DataList.get(location - N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N + 1)))
        ) {
            locs.add(location - N + 1);

        }
        if (Math.abs(location / N - (location - N - 1) / N) <= 2
                && Math.abs(location % N - (location - N - 1) % N) <= 2
                && isPositionValid(location - N - 1) && (isOppoPiece(DataList.get(location - N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location - N - 1)))
        ) {
            locs.add(location - N - 1);

        }
        if (Math.abs(location / N - (location + N + 1) / N) <= 2
                && Math.abs(location % N - (location + N + 1) % N) <= 2
                && isPositionValid(location + N + 1) && (isOppoPiece(DataList.get(location + N + 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N + 1)))
        ) {
            locs.add(location + N + 1);

        }
        if (Math.abs(location / N - (location + N - 1) / N) <= 2
                && Math.abs(location % N - (location + N - 1) % N) <= 2
                && isPositionValid(location + N - 1) && (isOppoPiece(DataList.get(location + N - 1), DataList.get(location))
                || isEmptySquare(DataList.get(location + N - 1)))
        ) {
            locs.add(location + N - 1);

        }
        if (Math.abs(location / N - (location + N) / N) <= 2
                && Math.abs(location % N - (location + N) % N) <= 2
                && isPositionValid(location + N) && (isOppoPiece(DataList.get(location + N), DataList.get(location))
                || isEmptySquare(DataList.get(location + N)))
        ) {
            locs.add(location + N);

        }
        if (Math.abs(location / N - (location - N) / N) <= 2
                && Math.abs(location % N - (location - N) % N) <= 2
                && isPositionValid(location - N) && (isOppoPiece(DataList.get(location - N), DataList.get(location))
                || isEmptySquare(DataList.get(location - N)))
        ) {
            locs.add(location - N);

        }
        return locs;
    }

    /**
     * Walks the four straight rays outward: up, down, left and right. On each ray, blank squares
     * are added; an enemy is added and ends the ray; an own piece ends it without being added.
     * E.g. a white rook at 56 in the start position: up gives 48 and stops at the pawn on 40,
     * right stops at the knight on 57, so only 48 is marked.
     */
    private ArrayList<Integer> getRookPossibleSquares(int N, int location) {
        ArrayList<Integer> locs = new ArrayList<>();
        int row = location / N;
        int col = location % N;
        for (int i = row - 1; i >= 0; i--) {
            if (isPositionValid(i * N + col)) {
                if (isOppoPiece(DataList.get(i * N + col), DataList.get(location))) {
                    locs.add(i * N + col);
                    break;
                } else if (isEmptySquare(DataList.get(i * N + col))) {
                    locs.add(i * N + col);
                } else if (!isOppoPiece(DataList.get(i * N + col), DataList.get(location))) {
                    break;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        // The downward and rightward rays stop at index 7, the last row and column of an 8-wide
        // board.
        for (int i = row + 1; i <= 7; i++) {
            if (isPositionValid(i * N + col)) {
                if (isOppoPiece(DataList.get(i * N + col), DataList.get(location))) {
                    locs.add(i * N + col);
                    break;
                } else if (isEmptySquare(DataList.get(i * N + col))) {
                    locs.add(i * N + col);
                } else if (!isOppoPiece(DataList.get(i * N + col), DataList.get(location))) {
                    break;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        for (int i = col - 1; i >= 0; i--) {
            if (isPositionValid(i + N * row)) {
                if (isOppoPiece(DataList.get(N * row + i), DataList.get(location))) {
                    locs.add(row * N + i);
                    break;
                } else if (isEmptySquare(DataList.get(N * row + i))) {
                    locs.add(row * N + i);
                } else if (!isOppoPiece(DataList.get(N * row + i), DataList.get(location))) {
                    break;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        for (int i = col + 1; i <= 7; i++) {
            if (isPositionValid(i + N * row)) {
                if (isOppoPiece(DataList.get(N * row + i), DataList.get(location))) {
                    locs.add(row * N + i);
                    break;
                } else if (isEmptySquare(DataList.get(N * row + i))) {
                    locs.add(row * N + i);
                } else if (!isOppoPiece(DataList.get(N * row + i), DataList.get(location))) {
                    break;
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        return locs;
    }


    /**
     * Shows the notice, then writes null to the whole oukkingnoti node, not only this user's
     * child, so every stored notice is removed.
     */
    private void getPlayNotification(Map<String, ?> map) {
        Toast.makeText(PageOrganizerActivity.this, map.get("message").toString(), Toast.LENGTH_LONG).show();
        FirebaseDatabase.getInstance().getReference("oukkingnoti").setValue(null);

    }

    /**
     * Two registration modes, chosen by roomId. Without a room, every change under messages is
     * scanned for the first record addressed to this uid, and a record found inside a room also
     * fixes roomId. With a room, the broad listener is removed and only messages/<roomId> is
     * watched. sendMessage and updateOpponentPiece call this again once, guarded by
     * isFirstSentMessage, to move from the first mode to the second.
     */
    private void listenToMoveChange() {

        if (!isPlayOnOneDevce) {
            if (roomId.equals("")) {
                listener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                        if (map == null) {
                            return;
                        }
                        // A flat map means the snapshot itself is one message; a map of maps is
                        // room id → message.
                        for (String key : map.keySet()) {
                            if (!(map.get(key) instanceof Map)) {
                                if (map.get("messageReceiverEmail").toString().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                                    moveChange(map);

                                    break;
                                }
                            } else {
                                HashMap<String, String> message = (HashMap<String, String>) map.get(key);
                                boolean isBreak = false;
                                for (String subkey : message.keySet()) {
                                    if (subkey.equals("messageReceiverEmail") && message.get(subkey).toString().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        roomId = key;
                                        moveChange(message);
                                        isBreak = true;
                                        break;
                                    }
                                }
                                if (isBreak) {
                                    break;
                                }

                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                };


                FirebaseDatabase.getInstance().getReference("messages").addValueEventListener(listener);

            } else {
                if (listener != null) {
                    FirebaseDatabase.getInstance().getReference("messages").removeEventListener(listener);
                }
                roomListener = FirebaseDatabase.getInstance().getReference("messages").child(roomId).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Snapshots arriving within 100 ms of the last applied remote move are
                        // dropped; moveChange sets tstart.
                        if ((System.currentTimeMillis() - tstart) > 100) {
                            Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                            if (map != null && map.get("messageReceiverEmail").toString().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                                moveChange(map);

                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }
        }
    }

    /**
     * Reads the two positions under the keys "fromposition" and "topositon", which must match
     * these strings exactly. Text that is not a number drops the record, and out-of-range numbers
     * are rejected inside updateOpponentPiece. tstart is stamped after applying, for the room
     * listener's 100 ms filter.
     */
    private void moveChange(Map<String, ?> map) {
        int fromPosition;
        int toPosition;
        try {
            fromPosition = Integer.parseInt(map.get("fromposition").toString());
            toPosition = Integer.parseInt(map.get("topositon").toString());
        } catch (NumberFormatException e) {
            return;
        }
        updateOpponentPiece(fromPosition, toPosition);
        tstart = System.currentTimeMillis();
    }


    /**
     * Back opens the resign dialog in every mode; both branches make the same call. user may be
     * null offline, which works because the dialog reads it only online. Every key code returns
     * true, so no key event reaches the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (!isPlayOnOneDevce && user != null) {
                showBoardConfirmDialog(user);
            } else {
                showBoardConfirmDialog(user);
            }


        }
        return true;
    }

    /**
     * p is the side that asked and px its opponent; maxMoves comes from getNumOfExtraMoves(px, p).
     * Zero ends the game as a draw at once and locks the board, a positive number starts the
     * count, and a negative one only shows the info text. Each outcome is also sent to the
     * opponent. E.g. opponent down to one rook with 3 pieces, asker with 1: 16 - 3 - 1 = 12 moves.
     */
    private void doCountingDraw(Player p, Player px) {
        String msg;
        maxMoves = getNumOfExtraMoves(px, p);

        if (maxMoves == 0) {
            msg = getResources().getString(R.string.gameend) + "\u17d6" + getResources().getString(R.string.draw);
            sendOukKingNoti(msg);
            Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
            lockAll();
        } else if (maxMoves > 0) {

            isCountingRequested = true;

            msg = resources.getString(R.string.startsms) + " " + ((p.getPlayer_color() == Color.WHITE) ? resources.getString(R.string.ws) : resources.getString(R.string.bs)) + " " + resources.getString(R.string.endsms) + " " + maxMoves + " " + resources.getString(R.string.s);


            Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_SHORT).show();
            sendOukKingNoti(msg);
        } else {
            msg = resources.getString(R.string.info);
            sendOukKingNoti(msg);
            Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentUser is taken once and then kept. onPause, onDestroy, resetAlert and signOut key
        // their database paths on it.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && currentUser.equals("")) {
            currentUser = user.getUid();
        }
        // The alert listener is added on every resume and removed again in onPause.
        if (!isPlayOnOneDevce && user != null) {
            listenToLeavingAlert(user);
        }

    }

    /**
     * The alert listener added in onResume is removed here, so one is kept per resumed board.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (alertListener != null) {
            FirebaseDatabase.getInstance().getReference("RequestAlert").child(currentUser).removeEventListener(alertListener);
        }
    }

    /**
     * A destroyed board stops taking moves and notices.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            FirebaseDatabase.getInstance().getReference("messages").removeEventListener(listener);
        }
        if (roomListener != null) {
            // roomListener was registered on the room child, so it is removed from that same
            // child.
            FirebaseDatabase.getInstance().getReference("messages").child(roomId).removeEventListener(roomListener);
        }
        if (notiListener != null) {
            FirebaseDatabase.getInstance().getReference("oukkingnoti").child(currentUser).removeEventListener(notiListener);
        }
    }

    /*confirm before user exits current board*/
    private void showBoardConfirmDialog(FirebaseUser user) {
        if (resources == null) {
            resources = getResources();
        }
        new AlertDialog.Builder(PageOrganizerActivity.this)
                .setTitle(resources.getString(R.string.resign))
                .setMessage(resources.getString(R.string.resignconf))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Online, the opponent gets a "leave" alert and this room's move record is
                        // deleted before the activity finishes.
                        if (!isPlayOnOneDevce) {
                            sendAlert(receiver, receiverEmail, user.getDisplayName(), user.getUid(), "no", "leave");
                            resetMessage();
                        }
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Writes one RequestAlert under RequestAlert/<receiverEmail>, replacing whatever the opponent
     * had there, so only the latest alert is kept. isAccepted is free text that depends on the
     * caller: "no", "yws" or a random id.
     */
    private void sendAlert(String receiver, String receiverEmail, String name, String uid, String isAccepted, String type) {
        RequestAlert requestAlert = new RequestAlert(receiver, receiverEmail, name, uid);
        requestAlert.setIsAccepted(isAccepted);
        requestAlert.setType(type);

        FirebaseDatabase.getInstance().getReference("RequestAlert").child(receiverEmail).setValue(requestAlert);
    }

    /**
     * Watches RequestAlert/<uid>. A flat map is one alert, taken when "receiverEmail" equals the
     * uid. A map of maps is scanned, and the first entry with any field equal to the uid is taken.
     * The result goes to getRequestAlert.
     */
    private void listenToLeavingAlert(FirebaseUser user) {
        alertListener = FirebaseDatabase.getInstance().getReference("RequestAlert").child(user.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                Map<String, Object> map = (Map<String, Object>) snapshot.getValue();
                if (map == null) {
                    return;
                }

                for (String key : map.keySet()) {
                    if (!(map.get(key) instanceof Map)) {
                        if (map.get("receiverEmail").toString().equals(user.getUid())) {

                            getRequestAlert(map);

                            break;
                        }
                    } else {
                        HashMap<String, String> message = (HashMap<String, String>) map.get(key);
                        boolean isBreak = false;
                        for (String subkey : message.keySet()) {
                            if (message.get(subkey).toString().equals(user.getUid())) {

                                getRequestAlert(message);
                                isBreak = true;
                                break;
                            }
                        }
                        if (isBreak) {
                            break;
                        }

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * A "leave" alert shows its notice at most once per second, using the tstart it shares with
     * moveChange. A "reset" alert restarts the local game and then deletes this user's alert, so
     * the reset is not applied again.
     */
    private void getRequestAlert(Map<String, ?> map) {
        String type = map.get("type").toString();
        if (type.equals("leave")) {
            try {
                if (System.currentTimeMillis() - tstart > 1000) {
                    Toast.makeText(this, resources.getString(R.string.leave), Toast.LENGTH_LONG).show();
                    tstart = System.currentTimeMillis();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (type.equals("reset")) {
            setupPieces();
            resetAlert();
        }

    }

    /**
     * Uses currentUser, set in onResume, as the key: the same path the other device wrote through
     * its receiverEmail in sendAlert.
     */
    private void resetAlert() {
        FirebaseDatabase.getInstance().getReference("RequestAlert").child(currentUser).setValue(null);
    }


    /*confirm to sign out the account*/
    private void showConfirmDialog() {
        if (resources == null) {
            resources = getResources();
        }
        new AlertDialog.Builder(PageOrganizerActivity.this)
                .setTitle(resources.getString(R.string.confirm))
                .setMessage(resources.getString(R.string.exit))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null && !isPlayOnOneDevce) {
                            sendAlert(receiver, receiverEmail, user.getDisplayName(), user.getUid(), "yws", "leave");
                            resetMessage();
                        }
                        signOut();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Removes this room's stored move record; it runs only while someone is signed in.
     */
    private void resetMessage() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseDatabase.getInstance().getReference("messages").child(roomId).setValue(null);
        }
    }


    /**
     * Saves lan, applies it as the app locale, and refreshes context and the static resources so
     * later getString calls use it. If either step throws, the two references are still refreshed.
     */
    private void switchLang() {
        try {
            LocaleHelper.getPreference(this).edit().putString(LocaleHelper.SELECTED_LANGUAGE, lan).apply();
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lan));
            context = this;
            resources = getResources();
        } catch (Exception e) {
            context = this;
            resources = getResources();
        }
    }

    /**
     * The keys mirror the reads in onCreate. isPlayOnOneDevce, receiver and the other launch
     * values are not saved; they are read from the intent again when the activity is recreated.
     */
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putParcelableArrayList("datalist", DataList);
        state.putBoolean("confchanged", true);
        state.putParcelable("chess_player", chess_player);
        state.putParcelable("chess_player_opp", chess_player_opp);
        state.putBoolean("isCountingRequested", isCountingRequested);
        state.putInt("maxMoves", maxMoves);
        state.putInt("numOfMoves", numOfMoves);
        state.putBoolean("isFirstSentMessage", isFirstSentMessage);
        state.putString("roomId", roomId);
    }


    /**
     * Creates a new player on each call and releases it on completion; isFinish sets looping.
     */
    private void playSound(Context context, int res, boolean isFinish) {
        MediaPlayer player = MediaPlayer.create(context, res);
        player.setLooping(isFinish);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    /**
     * Fills the background grid with 64 blank Pieces, clearing any earlier content first.
     */
    private void setUpBoardLayout() {
        if (DataListBoard.size() > 0)
            DataListBoard.clear();
        for (int i = 0; i < 64; i++) {
            Piece piece = new Piece();
            DataListBoard.add(piece);
        }
        bAdapter.notifyDataSetChanged();
    }

    /**
     * Initial position with N = 8: black back rank on 0..7 and pawns on 16..23; white pawns on
     * 40..47 and back rank on 56..63. Online, the black king stands on 3 and the queen on 4; on
     * one device they are swapped. Both Player objects are replaced and counting is switched off
     * with its count cleared.
     */
    private void setupPieces() {

        if (DataList.size() > 0) {
            DataList.clear();
        }

        // New Player objects replace the old ones, so piece counters and colours start again from
        // the values set by Player's constructor.
        chess_player = new Player();
        chess_player_opp = new Player();
        isCountingRequested = false;
        numOfMoves = 0;
        for (int i = 0; i < 64; i++) {
            if (i == 0 || i == 7) {
                Rook rook = new Rook(Color.BLACK);
                rook.setImg(R.drawable.br);
                DataList.add(rook);
            } else if (i == 1 || i == 6) {
                Knight knight = new Knight(Color.BLACK);
                knight.setImg(R.drawable.bn);
                DataList.add(knight);
            } else if (i == 2 || i == 5) {
                Bishop bishop = new Bishop(Color.BLACK);
                bishop.setImg(R.drawable.bb);
                DataList.add(bishop);
            } else if (i == 4) {
                if (!isPlayOnOneDevce) {
                    Queen queen = new Queen(Color.BLACK);
                    queen.setImg(R.drawable.bq);
                    DataList.add(queen);
                } else {
                    King king = new King(Color.BLACK);
                    king.setImg(R.drawable.bk);
                    DataList.add(king);
                }
            } else if (i == 3) {
                if (!isPlayOnOneDevce) {
                    King king = new King(Color.BLACK);
                    king.setImg(R.drawable.bk);
                    DataList.add(king);
                } else {
                    Queen queen = new Queen(Color.BLACK);
                    queen.setImg(R.drawable.bq);
                    DataList.add(queen);
                }

            } else if (i >= 16 && i <= 23) {
                Pawn pawn = new Pawn(Color.BLACK);
                pawn.setImg(R.drawable.bp);
                DataList.add(pawn);
            } else if (i == 63 || i == 56) {
                Rook rook = new Rook(Color.WHITE);
                rook.setImg(R.drawable.wr);
                DataList.add(rook);
            } else if (i == 62 || i == 57) {
                Knight knight = new Knight(Color.WHITE);
                knight.setImg(R.drawable.wn);
                DataList.add(knight);
            } else if (i == 61 || i == 58) {
                Bishop bishop = new Bishop(Color.WHITE);
                bishop.setImg(R.drawable.wb);
                DataList.add(bishop);
            } else if (i == 60) {
                Queen queen = new Queen(Color.WHITE);
                queen.setImg(R.drawable.wq);
                DataList.add(queen);
            } else if (i == 59) {
                King king = new King(Color.WHITE);
                king.setImg(R.drawable.wk);
                DataList.add(king);
            } else if (i >= 40 && i <= 47) {
                Pawn pawn = new Pawn(Color.WHITE);
                pawn.setImg(R.drawable.wp);
                DataList.add(pawn);
            } else {
                Piece piece = new Piece();
                DataList.add(piece);
            }
        }


        mAdapter.notifyDataSetChanged();

    }

    /**
     * Sends a fixed subject and store address as plain text through the system chooser.
     */
    private void shareMe() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String subject = "Ouk Khmer";

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String message = "https://play.google.com/store/apps/details?id=com.garsano.khchess";
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sendIntent, "Share via"));

    }

    private void moreApps() {
        Uri uri = Uri.parse("market://search?q=pub:SampleStudio");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("Ouk Khmer")));
        }
    }


    /**
     * After sign-out completes, removes users/<currentUser>. removeValue is called twice: once
     * with a failure listener that logs and finishes, and once with a success listener that
     * finishes.
     */
    public void signOut() {

        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        FirebaseDatabase.getInstance().getReference("users").child(currentUser).removeValue().addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e("failed=", e.getMessage());
                                finish();
                            }
                        });


                        FirebaseDatabase.getInstance().getReference("users").child(currentUser).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                finish();
                            }
                        });

                    }
                });
    }

    /**
     * Starts a drag for the given holder; a null holder is ignored.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder != null) {
            touchHelper.startDrag(viewHolder);
        }
    }

    public void setIsswappeditem(boolean isswappeditem) {
        this.isswappeditem = isswappeditem;
    }

    /**
     * Copies the help PDF from assets to internal storage, then opens it through a FileProvider
     * content Uri, with the package name as authority and a read grant. A failed copy is only
     * logged, and the viewer is still asked to open the file. If no viewer exists, the exception
     * text is shown.
     */
    private void copyReadAssets() {
        AssetManager assetManager = getAssets();

        File outFile = new File(getFilesDir(), "howtoplaychess.pdf");

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("howtoplaychess.pdf");
            out = openFileOutput(outFile.getName(), Context.MODE_PRIVATE);

            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("errx=", e.getMessage());
        }

        Uri file = FileProvider.getUriForFile(this, "com.garsano.khchess", outFile);


        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addCategory(Intent.CATEGORY_DEFAULT);
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String type = getContentResolver().getType(file);

        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        target.setDataAndType(file, type);

        try {
            startActivity(target);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Unflags the last selection and refreshes. possbleSquares itself is not emptied here; select
     * empties it before marking again.
     */
    void resetPossibleSquares() {
        for (Integer loc : possbleSquares) {
            if (DataList.get(loc).isPossbleLocation) {
                DataList.get(loc).isPossbleLocation = false;
            }
        }
        mAdapter.resetPos();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a finished drag from fromPosition to toPosition on a board n wide. A locked piece
     * ends the call at once. The first unlocked piece moved fixes both players' colours. The
     * branch for the piece type validates the move and, if it is legal, makes it; the selection
     * marks are cleared at the end in every non-locked case.
     */
    public void onRowClear(int fromPosition, int toPosition, int n) {
        N = n;
        Piece mPiece = DataList.get(fromPosition);
        if (mPiece.isLocked == 1) {
            return;
        } else {
            setPlayerSide(mPiece);
        }

        // During a count, only moves of the counting side are counted. With maxMoves 3, the first
        // two moves raise numOfMoves to 1 and 2. The third finds 2 < 2 false, declares the draw
        // and locks every piece, though the move of this call is still carried out below.
        if (isCountingRequested && mPiece.getColor() == chess_player.getPlayer_color()) {
            if (numOfMoves < (maxMoves - 1)) {
                numOfMoves++;
            } else {
                String msg = getResources().getString(R.string.gameend) + "\u17d6" + getResources().getString(R.string.draw);
                sendOukKingNoti(msg);
                Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
                lockAll();
            }
        }

        if (mPiece instanceof Knight) {

            if (knightMove(fromPosition, toPosition)) {
                move(fromPosition, toPosition, mPiece);
            }

        } else if (mPiece instanceof King) {
            // A king needs a single step, or a first-move jump, in either row direction. It then
            // moves only if isKingCannotMove is false for both n and -n. Otherwise the move is
            // refused and the game ends: a win for the other side when the king's own square is
            // attacked in either direction, else a draw.
            if (kingMove(mPiece, fromPosition, toPosition, n)
                    || kingMove(mPiece, fromPosition, toPosition, -(n))) {

                if (!isKingCannotMove(fromPosition, n)
                        && !isKingCannotMove(fromPosition, -(n))) {
                    move(fromPosition, toPosition, mPiece);
                    if (mPiece.isFirstMoved == 1) {
                        mPiece.isFirstMoved = 0;
                    }
                } else {
                    String msg = (mPiece.getColor() == Color.WHITE) ? resources.getString(R.string.wcheckmate) : resources.getString(R.string.bcheckmate);
                    if (isCheckmate(fromPosition, n)
                            || isCheckmate(fromPosition, -(n))) {

                        msg = getResources().getString(R.string.gameend) + "\u17d6" + ((mPiece.getColor() == Color.WHITE) ? getResources().getString(R.string.b) : getResources().getString(R.string.w)) + " " + getResources().getString(R.string.win);
                        sendOukKingNoti(msg);
                        Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();

                    } else {
                        msg = getResources().getString(R.string.gameend) + "\u17d6" + getResources().getString(R.string.draw);
                        sendOukKingNoti(msg);
                        Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                    lockAll();
                }
            }

        } else if (mPiece instanceof Queen) {
            // A queen that has not moved yet may also jump two rows straight; that option is
            // removed after its first successful move.
            if (mPiece.isFirstMoved != 1) {
                if (queenMove(fromPosition, toPosition)) {
                    move(fromPosition, toPosition, mPiece);
                }
            } else {

                if (queenSpecialMove(mPiece, fromPosition, toPosition)) {
                    move(fromPosition, toPosition, mPiece);
                    mPiece.isFirstMoved = 0;
                }
            }
        } else if (mPiece instanceof Bishop) {
            if (bishopMove(fromPosition, toPosition)) {
                move(fromPosition, toPosition, mPiece);
            }
        } else if (mPiece instanceof Pawn && !((Pawn) mPiece).isPromoted) {
            // Unpromoted pawns move towards lower indices when white and higher indices when
            // black. Promotion is then tested on toPosition: white reaching row 2, black reaching
            // row 5.
            if (mPiece.getColor() == Color.WHITE) {
                moveUnpromotedPawn(-n, fromPosition, toPosition, mPiece);
            } else if (mPiece.getColor() == Color.BLACK) {
                moveUnpromotedPawn(n, fromPosition, toPosition, mPiece);
            }
            if (iSToPromotePawn(mPiece, fromPosition, toPosition)) {
                ((Pawn) mPiece).isPromoted = true;
            }
        } else if (mPiece instanceof Pawn && ((Pawn) mPiece).isPromoted) {
            if (promotedPawnMove(fromPosition, toPosition)) {
                move(fromPosition, toPosition, mPiece);
            }
        } else if (mPiece instanceof Rook) {
            // If the rows differ, the move must stay in the column (distance a multiple of n) with
            // no piece strictly between. In the same row it needs rookCanmove and a clear path.
            // E.g. 56 → 40: 16 % 8 = 0, and only 48 is checked.
            if (fromPosition / n != toPosition / n) {
                if (Math.abs(toPosition - fromPosition) % n == 0) {
                    isEmpty = !isThereisObstacleIinfront(fromPosition, toPosition);
                    if (isEmpty) {
                        move(fromPosition, toPosition, mPiece);
                    }
                    isEmpty = true;
                }
            } else if (rookCanmove(fromPosition, toPosition)) {
                isEmpty = !isThereisObstacleOnLeftOrRight(fromPosition, toPosition);
                if (isEmpty) {
                    move(fromPosition, toPosition, mPiece);
                }
                isEmpty = true;
            }
        }
        // Runs after every drop that gets this far, legal or not, so the marks from a selection
        // are removed after each drag.
        resetPossibleSquares();
        setIsswappeditem(true);
    }

    /**
     * Acts only while the local colour is YELLOW. The mover's colour becomes the local side and
     * the other colour the opponent's. Online, the opponent's pieces are locked so this device
     * moves only its own side.
     */
    private void setPlayerSide(Piece piece) {
        if (chess_player.getPlayer_color() == Color.YELLOW) {
            chess_player.setPlayer_color(piece.getColor());
            chess_player_opp.setPlayer_color((piece.getColor() == Color.WHITE) ? Color.BLACK : Color.WHITE);
            if (!isPlayOnOneDevce) {
                if (chess_player.getPlayer_color() == Color.WHITE) {
                    lockSide(Color.BLACK);
                } else {
                    lockSide(Color.WHITE);
                }
            }

        }
    }

    /**
     * A promoted pawn steps one square diagonally in any direction. E.g. 27 → 18 or 27 → 36
     * passes; 27 → 19 is a straight step and fails. What stands on the target is handled by
     * move().
     */
    private boolean promotedPawnMove(int fromPosition, int toPosition) {

        if ((Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {

            if (toPosition == fromPosition - N + 1) {
                return true;
            }
            if (toPosition == fromPosition - N - 1) {
                return true;
            }
            if (toPosition == fromPosition + N + 1) {
                return true;
            }
            if (toPosition == fromPosition + N - 1) {
                return true;
            }

        }

        return false;
    }

    /**
     * Chooses the effect of a validated move by what is on the target. A blank square is moved
     * onto, and an enemy other than a king is captured. A king of either colour is not taken: the
     * check notice is shown and sent, and the turn passes. A target holding an own non-king piece
     * does nothing.
     */
    private void move(int fromPosition, int toPosition, Piece piece) {

        if (isEmptySquare(DataList.get(toPosition))) {
            moveToBlank(fromPosition, toPosition, piece);
        } else if (!(DataList.get(toPosition) instanceof King)
                && isOppoPiece(DataList.get(toPosition), piece)) {
            moveAndTakeOppAway(fromPosition, toPosition, piece);
        } else if (DataList.get(toPosition) instanceof King) {
            String msg = (DataList.get(toPosition).getColor() == Color.WHITE) ? getResources().getString(R.string.wcheckmate) : getResources().getString(R.string.bcheckmate);
            Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
            playSound(PageOrganizerActivity.this, R.raw.hono);
            switchPlayer(piece);

            if (!isPlayOnOneDevce) {
                sendOukKingNoti(msg);
                // A message with from equal to to moves nothing on the other device;
                // updateOpponentPiece there only unlocks that side, handing the turn over.
                sendMessage(fromPosition, fromPosition);

            }


        }

    }


    /**
     * The two helpers below differ only in their sound; updateBoard does the work.
     */
    protected void moveToBlank(int fromPosition, int toPosition, Piece piece) {
        updateBoard(piece, fromPosition, toPosition);
        playSound(PageOrganizerActivity.this, R.raw.drop_piece);
    }

    private void moveAndTakeOppAway(int fromPosition, int toPosition, Piece piece) {
        updateBoard(piece, fromPosition, toPosition);
        playSound(PageOrganizerActivity.this, R.raw.piece_killing);
    }

    /**
     * On one device, the mover's colour is locked and every other square unlocked, so the other
     * side moves next. Online, only the local colour is locked; updateOpponentPiece unlocks it
     * when the opponent's move arrives.
     */
    protected void switchPlayer(Piece piece) {
        if (isPlayOnOneDevce) {
            if (piece.getColor() == Color.WHITE) {
                for (Piece piece1 : DataList) {
                    if (piece1.getColor() == Color.WHITE) {
                        piece1.isLocked = 1;
                    } else {
                        piece1.isLocked = 0;
                    }
                }
            } else {
                for (Piece piece1 : DataList) {
                    if (piece1.getColor() == Color.BLACK) {
                        piece1.isLocked = 1;
                    } else {
                        piece1.isLocked = 0;
                    }
                }
            }
        } else {
            lockSide(chess_player.getPlayer_color());
        }


    }

    /**
     * Locks every square. onRowClear ignores locked pieces, so this ends play on this board.
     */
    private void lockAll() {
        for (Piece piece : DataList) {
            piece.isLocked = 1;
        }
    }

    private void lockSide(int color) {
        for (Piece piece : DataList) {
            if (piece.getColor() == color) {
                piece.isLocked = 1;
            }
        }
    }

    private void unlockSide(int color) {
        for (Piece piece : DataList) {
            if (piece.getColor() == color) {
                piece.isLocked = 0;
            }
        }
    }

    /**
     * One diagonal step onto a blank or enemy square. The two-row, two-column bound filters wraps:
     * from 15 (column 7), 15 - 8 + 1 = 8 is column 0 and fails.
     */
    private boolean queenMove(int fromPosition, int toPosition) {
        if ((Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {
            if (isOppoPiece(DataList.get(toPosition), DataList.get(fromPosition)) || isEmptySquare(DataList.get(toPosition))) {
                if (toPosition == fromPosition - N + 1) {
                    return true;
                }
                if (toPosition == fromPosition - N - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N + 1) {
                    return true;
                }
                if (toPosition == fromPosition + N - 1) {
                    return true;
                }
                return false;
            } else {
                return false;
            }

        }
        return false;

    }

    /**
     * n is the signed row direction, used only for the first-move jump; N is the board width. A
     * single step to any of the eight neighbours passes. Otherwise, a king with isFirstMoved 1 may
     * jump to fromPosition + n ± 2 through doKingFirseMove. onRowClear tries both n and -n.
     */
    private boolean kingMove(Piece mPiece, int fromPosition, int toPosition, int n) {
        if ((Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {
            if (isOppoPiece(DataList.get(toPosition), DataList.get(fromPosition)) || isEmptySquare(DataList.get(toPosition))) {
                if (toPosition == fromPosition - N + 1) {
                    return true;
                }
                if (toPosition == fromPosition - N - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N + 1) {
                    return true;
                }
                if (toPosition == fromPosition + N - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N) {
                    return true;
                }
                if (toPosition == fromPosition - N) {
                    return true;
                }
                if (toPosition == fromPosition + 1) {
                    return true;
                }
                if (toPosition == fromPosition - 1) {
                    return true;
                }
                if (mPiece.isFirstMoved == 1) {
                    if (doKingFirseMove(mPiece, fromPosition, toPosition, n)) {
                        return true;
                    }
                    return false;
                }
            }
            return false;
        }
        return false;

    }

    /**
     * Depends only on colour and toPosition. With N = 8, white promotes on 16 to 23 and black on
     * 40 to 47, the rows where the opponent's pawns start.
     */
    private boolean iSToPromotePawn(Piece pawn, int fromPosition, int toPosition) {
        if (pawn.getColor() == Color.WHITE) {
            if (toPosition >= N * 2 && toPosition < N * 3) {
                return true;
            }
        }
        if (pawn.getColor() == Color.BLACK) {
            if (toPosition >= N * 5 && toPosition < N * 6) {
                return true;
            }
        }
        return false;

    }

    /**
     * One diagonal step, or one straight step up or down, onto a blank or enemy square; sideways
     * steps fail.
     */
    private boolean bishopMove(int fromPosition, int toPosition) {
        if ((Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {
            if (isOppoPiece(DataList.get(toPosition), DataList.get(fromPosition)) || isEmptySquare(DataList.get(toPosition))) {
                if (toPosition == fromPosition - N + 1) {
                    return true;
                }
                if (toPosition == fromPosition - N - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N + 1) {
                    return true;
                }
                if (toPosition == fromPosition + N - 1) {
                    return true;
                }
                if (toPosition == fromPosition - N) {
                    return true;
                }
                if (toPosition == fromPosition + N) {
                    return true;
                }
                return false;
            } else {
                return false;
            }

        }
        return false;

    }

    /**
     * False if either square is blank, so it also serves as an "is enemy piece" test; the argument
     * order does not matter.
     */
    private boolean isOppoPiece(Piece mPiece1, Piece mPiece2) {
        return !isEmptySquare(mPiece1) && !isEmptySquare(mPiece2) && !(mPiece1.getColor() == mPiece2
                .getColor());
    }

    /**
     * Relies on toString: a square is blank when that text contains "Piece". Every blank this
     * class writes is a plain new Piece().
     */
    private boolean isEmptySquare(Piece mPiece) {
        if (mPiece.toString().contains("Piece")) {
            return true;
        }
        return false;
    }


    /**
     * Looks for an enemy knight, relative to the piece on fromPosition, on the eight knight
     * offsets around toPosition, i.e. a knight that could land on toPosition.
     */
    private boolean isKnightBlocking(int fromPosition, int toPosition, int n) {

        if ((isPositionValid(toPosition + N * 2 - 1))
                && (DataList.get(toPosition + N * 2 - 1) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + N * 2 - 1)))) {
            return true;
        }
        if ((isPositionValid(toPosition + N * 2 + 1))
                && (DataList.get(toPosition + N * 2 + 1) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + N * 2 + 1)))) {
            return true;
        }
        if ((isPositionValid(toPosition - N - 2))
                && (DataList.get(toPosition - N - 2) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition - N - 2)))) {
            return true;
        }
        if ((isPositionValid(toPosition - N + 2))
                && (DataList.get(toPosition - N + 2) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition - N + 2)))) {
            return true;
        }
        if ((isPositionValid(toPosition - N * 2 - 1))
                && (DataList.get(toPosition - N * 2 - 1) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition - N * 2 - 1)))) {
            return true;
        }
        if ((isPositionValid(toPosition - N * 2 + 1))
                && (DataList.get(toPosition - N * 2 + 1) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition - N * 2 + 1)))) {
            return true;
        }
        if ((isPositionValid(N + toPosition - 2))
                && (DataList.get(N + toPosition - 2) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(N + toPosition - 2)))) {
            return true;
        }
        if ((isPositionValid(N + toPosition + 2))
                && (DataList.get(N + toPosition + 2) instanceof Knight)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + N + 2)))) {
            return true;
        }
        return false;
    }


    /**
     * A range test only, 0 to N * 8 - 1. It says nothing about rows or column wrap, which callers
     * check with / and %.
     */
    private boolean isPositionValid(int position) {
        return (0 <= position) && (position < N * 8);
    }

    /**
     * Only asks whether the king's current square is attacked for the given direction;
     * isKingCannotMove has already tested the escape squares.
     */
    private boolean isCheckmate(int fromPosition, int n) {
        return isKingInCheck(fromPosition, fromPosition, n);
    }

    /**
     * Flags each neighbouring square as off the board or attacked, using isKingInCheck. A square
     * more than one column away has wrapped across an edge and counts as off the board. Returns
     * true only when every flag is set. Squares held by the king's own pieces are not treated
     * specially.
     */
    private boolean isKingCannotMove(int fromPosition, int n) {

        boolean isKingPositionCannotMove1 = false;
        boolean isKingPositionCannotMove2 = false;
        boolean isKingPositionCannotMove3 = false;
        boolean isKingPositionCannotMove4 = false;
        boolean isKingPositionCannotMove5 = false;
        boolean isKingPositionCannotMove6 = false;
        boolean isKingPositionCannotMove7 = false;
        boolean isKingPositionCannotMove8 = false;
        if (!isPositionValid(fromPosition - N - 1) || Math.abs(fromPosition % N - (fromPosition - N - 1) % N) > 1) {
            isKingPositionCannotMove1 = true;
        } else {
            isKingPositionCannotMove1 = isKingInCheck(fromPosition, fromPosition - N - 1, n);
        }
        if (!isPositionValid(fromPosition - N + 1) || Math.abs(fromPosition % N - (fromPosition - N + 1) % N) > 1) {
            isKingPositionCannotMove2 = true;
        } else {
            isKingPositionCannotMove2 = isKingInCheck(fromPosition, fromPosition - N + 1, n);
        }
        if (!isPositionValid(N + fromPosition + 1) || Math.abs(fromPosition % N - (N + fromPosition + 1) % N) > 1) {
            isKingPositionCannotMove3 = true;
        } else {
            isKingPositionCannotMove3 = isKingInCheck(fromPosition, N + fromPosition + 1, n);
        }
        if (!isPositionValid(N + fromPosition - 1) || Math.abs(fromPosition % N - (N + fromPosition - 1) % N) > 1 || isKingInCheck(fromPosition, N + fromPosition - 1, n)) {
            isKingPositionCannotMove4 = true;
        }
        if (!isPositionValid(N + fromPosition)) {
            isKingPositionCannotMove5 = true;
        } else {
            isKingPositionCannotMove5 = isKingInCheck(fromPosition, N + fromPosition, n);
        }
        if (!isPositionValid(fromPosition - N)) {
            isKingPositionCannotMove6 = true;
        } else {
            isKingPositionCannotMove6 = isKingInCheck(fromPosition, fromPosition - N, n);
        }

        if (!isPositionValid(fromPosition - 1) || Math.abs(fromPosition % N - (fromPosition - 1) % N) > 1) {
            isKingPositionCannotMove7 = true;
        } else {
            isKingPositionCannotMove7 = isKingInCheck(fromPosition, fromPosition - 1, n);
        }

        if (!isPositionValid(fromPosition + 1) || Math.abs(fromPosition % N - (fromPosition + 1) % N) > 1) {
            isKingPositionCannotMove8 = true;
        } else {
            isKingPositionCannotMove8 = isKingInCheck(fromPosition, fromPosition + 1, n);
        }
        return isKingPositionCannotMove1 && isKingPositionCannotMove2
                && isKingPositionCannotMove3 && isKingPositionCannotMove4
                && isKingPositionCannotMove5 && isKingPositionCannotMove6
                && isKingPositionCannotMove7 && isKingPositionCannotMove8;

    }

    /**
     * Answers whether toPosition is attacked by an enemy of the piece on fromPosition. The tests
     * run in this order and the first hit wins: knight, rook on the column or row, pawn, bishop,
     * queen. n is the signed row direction for the bishop and queen tests, so callers try both
     * signs.
     */
    private boolean isKingInCheck(int fromPosition, int toPosition, int n) {

        if (isKnightBlocking(fromPosition, toPosition, n)) {
            return true;
        } else {
            if (isThereisRookOnSameColumn(fromPosition, toPosition)
                    || isThereisRookOnSameRow(fromPosition, toPosition)) {
                return true;
            }

        }


        if (isPawnBlocking(fromPosition, toPosition, n)) {
            return true;
        } else if (isBishopBlocking(fromPosition, toPosition, n)) {
            return true;
        } else if (isQueenBlocking(fromPosition, toPosition, n)) {
            return true;
        }


        return false;

    }

    /**
     * Looks for an enemy queen on one of the two diagonal squares on the n side of toPosition.
     * E.g. toPosition 27: with n = 8, squares 36 and 34; with n = -8, squares 20 and 18.
     */
    private boolean isQueenBlocking(int fromPosition, int toPosition, int n) {

        if ((isPositionValid(toPosition + n + 1))
                && (DataList.get(toPosition + n + 1) instanceof Queen)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + n + 1)))) {
            return true;
        } else if ((isPositionValid(toPosition + n - 1)) &&
                (DataList.get(toPosition + n - 1) instanceof Queen) &&
                (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + n - 1)))) {
            return true;
        }
        return false;
    }

    /**
     * If the piece on fromPosition is white, an enemy pawn on either square diagonally above
     * attacks it, and so does a promoted pawn on either square diagonally below; black mirrors
     * this. The first pawn found in the listed order ends the test, so an own pawn there returns
     * false before the later squares are examined.
     */
    private boolean isPawnBlocking(int fromPosition, int toPosition, int n) {

        if (DataList.get(fromPosition).getColor() == Color.WHITE) {
            if ((isPositionValid(toPosition - N - 1))
                    && (DataList.get(toPosition - N - 1) instanceof Pawn)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(toPosition - N - 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(toPosition - N + 1))
                    && (DataList.get(toPosition - N + 1) instanceof Pawn)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(toPosition - N + 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(N + toPosition - 1))
                    && (DataList.get(N + toPosition - 1) instanceof Pawn)
                    && (((Pawn) DataList.get(N + toPosition - 1)).isPromoted)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(toPosition + N - 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(N + toPosition + 1))
                    && (DataList.get(N + toPosition + 1) instanceof Pawn)
                    && (((Pawn) DataList.get(N + toPosition + 1)).isPromoted)
                    && (isOppoPiece(DataList.get(fromPosition), DataList
                    .get(toPosition + N + 1)))) {
                return true;
            }
        } else if (DataList.get(fromPosition).getColor() == Color.BLACK) {
            if ((isPositionValid(N + toPosition - 1))
                    && (DataList.get(N + toPosition - 1) instanceof Pawn)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(N + toPosition - 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(N + toPosition + 1))
                    && (DataList.get(N + toPosition + 1) instanceof Pawn)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(N + toPosition + 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(toPosition - N - 1))
                    && (DataList.get(toPosition - N - 1) instanceof Pawn)
                    && (((Pawn) DataList.get(toPosition - N - 1)).isPromoted)) {
                if ((isOppoPiece(DataList.get(fromPosition), DataList
                        .get(toPosition - N - 1)))) {
                    return true;
                } else {
                    return false;
                }
            } else if ((isPositionValid(toPosition - N + 1))
                    && (DataList.get(toPosition - N + 1) instanceof Pawn)
                    && (((Pawn) DataList.get(toPosition - N + 1)).isPromoted)
                    && (isOppoPiece(DataList.get(fromPosition), DataList
                    .get(toPosition - N + 1)))) {
                return true;
            }

        }

        return false;
    }

    /**
     * Looks for an enemy bishop on toPosition + n - 1, + n + 1 or + n, the three squares on the n
     * side from which a bishop steps onto it. E.g. toPosition 27 with n = -8: 18, 20 and 19.
     */
    private boolean isBishopBlocking(int fromPosition, int toPosition, int n) {

        if ((isPositionValid(toPosition + n + 1))
                && (DataList.get(toPosition + n + 1) instanceof Bishop)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + n + 1)))) {
            return true;
        } else if ((isPositionValid(toPosition + n - 1)) &&
                (DataList.get(toPosition + n - 1) instanceof Bishop)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + n - 1)))) {
            return true;
        } else if ((isPositionValid(toPosition + n) && (DataList.get(toPosition + n) instanceof Bishop)
                && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition + n))))) {
            return true;
        }

        return false;
    }

    /**
     * Jump to fromPosition + n ± 2. It is refused while the king's square is attacked in either
     * direction. An enemy rook in the column towards the target removes the privilege and refuses.
     * An enemy on the target is allowed only if the square ahead and its two neighbours are blank;
     * otherwise the target must be blank. E.g. white king 59 with n = -8: 53 or 49.
     */
    private boolean doKingFirseMove(Piece mPiece, int fromPosition, int toPosition, int n) {
        boolean success = false;
        if ((toPosition == (fromPosition + n + 2))
                || (toPosition == (fromPosition + n - 2))) {

            if (!(isKingInCheck(fromPosition, fromPosition, N) || isKingInCheck(fromPosition,
                    fromPosition, -N))) {

                if (isThereisRookOpponentInfront(fromPosition, toPosition, mPiece)) {
                    mPiece.isFirstMoved = 0;
                } else {
                    if (isOppoPiece(mPiece, DataList.get(toPosition))) {
                        if (isEmptySquare(DataList.get(fromPosition + n))
                                && (isEmptySquare(DataList.get(fromPosition + n + 1)))
                                && (isEmptySquare(DataList.get(fromPosition + n - 1)))) {
                            success = true;
                        }

                    } else {

                        if (isEmptySquare(DataList.get(toPosition))) {
                            success = true;
                        }
                    }

                }
            }

        }


        return success;
    }

    // n is the signed row step towards the opponent; N is the board width
    private ArrayList<Integer> getKingPossibleLocs(int n, int fromPosition, int toPosition) {
        ArrayList<Integer> locs = new ArrayList<>();


        // Same test as doKingFirseMove, but it adds to a list instead of returning a flag. It also
        // clears isFirstMoved when an enemy rook stands in the column, so merely selecting the
        // king can remove its first-move privilege.
        if (isPositionValid(toPosition) && (Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {

            if ((toPosition == (fromPosition + n + 2))
                    || (toPosition == (fromPosition + n - 2))) {

                if (!(isKingInCheck(fromPosition, fromPosition, N) || isKingInCheck(
                        fromPosition, fromPosition, -N))) {

                    if (isThereisRookOpponentInfront(fromPosition, toPosition, DataList.get(fromPosition))) {
                        DataList.get(fromPosition).isFirstMoved = 0;
                    } else {
                        if (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition))) {
                            if (isEmptySquare(DataList.get(fromPosition + n)) && (isEmptySquare(DataList.get(fromPosition + n + 1)))
                                    && (isEmptySquare(DataList.get(fromPosition + n - 1)))) {
                                locs.add(toPosition);
                            }

                        } else {

                            if (isEmptySquare(DataList.get(toPosition))) {
                                locs.add(toPosition);
                            }
                        }

                    }
                }

            }
        }

        return locs;
    }

    /**
     * Eight knight offsets onto a blank or enemy square. E.g. 57 → 42 (two rows up, one column
     * right) passes; from 56, 56 - 2 + 8 = 62 is column 6 and fails the two-column bound.
     */
    private boolean knightMove(int fromPosition, int toPosition) {

        if ((Math.abs(fromPosition / N - toPosition / N) <= 2)
                && (Math.abs(fromPosition % N - toPosition % N) <= 2)) {
            if (isOppoPiece(DataList.get(toPosition), DataList.get(fromPosition)) || isEmptySquare(DataList.get(toPosition))) {
                if (toPosition == fromPosition - N * 2 + 1) {
                    return true;
                }
                if (toPosition == fromPosition - N * 2 - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N * 2 - 1) {
                    return true;
                }
                if (toPosition == fromPosition + N * 2 + 1) {
                    return true;
                }
                if (toPosition == fromPosition + 2 + N) {
                    return true;
                }
                if (toPosition == fromPosition + 2 - N) {
                    return true;
                }
                if (toPosition == fromPosition - 2 - N) {
                    return true;
                }
                if (toPosition == fromPosition - 2 + N) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Checks only the squares strictly between the two indices, which may come in either order.
     * E.g. 56 and 59: 57 and 58.
     */
    private boolean isThereisObstacleOnLeftOrRight(int fromPosition, int toPosition) {
        int tmp_range_index;
        if (fromPosition < toPosition) {
            tmp_range_index = fromPosition + 1;
            while (tmp_range_index < toPosition) {
                if (isEmptySquare(DataList.get(tmp_range_index))) {
                    tmp_range_index++;
                } else {
                    return true;

                }
            }
        } else {
            tmp_range_index = toPosition + 1;
            while (tmp_range_index < fromPosition) {
                if (isEmptySquare(DataList.get(tmp_range_index))) {
                    tmp_range_index++;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The column version: steps by N from the lower index and checks the squares strictly between,
     * so both indices must share a column. E.g. 59 and 35: 43 and 51.
     */
    private boolean isThereisObstacleIinfront(int fromPosition, int toPosition) {
        int tmp_range_index;
        if (fromPosition < toPosition) {

            tmp_range_index = fromPosition + N;
            while (tmp_range_index < toPosition) {
                if (isEmptySquare(DataList.get(tmp_range_index))) {
                    tmp_range_index = tmp_range_index + N;
                } else {
                    return true;

                }
            }
        } else {
            tmp_range_index = toPosition + N;
            while (tmp_range_index < fromPosition) {
                if (isEmptySquare(DataList.get(tmp_range_index))) {
                    tmp_range_index = tmp_range_index + N;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the column from fromPosition in the direction of toPosition. A piece whose toString
     * contains "Rook" and that belongs to mPiece's opponent ends the walk with true.
     */
    private boolean isThereisRookOpponentInfront(int fromPosition, int toPosition, Piece mPiece) {
        if (fromPosition > toPosition) {
            toPosition = fromPosition - N;
            // Upward, the walk stops once the index is no longer above 0; downward, it stops
            // before index N * 4, four rows from the top. E.g. from 59 upward: 51, 43, 35, 27, 19,
            // 11, 3.
            while (toPosition > 0) {
                if (DataList.get(toPosition).toString().contains("Rook") && isOppoPiece(DataList.get(toPosition), mPiece)) {
                    return true;
                } else {
                    toPosition = toPosition - N;
                }
            }
        } else {
            toPosition = fromPosition + N;
            while (toPosition < N * 4) {
                if (DataList.get(toPosition).toString().contains("Rook") && isOppoPiece(DataList.get(toPosition), mPiece)) {
                    return true;
                } else {
                    toPosition = toPosition + N;
                }
            }
        }
        return false;
    }

    /**
     * Scans from toPosition to the right edge and to the left edge of its row. In each direction,
     * the first rook met ends the scan and counts if it is an enemy of the piece on fromPosition
     * with nothing in between. Other pieces do not end the scan; the obstacle check covers them.
     * E.g. toPosition 27: right 28 to 31, left 26 down to 24.
     */
    private boolean isThereisRookOnSameRow(int fromPosition, int toPosition) {

        boolean hasRookLeftSide = false;
        boolean hasRookRightSide = false;

        for (int i = 1; i < N - (toPosition % N); i++) {

            if (!isPositionValid((i + toPosition))) {
                continue;
            }
            if (!isEmptySquare(DataList.get(i + toPosition))) {
                if (DataList.get(i + toPosition).toString().contains("Rook")) {
                    if (isOppoPiece(DataList.get(i + toPosition), DataList.get(fromPosition))) {
                        if (isThereisObstacleOnLeftOrRight(toPosition, (i + toPosition))) {
                            hasRookRightSide = false;
                        } else {
                            hasRookRightSide = true;
                        }
                    }
                    break;
                }
            }
        }

        for (int i = 0; i < (toPosition % N); i++) {

            if (!isPositionValid((toPosition - i - 1))) {
                continue;
            }
            if (!isEmptySquare(DataList.get(toPosition - i - 1))) {
                if (DataList.get(toPosition - i - 1).toString().contains("Rook")) {
                    if (isOppoPiece(DataList.get(toPosition - i - 1), DataList.get(fromPosition))) {
                        if (isThereisObstacleOnLeftOrRight(toPosition, (toPosition
                                - i - 1))) {
                            hasRookLeftSide = false;
                        } else {
                            hasRookLeftSide = true;
                        }
                    }
                    break;
                }
            }
        }

        if (hasRookLeftSide || hasRookRightSide) {
            return true;
        }
        return false;
    }

    /**
     * The first loop walks down the column from the top row to toPosition itself; the second walks
     * up from the bottom row towards it. The first enemy rook met in each loop counts, unless
     * isThereisObstacleIinfront finds a piece in between. E.g. toPosition 27: 3, 11, 19, 27, then
     * 59, 51, 43, 35.
     */
    private boolean isThereisRookOnSameColumn(int fromPosition, int toPosition) {
        boolean isThereRookZone1 = false;
        boolean isThereRookZone2 = false;
        for (int i = toPosition / N; i >= 0; i--) {
            if (!isPositionValid((toPosition - (i * N)))) {
                continue;
            }
            if (!isEmptySquare(DataList.get(toPosition - N * i))) {

                if (DataList.get(toPosition - N * i).toString().contains("Rook") && (isOppoPiece(DataList.get(fromPosition), DataList.get(toPosition - N * i)))) {


                    isThereRookZone1 = true;
                    if (isThereisObstacleIinfront(toPosition, toPosition - i * N)) {
                        isThereRookZone1 = false;
                    }

                    break;
                }
            }
        }

        for (int i = (toPosition / N) + 1; i < N; i++) {

            if (!isPositionValid(((N - i) * N) + toPosition)) {
                continue;
            }
            if (!isEmptySquare(DataList.get(((N - i) * N) + toPosition))) {

                if ((DataList.get(((N - i) * N) + toPosition).toString()
                        .contains("Rook"))
                        && (isOppoPiece(DataList.get(fromPosition),
                        DataList.get(((N - i) * N) + toPosition)))) {

                    isThereRookZone2 = true;
                    if (isThereisObstacleIinfront(toPosition, ((N - i) * N) + toPosition)) {
                        isThereRookZone2 = false;
                    }
                    break;
                }
            }
        }
        return isThereRookZone1 || isThereRookZone2;

    }

    /**
     * A straight jump of exactly two rows passes here, and move() then handles whatever stands on
     * the target. Anything else falls back to queenMove.
     */
    private boolean queenSpecialMove(Piece mPiece, int fromPosition, int toPosition) {

        if (toPosition == fromPosition - N * 2) {
            return true;
        }
        if (toPosition == fromPosition + N * 2) {
            return true;
        }
        return queenMove(fromPosition, toPosition);
    }

    /**
     * True when toPosition is 1 to N - 1 indices away. onRowClear calls it only after finding both
     * squares in the same row, which is what makes this index distance a column distance.
     */
    private boolean rookCanmove(int fromPosition, int toPosition) {
        for (int i = 1; i < N; i++) {
            if (fromPosition < toPosition) {
                if (toPosition == (fromPosition + i)) {
                    return true;
                }

            } else {
                if (toPosition == (fromPosition - i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same as the three-argument form, without looping.
     */
    private void playSound(Context context, int res) {
        MediaPlayer player = MediaPlayer.create(context, res);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();

    }

    /**
     * A straight step needs a blank target, and a diagonal step to a neighbouring column needs an
     * enemy on it. Stepping onto an enemy king reports check the same way as move().
     */
    private void moveUnpromotedPawn(int n, int fromPosition, int toPosition, Piece mPiece) {
        if (toPosition == (fromPosition + n)) {
            if (isEmptySquare(DataList.get(toPosition))) {
                playSound(PageOrganizerActivity.this, R.raw.drop_piece);
                updateBoard(mPiece, fromPosition, toPosition);
            }
        } else if (((toPosition == (fromPosition + n + 1))
                || (toPosition == (fromPosition + n - 1))) && Math.abs(fromPosition % N - toPosition % N) == 1) {

            if (!isEmptySquare(DataList.get(toPosition))
                    && isOppoPiece(DataList.get(toPosition), mPiece)) {
                if (!(DataList.get(toPosition) instanceof King)) {
                    moveAndTakeOppAway(fromPosition, toPosition, mPiece);
                } else {
                    String msg = (DataList.get(toPosition).getColor() == Color.WHITE) ? getResources().getString(R.string.wcheckmate) : getResources().getString(R.string.bcheckmate);
                    Toast.makeText(PageOrganizerActivity.this, msg, Toast.LENGTH_LONG).show();
                    playSound(PageOrganizerActivity.this, R.raw.hono);
                    switchPlayer(mPiece);
                    if (!isPlayOnOneDevce) {
                        sendOukKingNoti(msg);
                        sendMessage(fromPosition, fromPosition);
                    }

                }
            }
        }
    }

    /**
     * Writes one ChatMessage to messages/<roomId>, overwriting the previous one, so the room holds
     * only the latest move; the first move creates a random roomId. The signed-in user is read
     * before the receiver test, so this expects online play with someone signed in.
     */
    public void sendMessage(int fromPosition, int toPosition) {

        String username = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
        String email = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if (receiver != null) {
            ChatMessage chatMessage = new ChatMessage("", username, email);
            chatMessage.setMessageReceiver(receiver);
            chatMessage.setMessageReceiverEmail(receiverEmail);
            chatMessage.setFromposition(fromPosition);
            chatMessage.setTopositon(toPosition);
            if (roomId.equals("")) {
                roomId = UUID.randomUUID().toString();
            }
            FirebaseDatabase.getInstance().getReference("messages").child(roomId).setValue(chatMessage);
            // The first send re-runs listenToMoveChange, which now finds a roomId and swaps the
            // broad listener for the room listener.
            if (isFirstSentMessage) {

                listenToMoveChange();
                isFirstSentMessage = false;

            }
        }
    }

    /**
     * Writes one notice to oukkingnoti/<receiverEmail>, replacing any earlier one. Nothing happens
     * without a receiver or on one device.
     */
    public void sendOukKingNoti(String msg) {

        if (receiver != null) {
            if (!isPlayOnOneDevce) {
                OukKingNoti oukKingNoti = new OukKingNoti(msg, receiverEmail);
                FirebaseDatabase.getInstance().getReference("oukkingnoti").child(receiverEmail).setValue(oukKingNoti);
            }

        }
    }


    /**
     * Swap, then blank: after the swap, the captured piece or a blank sits on fromPosition; it is
     * counted and replaced by a new Piece. E.g. rook 56 takes pawn 48: the rook lands on 48, the
     * pawn goes to 56, is counted off, and 56 becomes blank. The move is then sent online and the
     * turn switches.
     */
    private void updateBoard(Piece mPiece, int fromPosition, int toPosition) {

        Collections.swap(DataList, fromPosition, toPosition);
        updateNumOfPieces(DataList.get(fromPosition));
        DataList.set(fromPosition, new Piece());

        mAdapter.notifyDataSetChanged();

        if (!isPlayOnOneDevce) {

            sendMessage(fromPosition, toPosition);
        }

        switchPlayer(mPiece);

    }

    /**
     * Decrements the counter of the side that owns the captured piece. Only pawns, rooks, bishops
     * and knights are counted; blanks, kings and queens leave both players unchanged.
     */
    private void updateNumOfPieces(Piece piece) {
        if (!isEmptySquare(piece) && piece.getColor() == chess_player.getPlayer_color()) {
            if (piece instanceof Pawn) {
                chess_player.setNumPawnRemaining(chess_player.getNumPawnRemaining() - 1);
            } else if (piece instanceof Rook) {
                chess_player.setNumRookRemaining(chess_player.getNumRookRemaining() - 1);
            } else if (piece instanceof Bishop) {
                chess_player.setNumBishopRemaining(chess_player.getNumBishopRemaining() - 1);
            } else if (piece instanceof Knight) {
                chess_player.setNumKnightRemaining(chess_player.getNumKnightRemaining() - 1);
            }


        } else {
            if (piece instanceof Pawn) {
                chess_player_opp.setNumPawnRemaining(chess_player_opp.getNumPawnRemaining() - 1);
            } else if (piece instanceof Rook) {
                chess_player_opp.setNumRookRemaining(chess_player_opp.getNumRookRemaining() - 1);
            } else if (piece instanceof Bishop) {
                chess_player_opp.setNumBishopRemaining(chess_player_opp.getNumBishopRemaining() - 1);
            } else if (piece instanceof Knight) {
                chess_player_opp.setNumKnightRemaining(chess_player_opp.getNumKnightRemaining() - 1);
            }
        }
    }

    /**
     * Mirror of setPlayerSide for a move from the other device. The mover's colour becomes the
     * opponent's, the other colour becomes the local side, and the opponent's colour is locked.
     */
    private void setPlayerSideOpp(Piece piece) {
        if (chess_player.getPlayer_color() == Color.YELLOW) {
            chess_player_opp.setPlayer_color(piece.getColor());
            if (piece.getColor() == Color.WHITE) {
                chess_player.setPlayer_color(Color.BLACK);
            } else {
                chess_player.setPlayer_color(Color.WHITE);
            }
            lockSide(chess_player_opp.getPlayer_color());

        }
    }

    /**
     * Applies a remote move without sending anything back. Out-of-range indices are dropped and a
     * blank source is ignored. After a real move, the local side is unlocked for its turn. When
     * from equals to (the check notice sent by move()), nothing moves and the local side is only
     * unlocked.
     */
    public void updateOpponentPiece(int fromPosition, int toPosition) {
        if (!isBoardIndex(fromPosition) || !isBoardIndex(toPosition)) {
            return;
        }
        if (fromPosition != toPosition) {
            Piece piece = DataList.get(fromPosition);
            if (!isEmptySquare(piece)) {
                Collections.swap(DataList, fromPosition, toPosition);
                updateNumOfPieces(DataList.get(fromPosition));
                DataList.set(fromPosition, new Piece());
                mAdapter.notifyDataSetChanged();
                setPlayerSideOpp(piece);
                unlockSide(chess_player.getPlayer_color());
                if (isFirstSentMessage) {

                    listenToMoveChange();
                    isFirstSentMessage = false;

                }
            }
        } else {
            unlockSide(chess_player.getPlayer_color());
        }
    }

    /**
     * Bounds-checks by list size before DataList.get receives numbers read from the database.
     */
    private boolean isBoardIndex(int position) {
        return position >= 0 && position < DataList.size();
    }

    /**
     * The base allowance from the opponent's remaining pieces, minus the pieces of both sides on
     * the board. A zero base stays zero, which doCountingDraw treats as an immediate draw; a
     * result below zero means no count. E.g. base 8 with 5 and 1 pieces gives 2.
     */
    private int getNumOfExtraMoves(Player opponent, Player me) {

        int add_moves = countAddMoves(opponent);

        if (add_moves == 0) {
            return add_moves;
        }

        return add_moves - countPieces(opponent.getPlayer_color()) - countPieces(me.getPlayer_color());

    }

    /**
     * Also returns true for a colour with no pawns on the board.
     */
    private boolean isAllPawnArePromoted(int color) {
        for (Piece piece : DataList) {
            if (!isEmptySquare(piece) && piece.getColor() == color && piece instanceof Pawn) {
                if (!((Pawn) piece).isPromoted) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The first matching rule sets the base, checked in this order: one rook 16, two rooks 8, one
     * bishop 44, two bishops 22, two knights 32, one knight with a pawn or at least three pawns
     * all promoted 64, any unpromoted pawn gives all pieces on the board + 64, otherwise 0. The
     * counts come from Player counters, not from the board. E.g. no rooks or bishops, one knight
     * and two pawns: 64.
     */
    private int countAddMoves(Player opponent) {
        int add_moves = 0;

        if (opponent.getNumRookRemaining() == 1) {
            add_moves = 16;
        } else if (opponent.getNumRookRemaining() == 2) {
            add_moves = 8;
        } else if (opponent.getNumBishopRemaining() == 1) {
            add_moves = 44;
        } else if (opponent.getNumBishopRemaining() == 2) {
            add_moves = 22;
        } else if (opponent.getNumKnightRemaining() == 2) {
            add_moves = 32;
        } else if ((opponent.getNumKnightRemaining() == 1 && opponent.getNumPawnRemaining() >= 1)
                || (opponent.getNumPawnRemaining() >= 3 && isAllPawnArePromoted(opponent.getPlayer_color()))) {
            add_moves = 64;
        } else if (opponent.getNumPawnRemaining() >= 1 && !isAllPawnArePromoted(opponent.getPlayer_color())) {
            add_moves = countPiecesAll() + 64;
        } else if (opponent.getNumPawnRemaining() == 1) {

        } else if (opponent.getNumPawnRemaining() == 0) {

        }

        return add_moves;
    }

    /**
     * Counts the non-blank squares of the given colour, kings included.
     */
    private int countPieces(int color) {
        int count = 0;
        for (Piece piece : DataList) {
            if (!isEmptySquare(piece) && piece.getColor() == color) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts every non-blank square of both colours; used in the unpromoted-pawn rule of
     * countAddMoves.
     */
    private int countPiecesAll() {
        int count = 0;
        for (Piece piece : DataList) {
            if (!isEmptySquare(piece)) {
                count++;
            }
        }
        return count;
    }

}

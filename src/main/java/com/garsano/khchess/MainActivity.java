/*
 * Main screen that offers single-device play or, after Google sign-in through FirebaseUI,
 * two-device play against another signed-in user found in the Realtime Database. Signing in writes
 * the user under "users" with an availability flag, which onStop sets to false. A listener on
 * "users" fills the on-screen list with the other available players. Choosing a player writes a
 * "send" record under "RequestAlert/<receiver uid>". The receiver's listener on its own node shows
 * an accept/decline dialog, and the answer goes back as a "reply" record on the sender's node.
 * Both listeners are kept in fields, so a later registration replaces the earlier one and
 * onDestroy can remove them.
 */
package com.garsano.khchess;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Time in ms of the last handled request alert or dialog; receivePlayRequest ignores a "send"
     * that arrives within 1000 ms of it.
     */
    private long tstart =0;
    /**
     * Time in ms of the last list rebuild; users snapshots arriving within 200 ms of it are
     * dropped.
     */
    private long tstartUserList = 0;
    /**
     * Language tag read from preferences, "en" when none is saved.
     */
    private String lan = "en";
    /**
     * Backing list shared with uAdapter; it is changed in place, so the adapter must be notified
     * after each change.
     */
    private ArrayList<Player> userlist = new ArrayList<>();
    private RecyclerView recyclerView;
    private ListViewAdapter uAdapter;
   private TextView btheader;
   private Resources resources;
   /**
    * Player last chosen in selectPlayer; an accepted reply opens the board against this player,
    * and an accepted reply that arrives while it is null is ignored.
    */
   private Player selectedPlayer;
    private Context context;
    /**
     * Node the request listener is attached to, kept so the listener can be removed from the same
     * reference.
     */
    private DatabaseReference requestReference;
    /**
     * Current registrations, null until first attached; the listen methods and onDestroy remove
     * them.
     */
    private ValueEventListener requestListener, userListener;


    /**
     * Registered as a field initializer, so registration happens before the activity starts, as
     * the activity-result API requires.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult res) {
                    onSignInResult(res);
                }
            }
    );

    /**
     * Opens the FirebaseUI sign-in screen with Google as the only provider; the outcome comes back
     * through signInLauncher to onSignInResult.
     */
    public void createSignInIntent() {
        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build());

        // Create and launch sign-in intent
        Intent signInIntent = AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .build();
        signInLauncher.launch(signInIntent);
    }

    /**
     * On a successful sign-in, writes the user record, marks it available and attaches both
     * listeners; a cancelled or failed sign-in does nothing.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        result.getIdpResponse();
        if (result.getResultCode() == RESULT_OK) {
            // Successfully signed in
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {


                saveUser(user);
                // Rewrites the node saveUser just wrote, with the same name and uid, and sets the
                // available flag explicitly.
                updatePlayerM(true,user.getDisplayName(), user.getUid(), user.getUid());

                listentoUserChange();
                listenToRequestAlert();


            }
        }
    }

    /**
     * Stores the user under users/<uid>, with the uid as both email and root; the constructor
     * marks the player available.
     */
    private void saveUser(FirebaseUser curUser) {
        DatabaseReference reference= FirebaseDatabase.getInstance().getReference("users");
        Player player = new Player(curUser.getDisplayName(),curUser.getUid());
        player.setRoot(curUser.getUid());
        reference.child(curUser.getUid()).setValue(player);

    }

    @Override
    protected void onStop() {
        // Leaving the screen marks the signed-in user unavailable, so other clients' lists drop
        // them; sign-in or the two-device button set the flag back to true.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
            updatePlayerM(false,user.getDisplayName(), user.getUid(),user.getUid());

        super.onStop();
    }

    /**
     * A destroyed main screen stops taking play requests and player changes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener stays null until its listen method runs, hence the checks.
        if (requestListener != null) {
            requestReference.removeEventListener(requestListener);
        }
        if (userListener != null) {
            FirebaseDatabase.getInstance().getReference("users").removeEventListener(userListener);
        }
    }
    /**
     * Signs out through FirebaseUI; the completion callback is empty, so the user's database
     * record and listeners stay as they are.
     */
    public void signOut(){
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Applies the saved language; if anything throws, the locale is left unchanged and only
        // the context and resources fields are set.
        try {
            SharedPreferences prefs = LocaleHelper.getPreference(this);
            lan = prefs.getString(LocaleHelper.SELECTED_LANGUAGE, "en");
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(lan));

            context = this;
            resources = getResources();
        }
        catch (Exception e){
            context = this;
            resources = getResources();

        }
        recyclerView = findViewById(R.id.userlistview);
        // A one-column grid, also handed to the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        uAdapter= new ListViewAdapter(this,userlist,gridLayoutManager);

        recyclerView.setAdapter(uAdapter);

        btheader=findViewById(R.id.header);
        btheader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header re-registers the users listener, which rebuilds the list.
                listentoUserChange();


                // Shows the empty-list text at once; the listener replaces it if its snapshot
                // brings available players.
                if (userlist!=null && userlist.size()==0){
                    btheader.setText(resources.getString(R.string.noplayer));

                }



            }
        });
        Button btyesloginplay = findViewById(R.id.towdeviceplay);
        Button onedeviceplay = findViewById(R.id.onedeviceplay);

        onedeviceplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Single-device game, with no sign-in and no database use.
                Intent intent = new Intent(MainActivity.this,PageOrganizerActivity.class);
                intent.setAction("play");
                intent.putExtra("onedevice",true);
                startActivity(intent);
            }
        });
        btyesloginplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
                // Not signed in: on success, onSignInResult marks the user available and attaches
                // both listeners.
                if ( user== null) {
                    createSignInIntent();
                }
                else{
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.welcome)+" "+ FirebaseAuth.getInstance().getCurrentUser().getDisplayName(),Toast.LENGTH_LONG).show();
                    if (btheader!=null){
                        btheader.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Already signed in: marks the user available again, since onStop set the flag
                    // false, and watches for requests; this branch does not attach the users
                    // listener itself.
                    updatePlayerM(true,user.getDisplayName(), user.getUid(),user.getUid());
                    listenToRequestAlert();
                }


            }
        });



        FirebaseApp.initializeApp(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // List and header are hidden on resume and shown again by the two-device button or by a
        // users snapshot.
        if (btheader!=null){
            btheader.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

       // Clears any request left for this user while the screen was away.
       resetAlert();






    }

    /**
     * Deletes RequestAlert/<uid> for the signed-in user by writing null; this user's own request
     * listener then receives a null value and returns.
     */
    private void resetAlert() {
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        DatabaseReference reference= FirebaseDatabase.getInstance().getReference("RequestAlert").child(user.getUid());

        //to reset this user's value
        reference.setValue(null);
    }


    /**
     * Watches RequestAlert/<uid> and passes the first request addressed to this user to
     * receivePlayRequest. A signed-in user is required, and both callers run only with one.
     */
    private void listenToRequestAlert() {
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();


        // One listener at a time: a later call replaces the earlier one.
        if (requestListener != null) requestReference.removeEventListener(requestListener);
        DatabaseReference reference= FirebaseDatabase.getInstance().getReference("RequestAlert").child(user.getUid());
        requestReference = reference;
        requestListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The node holds either one flat request whose fields are plain values, or nested
                // maps under its keys; null means nothing is pending.
                Map<String, Object> record = (Map<String, Object>) dataSnapshot.getValue();
                 if (record ==null) return;
                 for (String key: record.keySet()){
                     if (record.get(key) instanceof  Map)
                     {
                         HashMap<String, Object> map =  (HashMap<String, Object>)record.get(key);
                         // In a nested request, any field whose value equals this uid counts as a
                         // match.
                         for (Object key1 : map.keySet()){
                             String v1 =   map.get(key1.toString()).toString();
                             if (v1.equals(user.getUid())){
                                 receivePlayRequest(map);
                                 return;
                             }

                         }
                     }
                     else{
                         // Flat case: matches when the record's receiverEmail field equals the
                         // signed-in uid; each non-map key repeats this same check.
                         String v1 =   record.get("receiverEmail").toString();
                         if (v1.equals(user.getUid())){
                             receivePlayRequest(record);
                             return;
                         }

                     }
                 }



                 }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }
    /**
     * Handles a request addressed to this user: "send" asks whether to play, and "reply" answers a
     * request this user sent. tstart is stamped at the end in every case, which starts a new 1000
     * ms window.
     */
    private void receivePlayRequest(Map<String, Object> record) {
        String isAccepted= record.get("isAccepted").toString();
        String type= record.get("type").toString();
        if (type.equals("send")){

            try {
                // Suppresses a second dialog for a "send" within 1000 ms of the last handled
                // alert; for example, tstart 5000 and now 5600 give 600, so no dialog appears.
                if (System.currentTimeMillis()-tstart>1000) {
                    showConfirmDialog(record);
                }

            } catch (Throwable t) {
                t.printStackTrace();

            }




        }
        else if (type.equals("reply")){
          // Accepted: opens the board against the player this user chose in selectPlayer, then
          // clears the reply so it is not handled again.
          if(isAccepted.equals("yes")){
              if (selectedPlayer!=null) {
                  Intent intent = new Intent(MainActivity.this, PageOrganizerActivity.class);
                  intent.setAction("showboard_sc");
                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// it will kill current activity in stack above the given activity
                  intent.putExtra("receiver", selectedPlayer.getPlayer());
                  intent.putExtra("receiverEmail", selectedPlayer.getRoot());
                  intent.putExtra("isAvailable", selectedPlayer.isValable());
                  intent.putExtra("root", selectedPlayer.getRoot());

                  startActivity(intent);
                  resetAlert();
              }
            }
          else{
              // Declined: shows a message and clears the reply.
              Toast.makeText(this,resources.getString(R.string.ec),Toast.LENGTH_SHORT).show();
              resetAlert();

          }



        }


        tstart= System.currentTimeMillis();

    }

    /**
     * Shows a dialog that cannot be cancelled and names the sender; either button replies to the
     * sender's node and clears this user's own request node.
     */
    private void showConfirmDialog(Map<String, Object> record) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(resources.getString(R.string.confirm))
                .setMessage(resources.getString(R.string.req)+ " " + record.get("sender"))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(resources.getString(R.string.acc), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FirebaseAuth.getInstance().getCurrentUser();
                        // The reply swaps roles: the request's sender name and id go first, so
                        // sendReply writes under the sender's id.
                        sendReply(record.get("sender").toString(), record.get("senderEmail").toString()
                                , record.get("receiver").toString(), record.get("receiverEmail").toString(), "yes");
                        resetAlert();
                        // The accepting side opens the board at once, against the request's
                        // sender.
                        Intent intent = new Intent(MainActivity.this,PageOrganizerActivity.class);
                        intent.setAction("showboard");
                        intent.putExtra("receiver",record.get("sender").toString());
                        intent.putExtra("receiverEmail",record.get("senderEmail").toString());
                        startActivity(intent);

                    }
                })
                .setNegativeButton(resources.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendReply(record.get("sender").toString(), record.get("senderEmail").toString()
                                , record.get("receiver").toString(), record.get("receiverEmail").toString(), "no");
                        resetAlert();
                    }
                })
                .show();

        // Stamped when the dialog opens, so a repeated "send" within 1000 ms does not stack
        // another dialog.
        tstart = System.currentTimeMillis();
    }


    /**
     * Keeps userlist in step with every node under users, listing players that have a name and are
     * available, other than the signed-in user.
     */
    private void listentoUserChange() {
        DatabaseReference reference= FirebaseDatabase.getInstance().getReference("users");
        // One listener at a time: a later call (a header tap) replaces the earlier one.
        if (userListener != null) reference.removeEventListener(userListener);
        userListener = reference.addValueEventListener(new ValueEventListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Snapshots can arrive after sign-out, and the uid comparisons below need a user.
                if(FirebaseAuth.getInstance().getCurrentUser()==null) return;

                // Rebuilds at most once per 200 ms; a snapshot inside the window is dropped, not
                // deferred, so the list stays as it is until the next change or header tap.
                if (System.currentTimeMillis()-tstartUserList>200)
                {
                    userlist.clear();






                    Map<String, Object> record = (Map<String, Object>) dataSnapshot.getValue();
                    if (record!=null){
                        for (String key : record.keySet()) {
                            // Each child is read as a map of Player fields, keyed by uid.
                            HashMap<String,Object> map = (HashMap<String,Object>) record.get(key);
                            Player p = new Player();
                            for (Object pr : map.keySet() ) {

                                if (pr.toString().equals("email")){

                                    // Skipped for the signed-in user, whose email field holds the
                                    // uid.
                                    if (!map.get(pr).toString().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                        p.setEmail(map.get(pr).toString());
                                    }

                                }
                                else if (pr.toString().equals("player")){
                                    // The node key is the uid, so the signed-in user gets no name
                                    // and fails the add check below.
                                    if (!key.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                        p.setPlayer(map.get(pr).toString());
                                    }

                                }
                                else if (pr.toString().equals("valable")){


                                    // Compared as text, so only a value whose string form is
                                    // "true" makes the player available.
                                    if (map.get(pr).toString().equals("true")){
                                        p.setValable(true);
                                    }
                                    else
                                        p.setValable(false);

                                }


                            }

                            p.setRoot(key);
                            // For example, a node with a player name and valable false is dropped;
                            // the same node with valable true is listed.
                            if (p.getPlayer()!=null && (p.isValable())) userlist.add(p);








                        }


                    }

                    // Notified after the in-place rebuild, because the adapter shares userlist.
                    uAdapter.notifyDataSetChanged();


                    if (userlist.size()>0) {
                        btheader.setText(resources.getString(R.string.listheader));

                    } else{
                        btheader.setText(resources.getString(R.string.noplayer));
                    }
                    if (btheader!=null){
                        btheader.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Starts the 200 ms window from the end of this rebuild.
                    tstartUserList = System.currentTimeMillis();

                }









            }


            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        }




    /**
     * Overwrites users/<root> with a new Player; root fills both email and root, and the callers
     * pass the uid for both email and root.
     */
    private void updatePlayerM(boolean isvalable,String playername, String email, String root) {
        DatabaseReference reference= FirebaseDatabase.getInstance().getReference("users");
        Player player =new Player();
        player.setPlayer(playername);
        player.setEmail(root);
        player.setValable(isvalable);
        player.setRoot(root);
        reference.child(root).setValue(player);

    }
    // sends a play request to the selected player
    public void selectPlayer(Player player) {
        // Remembered so that an accepted reply can open the board against this player.
        selectedPlayer=player;
        Intent intent = new Intent(MainActivity.this,PageOrganizerActivity.class);
        intent.setAction("showboard");
        intent.putExtra("receiver",player.getPlayer());
        intent.putExtra("receiverEmail",player.getRoot());
        intent.putExtra("isAvailable",player.isValable());
        intent.putExtra("root",player.getRoot());
        // The list is emptied after a choice, so it must be refreshed by a header tap or a
        // database change before choosing again.
        userlist.clear();
        uAdapter.notifyDataSetChanged();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user!=null) {
            // Sends the request to the chosen player's node, keyed by its root (the uid), with
            // isAccepted "no" until a reply arrives.
            sendAlert(player.getPlayer(),player.getRoot(),user.getDisplayName(),user.getUid(),"no");

        }
        if (resources!=null)
            Toast.makeText(MainActivity.this,resources.getString(R.string.rsend),Toast.LENGTH_SHORT).show();



    }

    /**
     * Writes a "send" request to RequestAlert/<root> and replaces whatever that node held, so each
     * receiver has at most one pending request.
     */
    private void sendAlert(String s, String root,String sender,String senderEmail,String isAccepted) {
        RequestAlert request= new RequestAlert(s,root,sender,senderEmail);
        request.setIsAccepted(isAccepted);
        request.setType("send");

        FirebaseDatabase.getInstance().getReference("RequestAlert").child(root).setValue(request);

    }



    /**
     * Writes a "reply" under the id passed as senderEmail, which is the original requester, and
     * replaces any request stored there.
     */
    private void sendReply(String s, String senderEmail, String sender, String email,String ok) {
        RequestAlert request= new RequestAlert(s,senderEmail,sender,email);
        request.setIsAccepted(ok);
        request.setType("reply");

        FirebaseDatabase.getInstance().getReference("RequestAlert").child(senderEmail).setValue(request);

    }
}

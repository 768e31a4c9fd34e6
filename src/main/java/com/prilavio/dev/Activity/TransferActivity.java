/*
 * Lets a signed-in user send part of their coin balance to another user in the Firebase Realtime
 * Database, and shows that balance live. onStart attaches a listener on the user's node that fills
 * the balance label and total_coku, and onStop removes it. A send click checks the typed id and
 * confirms the receiver node exists. It then reads the sender's balance, debits it in a
 * transaction, writes a negative ledger entry, credits the receiver with a server-side increment
 * and writes a positive entry. If the receiver is gone or the credit fails, refund restores the
 * debit and removes the sender's entry; on success an FCM notification goes to the receiver's
 * stored token.
 */
package com.prilavio.dev.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.prilavio.dev.Data.User;
import com.prilavio.dev.Notification.APIService;
import com.prilavio.dev.Notification.Client;
import com.prilavio.dev.Notification.Data;
import com.prilavio.dev.Notification.MyResponse;
import com.prilavio.dev.Notification.NotificationSender;
import com.prilavio.dev.R;
import com.prilavio.dev.Utils.Utils;
import com.prilavio.dev.Utils.mProgressBar;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransferActivity extends AppCompatActivity {

    AppBarLayout appBarLayout;
    /**
     * transferCountEt holds the amount and transferIdEt the receiver id; the handlers read their
     * text through getEditText().
     */
    TextInputLayout transferCountEt,transferIdEt;
    Button transferBtn;
    /**
     * Looked up from transferCokuEtIn; only the fill-all touch listener is attached to it.
     */
    TextInputEditText transferCokuEt;
    TextView totalCokuTw,gasFeeTw;
    LottieAnimationView lottieAnimationView;

    //fcm-------
    private APIService apiService;


    //firebase
    FirebaseAuth auth=FirebaseAuth.getInstance();
    FirebaseDatabase firebaseDatabase=FirebaseDatabase.getInstance();
    /**
     * Read once when the activity object is built; the click handler null-checks it, while
     * onStart, onStop, refund and the callbacks call auth.getCurrentUser() again each time.
     */
    FirebaseUser user=auth.getCurrentUser();

    /**
     * Shown in onCreate and on each click, and dismissed on each path that ends a load or a
     * transfer attempt.
     */
    mProgressBar progressBar=mProgressBar.getInstance();

    /**
     * Last balance seen by valueEventListener; only the fill-all touch action reads it, since the
     * transfer itself re-reads the balance from the database.
     */
    long total_coku=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);


        // Stays up until the first non-empty snapshot reaches valueEventListener.
        progressBar.show(this);

        //appbarlayout
        appBarLayout=findViewById(R.id.appBarLayout2);
        Toolbar toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back_ios_new_24);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        transferCountEt=findViewById(R.id.transferCokuEt);
        transferCokuEt=findViewById(R.id.transferCokuEtIn);
        transferIdEt=findViewById(R.id.transferIDEt);
        transferBtn=findViewById(R.id.transferBtn);
        totalCokuTw=findViewById(R.id.transferTotalCoku);
        gasFeeTw=findViewById(R.id.transferGasFee);
        lottieAnimationView=findViewById(R.id.transferAnim);




        //fcm-----
        apiService  = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

        // Stays disabled until the amount watcher sees a number above 10.
        transferBtn.setEnabled(false);

        transferCountEt.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Empty or non-numeric text, or a number outside the long range, throws here,
                    // and the catch below turns it into the invalid-number error.
                    long amount=Long.parseLong(s.toString());
                    // Strictly greater than 10: typing 10 takes the else branch with the minimum
                    // error, while 11 enables the button and labels it with the send string, the
                    // typed text and the app_name string.
                    if(amount>10){
                        transferCountEt.setError(null);
                        transferBtn.setEnabled(true);
                        transferBtn.setText("");
                        transferBtn.setText(""+getText(R.string.send)+" "+s.toString()+" "+getText(R.string.app_name));

                    }else {
                        transferCountEt.setError(getString(R.string.min_transfer_10_coku));
                        transferBtn.setEnabled(false);

                        transferBtn.setText(R.string.send);
                    }
                }catch (Exception e){

                    transferBtn.setEnabled(false);

                    transferCountEt.setError(getText(R.string.invalid_number));
                }

            }
        });

        // tapping the end drawable fills in the whole balance
        transferCokuEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Treats a finger lift near the right edge of the amount layout as a tap on
                    // the end icon (index 2 is the right drawable); e.g. with a 600px layout and a
                    // 48px drawable, any x from 552 up fills in the balance.
                    if(event.getX() >= (transferCountEt.getWidth() -
                            transferCountEt.getEditText().getCompoundDrawables()[2].getBounds().width())) {
                        // Setting the text fires the amount watcher, so the button state follows
                        // the filled-in balance.
                        transferCountEt.getEditText().setText(""+total_coku);
                        return true;
                    }
                    // Returning false leaves taps elsewhere to normal edit-text handling.
                    return false;
                }
                return false;
            }
        });

        transferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                progressBar.show(TransferActivity.this);
                // Clears errors left from an earlier attempt before any new check can set one.
                transferIdEt.setError(null);
                transferCountEt.setError(null);

                if(user!=null){

                    try {


                        // A bad amount throws here and lands in the catch at the bottom of this
                        // block.
                        long transferAmount= Long.parseLong(transferCountEt.getEditText().getText().toString());
                        String receiverUid=transferIdEt.getEditText().getText().toString().trim();

                        // Only 28-character ids are looked up; any other length is marked invalid
                        // without a database read.
                        if(receiverUid.length()==28){

                            // Sending to one's own uid is refused before any database access.
                            if(receiverUid.equals(user.getUid())){

                                progressBar.dismiss();

                                transferIdEt.setError(null);
                                transferIdEt.setError(getString(R.string.send_yourself_coku));

                            }else{




                                // First read only confirms that the receiver node exists; the
                                // sender's balance is read inside its success callback.
                                firebaseDatabase.getReference().child("Users").child(receiverUid).get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                    @Override
                                    public void onSuccess(DataSnapshot snapshot) {

                                        if(snapshot.exists() && snapshot.getValue()!=null){

                                            //firebaseden önce transfer edilecek coini azalt

                                            firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                @Override
                                                public void onSuccess(DataSnapshot snapshot) {
                                                    if(snapshot.exists() && snapshot.getValue()!=null){

                                                        // Balance comes from a fresh read of the sender's
                                                        // node, not from total_coku.
                                                        User user = snapshot.getValue(User.class);
                                                        long totalCoku=user.getCokuCoin();
                                                        // Rejects amounts above the stored balance, e.g.
                                                        // amount 60 against balance 50.
                                                        if(transferAmount>totalCoku){
                                                            transferCountEt.setError(null);
                                                            transferCountEt.setError(getString(R.string.exceed_the_balance));
                                                            progressBar.dismiss();

                                                        }else{

                                                            // A balance below 10 blocks any transfer even when
                                                            // the amount fits, e.g. balance 8 with amount 5.
                                                            if(10>totalCoku){
                                                                progressBar.dismiss();
                                                                transferCountEt.setError(null);
                                                                transferCountEt.setError(getString(R.string.min_transfer_10_coku));

                                                            }else {

                                                                // Never negative here, since the branch above
                                                                // already rejected amounts above totalCoku; it is
                                                                // only read later as the guard before crediting.
                                                                long dusurulcekMiktar=totalCoku-transferAmount;

                                                                // Built before the transaction so its timestamp key
                                                                // is fixed now; refund later removes this same child
                                                                // if the credit fails.
                                                                DatabaseReference senderLedgerEntry = firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).child("Clicks").child(""+System.currentTimeMillis());

                                                                // the debit is a transaction on the balance as it stands, so overlapping transfers can't overdraw it
                                                                firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).child("cokuCoin").runTransaction(new Transaction.Handler() {
                                                                    @NonNull
                                                                    @Override
                                                                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                                                                        // May run more than once, each time on the value the
                                                                        // database holds; stored 50 with amount 30 writes
                                                                        // 20, stored 20 with amount 30 aborts and leaves the
                                                                        // balance as is.
                                                                        Long coin = currentData.getValue(Long.class);
                                                                        if (coin == null || coin < transferAmount) return Transaction.abort();
                                                                        currentData.setValue(coin - transferAmount);
                                                                        return Transaction.success(currentData);
                                                                    }

                                                                    @Override
                                                                    public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
                                                                        // Not committed means aborted or failed; error is
                                                                        // null on a plain abort, so the balance message is
                                                                        // shown instead.
                                                                        if (!committed) {
                                                                            progressBar.dismiss();
                                                                            transferCountEt.setError(error != null ? error.getMessage() : getString(R.string.exceed_the_balance));
                                                                            return;
                                                                        }

                                                                        //coin gönderim kaydı başlangıç

                                                                        senderLedgerEntry.child("kazanc").setValue(-transferAmount);

                                                                        //coin gönderim kaydı bitiş

                                                                        //firebaseden sonra transfer alan kişinin coinini arttır

                                                                        firebaseDatabase.getReference().child("Users").child(receiverUid).get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
                                                                            @Override
                                                                            public void onSuccess(DataSnapshot snapshot) {
                                                                                // Receiver is read again after the debit; if its
                                                                                // node is gone by now, the debit is refunded with
                                                                                // the invalid-id message.
                                                                                if(snapshot.exists() && snapshot.getValue()!=null){

                                                                                    HashMap<String, Object> receiverCredit = new HashMap<>();

                                                                                    if(dusurulcekMiktar>=0){

                                                                                        // ServerValue.increment adds on the server, so
                                                                                        // concurrent credits to the same receiver add up
                                                                                        // instead of overwriting each other.
                                                                                        receiverCredit.put("cokuCoin",ServerValue.increment(transferAmount));

                                                                                        // Timestamp key is taken when the credit starts, so
                                                                                        // it differs from the sender entry's key.
                                                                                        DatabaseReference receiverLedgerEntry = firebaseDatabase.getReference().child("Users").child(receiverUid).child("Clicks").child(""+System.currentTimeMillis());

                                                                                        // updateChildren touches only cokuCoin and leaves
                                                                                        // the receiver's other fields as they are.
                                                                                        firebaseDatabase.getReference().child("Users").child(receiverUid).updateChildren(receiverCredit).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                            @Override
                                                                                            public void onSuccess(Void unused) {

                                                                                                //coin yükleme kaydı başlangıç

                                                                                                receiverLedgerEntry.child("kazanc").setValue(transferAmount);

                                                                                                //coin yükleme kaydı bitiş

                                                                                                //bildirim kısmı başlangıç

                                                                                                String receiverToken = snapshot.child("Token").child("token").getValue(String.class);

                                                                                                // Token comes from Token/token in the receiver
                                                                                                // snapshot and is passed on with no null check here.
                                                                                                sendNotifications(receiverToken, getString(R.string.operation_detail),getString(R.string.operation_success));

                                                                                                //bildirim kısmı bitiş

                                                                                                lottieAnimationView.setAnimation("tickpop.json");
                                                                                                lottieAnimationView.playAnimation();

                                                                                                // Clearing the amount fires the watcher, which
                                                                                                // disables the button and sets the invalid-number
                                                                                                // error; the setError(null) calls below then clear
                                                                                                // it.
                                                                                                transferIdEt.getEditText().setText("");
                                                                                                transferCountEt.getEditText().setText("");


                                                                                                Utils.showToastMessage(TransferActivity.this, ""+getText(R.string.successful));


                                                                                                progressBar.dismiss();

                                                                                                transferIdEt.setError(null);
                                                                                                transferCountEt.setError(null);

                                                                                            }
                                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                                            @Override
                                                                                            public void onFailure(@NonNull Exception e) {
                                                                                                // A failed credit gives the sender the debit back
                                                                                                // and drops the negative ledger entry.
                                                                                                refund(transferAmount, senderLedgerEntry, e.getLocalizedMessage());
                                                                                            }
                                                                                        });
                                                                                    }

                                                                                }else refund(transferAmount, senderLedgerEntry, getString(R.string.invalid_id));

                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                // A failed re-read of the receiver is undone the
                                                                                // same way as a failed credit.
                                                                                refund(transferAmount, senderLedgerEntry, e.getLocalizedMessage());

                                                                            }
                                                                        });


                                                                    }
                                                                });

                                                            }


                                                        }

                                                    }else {
                                                        // Sender node missing or empty: nothing has been
                                                        // debited yet, so only an error is shown.
                                                        progressBar.dismiss();
                                                        Utils.showToastMessage(TransferActivity.this, getString(R.string.error_404));
                                                    }

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    progressBar.dismiss();
                                                    Utils.showToastMessage(TransferActivity.this,e.getLocalizedMessage());
                                                }
                                            });

                                        }else {

                                            // No node at this id means no such receiver, so
                                            // nothing is debited.
                                            progressBar.dismiss();

                                            transferIdEt.setError(null);
                                            transferIdEt.setError(getString(R.string.invalid_id));

                                        }

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {

                                        progressBar.dismiss();

                                        // Read failure before any debit only needs a message.
                                        Toast.makeText(TransferActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                                    }
                                });



                            }


                        }else {
                            // Wrong-length id: the bar shown at the top of the click is dismissed
                            // here.
                            progressBar.dismiss();

                            transferIdEt.setError(null);
                            transferIdEt.setError(getString(R.string.invalid_id));
                        }




                    }catch (Exception e){

                        // Catches only what the synchronous part throws, mainly amount parsing;
                        // failures inside the database callbacks run later, outside this try.
                        progressBar.dismiss();

                        Toast.makeText(TransferActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }


                }else {

                    // No signed-in user at creation sends the user to SplashNewActivity and closes
                    // this screen.
                    Intent intent=new Intent(TransferActivity.this, SplashNewActivity.class);
                    startActivity(intent);
                    finish();
                }



            }
        });

    }


    /**
     * Live view of the current user's node, attached in onStart and removed in onStop.
     */
    ValueEventListener valueEventListener =new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {

            if(snapshot.exists() && snapshot.getValue()!=null){

                User user = snapshot.getValue(User.class);
                // Sets both the label and total_coku, so the fill-all tap always uses the last
                // value received.
                totalCokuTw.setText(""+user.getCokuCoin());
                total_coku=user.getCokuCoin();

                // Fires on every later change too, including the debit during a transfer, so it
                // can dismiss a bar that a click has shown.
                progressBar.dismiss();


            }

        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            // Cancellation only shows the message; the bar shown in onCreate stays up.
            Utils.showToastMessage(TransferActivity.this,error.getMessage());
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Attached on each start and paired with the removal in onStop, so the same listener is
        // never added twice while visible.
        firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).addValueEventListener(valueEventListener);

    }

    // gives the sender back a debit whose credit did not go through, and drops its ledger entry
    private void refund(long amount, DatabaseReference ledgerEntry, String message) {
        // Adds the amount back with a server-side increment, so it stacks correctly with any other
        // change to the balance made meanwhile.
        firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).child("cokuCoin").setValue(ServerValue.increment(amount));
        // Removes the negative entry written after the debit, leaving no ledger trace of the
        // undone transfer.
        ledgerEntry.removeValue();
        progressBar.dismiss();
        Utils.showToastMessage(this, message);
    }

    public void sendNotifications(String usertoken, String title, String message) {

        // Payload holds the title and message; NotificationSender pairs it with the receiver
        // token.
        Data data = new Data(title, message);
        NotificationSender sender = new NotificationSender(data, usertoken);
        apiService.sendNotification(sender)
                .enqueue(new Callback<MyResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<MyResponse> call, @NonNull Response<MyResponse> response) {
                        // Checks the HTTP 200 status and the body's success flag but takes no
                        // action either way.
                        if (response.code() == 200) {
                            if (response.body().success != 1) {

                            }
                        }

                    }

                    // Network failures are ignored; the transfer already counts as done whether or
                    // not the notification arrives.
                    @Override
                    public void onFailure(Call<MyResponse> call, Throwable t) {
                    }
                });

    }




    @Override
    protected void onStop() {
        super.onStop();
        // Stops balance updates while the screen is not visible.
        firebaseDatabase.getReference().child("Users").child(auth.getCurrentUser().getUid()).removeEventListener(valueEventListener);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        onBackPressed();
        return true;
    }
}

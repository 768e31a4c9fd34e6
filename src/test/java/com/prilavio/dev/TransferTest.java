/*
 * Robolectric tests of coin transfers between two Fixture users. A MockWebServer receives the push
 * request: setUp points the fcm.url system property at it, and tearDown clears the property and
 * shuts it down, so the notification POST can be inspected. open() starts TransferActivity and
 * keeps its amount, receiver and send views in fields. transfer() types both fields, clicks send
 * and idles. The helpers read balances from Users/<uid>/cokuCoin and the kazanc value of the
 * single Clicks ledger entry.
 */
package com.prilavio.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.prilavio.dev.Activity.TransferActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Set by open(); every test calls open() before using these.
     */
    private TransferActivity a;
    private TextInputLayout amount, id;
    private Button send;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The transfer is expected to take fcm.url as its push base URL; the request path is then
        // checked as /fcm/send.
        System.setProperty("fcm.url", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("fcm.url");
        server.shutdown();
        Fixture.reset();
    }

    private void open() {
        a = Fixture.start(TransferActivity.class);
        amount = a.findViewById(R.id.transferCokuEt);
        id = a.findViewById(R.id.transferIDEt);
        send = a.findViewById(R.id.transferBtn);
    }

    private void transfer(String coins, String to) {
        Fixture.type(amount, coins);
        Fixture.type(id, to);
        send.performClick();
        Fixture.idle();
    }

    private static DataSnapshot read(String path) {
        return Fixture.db(path).get().getResult();
    }

    private static long coins(String uid) {
        return read("Users/" + uid + "/cokuCoin").getValue(Long.class);
    }

    private static long ledger(String uid) {
        // Fails unless exactly one ledger entry exists, then returns its kazanc amount, which is
        // negative for the sender.
        assertEquals(1, read("Users/" + uid + "/Clicks").getChildrenCount());
        return read("Users/" + uid + "/Clicks").getChildren().iterator().next()
                .child("kazanc").getValue(Long.class);
    }

    @Test
    public void transferMovesCoinsWritesLedgerAndNotifiesReceiver() throws Exception {
        // Queued reply for the notification request that follows a successful transfer.
        server.enqueue(new MockResponse().setBody("{\"success\":1}"));
        String to = Fixture.signedInUser("Bob", 5, 0);
        // Bob's push token, which the request body's to field must carry.
        Fixture.db("Users/" + to + "/Token/token").setValue("bob-token");
        String from = Fixture.signedInUser("Ada", 100, 0);
        open();
        transfer("30", to);
        // 100 minus 30 leaves 70 for the sender and 5 plus 30 gives 35 to the receiver; the
        // ledgers record -30 and 30.
        assertEquals(70, coins(from));
        assertEquals(35, coins(to));
        assertEquals(-30, ledger(from));
        assertEquals(30, ledger(to));
        assertEquals(a.getString(R.string.successful), Fixture.toast());

        // takeRequest blocks until a request arrives or five seconds pass, and returns null on
        // timeout.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/fcm/send", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("bob-token", body.getString("to"));
        assertEquals(a.getString(R.string.operation_detail), body.getJSONObject("data").getString("title"));
        assertEquals(a.getString(R.string.operation_success), body.getJSONObject("data").getString("message"));
    }

    @Test
    public void amountWatcherEnablesSendOnlyAboveTen() {
        Fixture.signedInUser("Ada", 100, 0);
        open();
        // Send is enabled only above 10. 11 enables it and names the amount on the button, 10
        // disables it with the minimum error, and the non-number 1x shows invalid_number.
        Fixture.type(amount, "11");
        assertTrue(send.isEnabled());
        assertEquals("Send 11 Nimbus", send.getText().toString());
        assertNull(amount.getError());
        Fixture.type(amount, "10");
        assertFalse(send.isEnabled());
        assertEquals(a.getString(R.string.min_transfer_10_coku), String.valueOf(amount.getError()));
        // Goes back to a valid 11 first, so the 1x check starts from an enabled button.
        Fixture.type(amount, "11");
        Fixture.type(amount, "1x");
        assertFalse(send.isEnabled());
        assertEquals(a.getString(R.string.invalid_number), String.valueOf(amount.getError()));
    }

    @Test
    public void tapOnAmountIconAfterAnErrorFillsInTheBalance() {
        Fixture.signedInUser("Ada", 100, 0);
        open();
        // An amount of 1 sets an error; typing 15 must clear it before the tap.
        Fixture.type(amount, "1");
        Fixture.idle();
        Fixture.type(amount, "15");
        Fixture.idle();
        assertNull(amount.getError());
        // An ACTION_UP one pixel inside the field's right edge, where the amount icon is, must
        // fill in the whole balance of 100.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, amount.getWidth() - 1, 10, 0);
        amount.getEditText().dispatchTouchEvent(up);
        assertEquals("100", amount.getEditText().getText().toString());
    }

    @Test
    public void badReceiverOrAmountIsRefusedAndMovesNothing() {
        String to = Fixture.signedInUser("Bob", 5, 0);
        String from = Fixture.signedInUser("Ada", 50, 0);
        open();
        // Cases: the receiver's uid with its first character dropped, the sender's own uid, a
        // 28-character unknown id, and 60 coins against a 50 balance. The first three report on
        // the receiver field and the last on the amount field.
        String[][] cases = {{"20", to.substring(1)}, {"20", from}, {"20", "x".repeat(28)}, {"60", to}};
        int[] errors = {R.string.invalid_id, R.string.send_yourself_coku, R.string.invalid_id,
                R.string.exceed_the_balance};
        for (int i = 0; i < cases.length; i++) {
            transfer(cases[i][0], cases[i][1]);
            TextInputLayout field = i == 3 ? amount : id;
            assertEquals("case " + i, a.getString(errors[i]), String.valueOf(field.getError()));
        }
        // No refused case may move coins, write a ledger entry or send a notification.
        assertEquals(50, coins(from));
        assertEquals(5, coins(to));
        assertFalse(read("Users/" + from + "/Clicks").exists());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void overlappingTransfersEachMoveTheirCoinsAndNeverOverdraw() {
        String to = Fixture.signedInUser("Bob", 5, 0);
        String from = Fixture.signedInUser("Ada", 100, 0);
        open();
        for (int round = 0; round < 2; round++) {
            Fixture.type(amount, "30");
            Fixture.type(id, to);
            // Two clicks before idling submit the same transfer twice while the first is still
            // pending, so two rounds make four 30-coin requests against a balance of 100.
            send.performClick();
            send.performClick();
            Fixture.idle();
        }
        // Only three of the four 30-coin transfers fit in 100, leaving 10. Bob gets 5 plus 90,
        // which is 95, and the sender has three ledger entries.
        assertEquals(10, coins(from));
        assertEquals(95, coins(to));
        assertEquals(3, read("Users/" + from + "/Clicks").getChildrenCount());
    }

    @Test
    public void receiverGoneAfterTheDebitGivesTheCoinsBack() {
        String to = Fixture.signedInUser("Bob", 5, 0);
        String from = Fixture.signedInUser("Ada", 100, 0);
        open();
        Fixture.type(amount, "30");
        Fixture.type(id, to);
        send.performClick();
        // Runs only the first queued task, then deletes the receiver before the rest runs. The
        // sender must get the 30 back, keep no ledger entry, see invalid_id, and have the dialog
        // closed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Fixture.db("Users/" + to).removeValue();
        Fixture.idle();
        assertEquals(100, coins(from));
        assertFalse(read("Users/" + from + "/Clicks").exists());
        assertEquals(a.getString(R.string.invalid_id), Fixture.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingSenderRecordEndsTheWaitWithAnError() {
        String to = Fixture.signedInUser("Bob", 5, 0);
        String from = Fixture.signedInUser("Ada", 100, 0);
        open();
        // Deleting the sender's record after the screen opened must end the transfer with
        // error_404, close the dialog and leave Bob's 5 coins untouched.
        Fixture.db("Users/" + from).removeValue();
        transfer("30", to);
        assertEquals(a.getString(R.string.error_404), Fixture.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, coins(to));
    }
}

/*
 * Robolectric tests of the ranking list. ranking() writes one User per coin amount under
 * Ranking/id<i>, starts RankingActivity and lays the RecyclerView out at a fixed 480 by 800 size
 * so rows get bound. checkRow reads a bound row and checks four things: the 1-based rank, the name
 * U<coins>, the coin count, and that the trophy animation shows only for the top four positions.
 */
package com.prilavio.dev;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilavio.dev.Activity.RankingActivity;
import com.prilavio.dev.Data.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @After
    public void tearDown() {
        Fixture.reset();
    }

    private static RecyclerView ranking(long... coins) {
        for (int i = 0; i < coins.length; i++) {
            // The name carries the coin count, so each row's name shows which record was bound to
            // it.
            Fixture.db("Ranking/id" + i).setValue(new User("U" + coins[i], "u", "u@x.example", coins[i], 1, 0L, null, "id" + i));
        }
        RankingActivity a = Fixture.start(RankingActivity.class);
        RecyclerView list = a.findViewById(R.id.rankingRecylerView);
        lay(list);
        return list;
    }

    private static void lay(RecyclerView list) {
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private static void checkRow(RecyclerView list, int position, long coins) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(String.valueOf(position + 1), text(row, R.id.rowRankingNoTw));
        assertEquals("U" + coins, text(row, R.id.rowRankingNameTw));
        assertEquals(String.valueOf(coins), text(row, R.id.rowRankingCokuTw));
        // Position 3 is the fourth row and still shows the trophy; from position 4 down it must be
        // hidden.
        assertEquals("trophy of row " + (position + 1), position < 4 ? View.VISIBLE : View.GONE, row.findViewById(R.id.kingAnim).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsUsersByCoinsWithRanksAndTrophiesOnTopFour() {
        RecyclerView list = ranking(40, 900, 5, 300, 0, 70);
        // The input order is unsorted; the expected order is descending by coins.
        long[] sorted = {900, 300, 70, 40, 5, 0};
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) checkRow(list, i, sorted[i]);
    }

    @Test
    public void aRecycledTopRowBoundLowerDownHasNoTrophy() {
        RecyclerView list = ranking(60, 50, 40, 30, 20, 10);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Rebinding the holder from position 0 to position 5 checks that the trophy is hidden
        // again and not left visible from the earlier bind.
        list.getAdapter().bindViewHolder(holder, 5);
        assertEquals("6", text(holder.itemView, R.id.rowRankingNoTw));
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.kingAnim).getVisibility());
    }

    @Test
    public void balancesBeyondTheIntRangeSortToo() {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), yet it must still rank first, above
        // 900.
        RecyclerView list = ranking(900, 3000000000L);
        checkRow(list, 0, 3000000000L);
        checkRow(list, 1, 900);
    }
}

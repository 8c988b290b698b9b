/*
 * Binds one view holder to three routes in turn to check that a reused card resets every block it
 * toggles. The data comes from RouteDao in server order, the same order the activity test lists,
 * and the click callback does nothing. A RecyclerView with a LinearLayoutManager serves only as
 * the parent for inflating the card.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewRouteListAdapterTest {

    @Test
    public void recycledCardShowsTheBlocksAndLockStatusOfItsNewRoute() {
        NewRouteListAdapter adapter = new NewRouteListAdapter(route -> { });
        adapter.setDataList(new RouteDao().getOrderedByServer(-1));
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        View card = holder.itemView;

        // River Bike Tour: paid, no distance, thumbs down
        adapter.onBindViewHolder(holder, 1);
        // The binding order paid, distance, free makes each block flip. Distance goes from gone to
        // visible, thumbs from shown to gone and back, and the lock text from "Locked" to gone.
        assertEquals(View.GONE, card.findViewById(R.id.distance_block).getVisibility());
        // A negative thumb rate keeps its minus sign.
        assertEquals("-2", ((TextView) card.findViewById(R.id.thumb_label)).getText().toString());
        assertEquals("Locked", ((TextView) card.findViewById(R.id.unlockedStatusText)).getText().toString());

        // Castle Hill Trail: distance, no thumb rate
        adapter.onBindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.distance_block).getVisibility());
        assertEquals("2.0 km", ((TextView) card.findViewById(R.id.distance_label)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.thumb_block).getVisibility());

        // Old Town Walk: free, thumbs up
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, card.findViewById(R.id.thumb_block).getVisibility());
        // The free route hides the lock text even though the previous binding showed "Locked".
        assertEquals(View.GONE, card.findViewById(R.id.unlockedStatusText).getVisibility());
    }
}

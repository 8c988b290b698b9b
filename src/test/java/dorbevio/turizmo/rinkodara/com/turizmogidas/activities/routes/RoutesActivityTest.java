/*
 * Robolectric tests that drive RoutesActivity through its screens: the route list and its filters,
 * a single route with its price and unlock flow, and a POI with opening hours and audio playback.
 * Each launch builds a fresh activity and drains the main looper, so work posted while loading has
 * run before any assertion. The unlock tests need a real HTTP answer, so one code server process
 * is started for the whole class. Its address is written into the "settings" preferences before
 * each unlock. The assertions rely on the route data RoutesActivity loads: three listed routes in
 * server order, with route 4 hidden until it is unlocked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedRoutesRepo;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RoutesActivityTest {

    /**
     * Shared by every test in the class; it is started in startCodeServer and destroyed after the
     * last test.
     */
    private static Process codeServer;
    private static String codeServerAddress;
    private RoutesActivity activity;

    @BeforeClass
    public static void startCodeServer() throws Exception {
        // Runs the single-file server source with the current JDK's java launcher. Port argument 0
        // lets the OS pick a free port, and merging stderr keeps all output on one stream.
        codeServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UnlockCodeServer.java", "0")
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so tests start only after it is
        // listening.
        String line = new BufferedReader(new InputStreamReader(codeServer.getInputStream())).readLine();
        // Strips the fixed prefix and keeps only the port, so the line "listening on 51234" yields
        // "51234".
        codeServerAddress = "http://127.0.0.1:" + line.substring("listening on ".length());
    }

    @AfterClass
    public static void stopCodeServer() {
        // The server serves until it is stopped, so it is ended here after the last test.
        codeServer.destroy();
    }

    private RoutesActivity launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible. The field is
        // replaced so that view() reads from the latest launch.
        activity = Robolectric.buildActivity(RoutesActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void idle() {
        // Runs every task queued on the main looper up to this point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Intent routeIntent(int routeId, int poiId) {
        return new Intent(RuntimeEnvironment.getApplication(), RoutesActivity.class)
                .putExtra("routeId", routeId).putExtra("poiId", poiId);
    }

    private RecyclerView routeList() {
        RecyclerView list = view(R.id.route_list);
        // A RecyclerView that is never attached has no size. It is measured and laid out by hand
        // at 1000 by 4000 px so that child cards exist for reading and clicking.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    private String cardName(RecyclerView list, int position) {
        // getChildAt counts laid-out children, so the index matches the adapter position only
        // while all cards fit into the 4000 px layout.
        return ((TextView) list.getChildAt(position).findViewById(R.id.audio_guide_text)).getText().toString();
    }

    /**
     * Checks the first filter whose label equals the title exactly; a missing label fails the test
     * instead of doing nothing.
     */
    private void check(String title) {
        ViewGroup filters = view(R.id.filters);
        for (int i = 0; i < filters.getChildCount(); i++) {
            CheckBox filter = (CheckBox) filters.getChildAt(i);
            if (filter.getText().toString().equals(title)) {
                filter.setChecked(true);
                return;
            }
        }
        throw new AssertionError("no filter " + title);
    }

    private String latestDialogMessage() {
        // Reads the message text of the most recently shown dialog, whatever its kind.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listShowsRoutesInServerOrder() {
        launch(null);
        RecyclerView list = routeList();
        assertEquals(View.VISIBLE, view(R.id.route_list_view).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Old Town Walk", cardName(list, 0));
        assertEquals("Castle Hill Trail", cardName(list, 2));

        // the individual route is listed once the user has unlocked it
        new UnlockedRoutesRepo(activity).addUnlockedItem(4, new UnlockedItemInfo("TRAKAI14", "2099-01-01 00:00:00"));
        // A relaunch is needed because the first activity built its list before the unlock was
        // stored; the far-off expiration keeps the unlock valid.
        launch(null);
        list = routeList();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Trakai Private Tour", cardName(list, 3));
    }

    @Test
    public void filtersNarrowTheListAndOfferOnlyUsedTravelTypes() {
        launch(null);
        ViewGroup filters = view(R.id.filters);
        // Vilnius, Kaunas, Walking, Cycling: no route drives
        assertEquals(4, filters.getChildCount());
        // Each checked filter narrows the list further: Walking leaves 2 routes, and Walking plus
        // Kaunas leaves 1.
        check("Walking");
        assertEquals(2, routeList().getAdapter().getItemCount());
        check("Kaunas");
        RecyclerView list = routeList();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Castle Hill Trail", cardName(list, 0));
    }

    @Test
    public void cardClickAndIntentExtrasOpenARoute() {
        launch(null);
        // Clicks the card at position 1; idle lets the navigation posted by the click finish
        // before the route view is checked.
        routeList().getChildAt(1).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.route_view).getVisibility());
        assertEquals("River Bike Tour", ((TextView) view(R.id.route_name)).getText().toString());

        // With routeId 3 and poiId -1 the activity starts on the route itself, and the list view
        // stays gone.
        launch(routeIntent(3, -1));
        assertEquals(View.GONE, view(R.id.route_list_view).getVisibility());
        assertEquals("Castle Hill Trail", ((TextView) view(R.id.route_name)).getText().toString());
    }

    @Test
    public void paidRouteShowsSitePriceAndOpensItsCartLink() {
        // Route 2 is paid and locked: the purchase button shows its price and the POI list stays
        // empty.
        launch(routeIntent(2, -1));
        TextView purchase = view(R.id.purchase_button);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        assertEquals("4.99 €", purchase.getText().toString());
        assertEquals(0, ((ViewGroup) view(R.id.poi_list)).getChildCount());
        purchase.performClick();
        // The click starts an external ACTION_VIEW intent, which the shadow records instead of
        // launching.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.tourguide.example/cart?route=2"), opened.getData());
    }

    private void unlockWith(String code) throws InterruptedException {
        // commit() writes synchronously, so the activity's code check reads this server address
        // when the button is clicked. The code is then typed into the dialog's custom EditText and
        // confirmed.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString(UnlockCodeInputDialogVM.CODE_SERVER_SETTING, codeServerAddress).commit();
        view(R.id.unlock_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the code is checked off the main thread, and the answer posted back to it
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == dialog; i++) {
            // Up to 100 rounds of 50 ms, about 5 s in all. The loop ends as soon as a dialog other
            // than the input dialog is the latest one, which is the result message.
            TimeUnit.MILLISECONDS.sleep(50);
            idle();
        }
    }

    @Test
    public void acceptedCodeUnlocksTheRouteUntilItsExpiration() throws Exception {
        launch(routeIntent(2, -1));
        // The assertions below expect the server to accept RIVER7 for route 2 with an expiration 7
        // days ahead.
        unlockWith("RIVER7");
        assertTrue(latestDialogMessage().startsWith("Route unlocked until "));
        // Once the route is unlocked, both the unlock and purchase buttons hide and the route's
        // single POI appears.
        assertEquals(View.GONE, view(R.id.unlock_button).getVisibility());
        assertEquals(View.GONE, view(R.id.purchase_button).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.poi_list)).getChildCount());
        UnlockedRoutesRepo repo = new UnlockedRoutesRepo(activity);
        assertEquals("RIVER7", repo.getUnlockCode(2));
        // The server's text keeps only whole seconds, and some time passes after it computes the
        // expiration. So the gap is slightly under 7 days and would truncate to 6. Adding one
        // minute makes it 7.
        long days = TimeUnit.MILLISECONDS.toDays(repo.expirationDateOfUnlockedItem(2).getTimeInMillis() - System.currentTimeMillis() + 60_000);
        assertEquals(7, days);
        TextView info = view(R.id.unlock_expiration_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(info.getText().toString().startsWith("Unlocked until "));
    }

    @Test
    public void wrongOrEmptyCodeShowsAnErrorAndTheRouteStaysLocked() throws Exception {
        launch(routeIntent(2, -1));
        unlockWith("CASTLE30");
        assertEquals("The unlock code is not valid", latestDialogMessage());
        // The test expects a single space to count as no code at all.
        unlockWith(" ");
        assertEquals("Enter the unlock code", latestDialogMessage());
        assertEquals(View.VISIBLE, view(R.id.unlock_button).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.poi_list)).getChildCount());
        // A failed attempt stores nothing, so getUnlockCode stays null.
        assertNull(new UnlockedRoutesRepo(activity).getUnlockCode(2));
    }

    @Test
    public void poiShowsItsHoursAndPlaysItsAudioThenBackWalksUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: Android binds the service and knows the media
        AudioService2 service = Robolectric.setupService(AudioService2.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService2.class), service.onBind(null));
        // Robolectric's media player plays only sources registered beforehand. This one lasts
        // 65,000 ms and has 0 ms preparation delay, so its URL must equal the one the POI uses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.tourguide.example/audio/poi_11.mp3"),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));

        launch(routeIntent(1, -1));
        ((ViewGroup) view(R.id.poi_list)).getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.poi_view).getVisibility());
        assertEquals("Town Hall", ((TextView) view(R.id.poi_name)).getText().toString());
        // Days and hours are parallel line lists: line n of work_days pairs with line n of
        // work_hours, so "VI" goes with "10:00 - 15:00".
        assertEquals("I - V\nVI\nVII", ((TextView) view(R.id.work_days)).getText().toString());
        assertEquals("09:00 - 18:00 (lunch 12:00 - 13:00)\n10:00 - 15:00\nDay off",
                ((TextView) view(R.id.work_hours)).getText().toString());

        ImageButton playPause = view(R.id.play_pause_button);
        TextView played = view(R.id.played_time);
        // Playback starts without a click, so the button already shows pause.
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals("1:05", ((TextView) view(R.id.total_time)).getText().toString());
        // 2,500 ms of looper time lets the half-second ticks move the shown position to 2 s,
        // displayed as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", played.getText().toString());

        playPause.performClick();
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        // While playback is paused no ticks run, so two more seconds leave "0:02" unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", played.getText().toString());

        SeekBar seekBar = view(R.id.seek_bar);
        // Calls the seek bar listener as if the user had dragged it to 60,000 ms; true marks the
        // change as coming from the user.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60_000, true);
        playPause.performClick();
        // Playing for 6 s from the 60 s mark passes the 65 s end. Completion then turns the button
        // back to play and the shown time back to "0:00".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals("0:00", played.getText().toString());

        // Back goes up one level at a time: from the POI to the route, from the route to the list,
        // and from the list it finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.route_view).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, view(R.id.route_list_view).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

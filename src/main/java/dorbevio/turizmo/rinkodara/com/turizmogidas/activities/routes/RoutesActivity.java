/*
 * Shows one of three panels (route list, route detail or POI) each time RoutesViewModel's action
 * changes, and passes clicks back to the view model, which owns the navigation state. The list and
 * its filter checkboxes are rebuilt from the view model's data. The detail panel binds the
 * purchase, unlock and expiration LiveData once for each locking LiveData. Audio plays only while
 * the POI panel is shown. Back moves up one level until the list is reached, then leaves the
 * activity.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.AudioController;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models.UpdateAction;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RoutesViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.adapters.NewRouteListAdapter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextLocalizableState;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.TextUtilsKt;

import java.util.List;

import kotlin.Pair;

/**
 * The launcher: the route list with its filters, a route's detail and a POI, one at a time as
 * RoutesViewModel's action says.
 */
public class RoutesActivity extends AppCompatActivity implements NewRouteListAdapter.ClickListener {

    private RoutesViewModel viewModel;
    private NewRouteListAdapter adapter;
    private AudioController audioController;
    // the locking LiveData of the route whose views are observed; a new route brings new ones
    private MutableLiveData<Boolean> observedRouteLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routes);
        // Obtained through the view model's Factory with the Application, so it outlives a
        // configuration change together with the action it holds.
        viewModel = new ViewModelProvider(this, new RoutesViewModel.Factory(getApplication())).get(RoutesViewModel.class);
        adapter = new NewRouteListAdapter(this);
        RecyclerView routeList = findViewById(R.id.route_list);
        routeList.setLayoutManager(new LinearLayoutManager(this));
        routeList.setAdapter(adapter);
        audioController = new AudioController(findViewById(R.id.audio_player), "poi");
        // The view swaps its own play/pause icon on each press.
        audioController.setPlayButtonIconChangeable(true);
        findViewById(R.id.purchase_button).setOnClickListener(v -> viewModel.onGoToPurchaseCartClicked(this));
        findViewById(R.id.unlock_button).setOnClickListener(v -> viewModel.onUnlockClicked());
        // LiveData hands its current value to a new observer once the activity starts, so after a
        // rotation the saved action is shown again.
        viewModel.getAction().observe(this, this::show);
        // Only on a fresh start; after recreation, the retained view model keeps the state it
        // already had.
        if (savedInstanceState == null) {
            viewModel.setArguments(getIntent());
        }
    }

    private void show(UpdateAction action) {
        String name = action.getAction();
        // A locked route's POIs must not be reachable, so a POI action falls back to the route
        // detail while the route is locked.
        if ("poiClick".equals(name) && Boolean.TRUE.equals(viewModel.isRouteLocked.getValue())) {
            name = "routeClick";
        }
        // One panel is visible per action; any name other than routeList or routeClick takes the
        // POI branch below.
        findViewById(R.id.route_list_view).setVisibility("routeList".equals(name) ? View.VISIBLE : View.GONE);
        findViewById(R.id.route_view).setVisibility("routeClick".equals(name) ? View.VISIBLE : View.GONE);
        findViewById(R.id.poi_view).setVisibility("poiClick".equals(name) ? View.VISIBLE : View.GONE);
        if ("routeList".equals(name)) {
            showRouteList();
        } else if ("routeClick".equals(name)) {
            showRoute();
        } else {
            showPoi();
        }
        // Audio belongs to the POI panel only, so it is removed whenever another panel is shown.
        if (!"poiClick".equals(name)) {
            audioController.removeAudioPlayer();
        }
    }

    private void showRouteList() {
        updateRouteList();
        LinearLayout filtersView = findViewById(R.id.filters);
        // Cleared first, so that repeated visits don't stack duplicate checkboxes.
        filtersView.removeAllViews();
        for (Filter filter : viewModel.getRouteFilters()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(filter.getTitle());
            checkBox.setChecked(filter.isSelected());
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                // Changes the filter in place, then asks the view model for the list again.
                filter.setSelected(checked);
                updateRouteList();
            });
            filtersView.addView(checkBox);
        }
    }

    private void updateRouteList() {
        // notifyDataSetChanged redraws every row, because no diff is made between the old and new
        // lists.
        adapter.setDataList(viewModel.getRouteList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRouteClick(RouteModel route) {
        viewModel.setActiveRouteId(route.getId());
    }

    private void showRoute() {
        RouteModel route = viewModel.getRouteDetail();
        ((TextView) findViewById(R.id.route_name)).setText(route.name);
        // Observers are added once for each locking LiveData instance; showing the same route
        // again, for example when coming back from a POI, would otherwise add a second set and
        // open each dialog twice.
        if (observedRouteLocked == viewModel.isRouteLocked) {
            return;
        }
        // Stored before observing, so the guard above matches on the next call.
        observedRouteLocked = viewModel.isRouteLocked;
        Button purchaseButton = findViewById(R.id.purchase_button);
        viewModel.goToPurchaseButtonPriceValue.observe(this, purchaseButton::setText);
        viewModel.goToPurchaseButtonVisibility.observe(this, visible -> setVisible(purchaseButton, visible));
        viewModel.unlockButtonVisibility.observe(this, visible -> setVisible(findViewById(R.id.unlock_button), visible));
        // Opens the cart link in whatever app handles ACTION_VIEW for that Uri.
        viewModel.goToPurchaseCartEvent.observe(this, uri -> startActivity(new Intent(Intent.ACTION_VIEW, uri)));
        // Each emission builds a new dialog around that emission's dialog view model: Unlock sends
        // the typed text, and Buy runs its buy action.
        viewModel.unlockCodeInputDialogState.observe(this, dialogViewModel -> {
            EditText codeInput = new EditText(this);
            new AlertDialog.Builder(this)
                    .setView(codeInput)
                    .setPositiveButton(R.string.unlock, (dialog, which) -> dialogViewModel.onUnlockClicked(codeInput.getText().toString()))
                    .setNeutralButton(R.string.buy, (dialog, which) -> dialogViewModel.onBuyClicked())
                    .show();
        });
        viewModel.routeUnlockSuccessDialogState.observe(this, this::showMessage);
        viewModel.routeUnlockErrorDialogState.observe(this, this::showMessage);
        viewModel.unlockExpirationInfo.observe(this, info -> {
            TextView infoView = findViewById(R.id.unlock_expiration_info);
            infoView.setText(info.getText(this));
            setVisible(infoView, info.isVisible());
        });
        // Rebuilds the POI buttons on each change of the lock state, using the route that was read
        // when the observers were bound.
        viewModel.isRouteLocked.observe(this, locked -> showPois(route.getPoiList(), locked));
    }

    private void showPois(List<PoiModel2> pois, boolean locked) {
        LinearLayout poiList = findViewById(R.id.poi_list);
        poiList.removeAllViews();
        // For a locked route the list stays empty, because the locked check stops the loop before
        // its first pass.
        for (int i = 0; !locked && i < pois.size(); i++) {
            int position = i;
            Button poiButton = new Button(this);
            poiButton.setText(pois.get(i).name);
            poiButton.setOnClickListener(v -> viewModel.setActiveRoutePoiPosition(position));
            poiList.addView(poiButton);
        }
    }

    private void showPoi() {
        // Matches by id, so every POI carrying the active id is bound; with no match the panel
        // keeps its previous texts.
        for (PoiModel2 poi : viewModel.getRouteDetail().getPoiList()) {
            if (poi.getId() == viewModel.getActivePoiId()) {
                ((TextView) findViewById(R.id.poi_name)).setText(poi.name);
                Pair<String, String> workTime = TextUtilsKt.formatToPairString(poi.workTime, this);
                ((TextView) findViewById(R.id.work_days)).setText(workTime.getFirst());
                ((TextView) findViewById(R.id.work_hours)).setText(workTime.getSecond());
                audioController.loadAudio(poi.audio, true);
            }
        }
    }

    private void showMessage(TextLocalizableState state) {
        new AlertDialog.Builder(this).setMessage(state.getText(this)).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Uses GONE, so hidden views take no space.
     */
    private static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        UpdateAction action = viewModel.getAction().getValue();
        // A null action means nothing has been shown yet; both that case and the list leave the
        // activity in the usual way.
        if (action == null || "routeList".equals(action.getAction())) {
            super.onBackPressed();
        } else {
            viewModel.moveStackUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioController.onResume();
    }

    @Override
    protected void onDestroy() {
        audioController.onDestroy();
        super.onDestroy();
    }
}

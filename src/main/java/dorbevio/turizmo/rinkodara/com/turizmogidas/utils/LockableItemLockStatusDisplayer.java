/*
 * Binds an item's lock state to one text view and one icon view, using UnlockedItemsRepo. If the
 * repo says the item cannot be locked, both views are hidden. Otherwise both are shown with
 * matching locked or unlocked resources.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemsRepo;

/**
 * Shows whether an item is locked; a free item shows nothing.
 */
public class LockableItemLockStatusDisplayer {

    private final TextView statusText;
    private final ImageView statusIcon;
    private final UnlockedItemsRepo unlockedItemsRepo;

    public LockableItemLockStatusDisplayer(TextView statusText, ImageView statusIcon, UnlockedItemsRepo unlockedItemsRepo) {
        this.statusText = statusText;
        this.statusIcon = statusIcon;
        this.unlockedItemsRepo = unlockedItemsRepo;
    }

    public void display(LockableItem item) {
        if (!unlockedItemsRepo.isSupportLocking(item)) {
            statusText.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);
            return;
        }
        // Read once, so the text and the icon always agree.
        boolean unlocked = unlockedItemsRepo.isUnlocked(item);
        // Visibility is set again on this path because the views may have been hidden for an
        // earlier item, as happens with a recycled list card.
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        statusText.setText(unlocked ? R.string.unlocked : R.string.locked);
        statusIcon.setImageResource(unlocked ? R.drawable.unlocked : R.drawable.locked);
    }
}

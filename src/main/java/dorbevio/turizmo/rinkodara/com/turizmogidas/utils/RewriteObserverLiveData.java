package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * A MediatorLiveData with one observer at a time: a new observer replaces the earlier one.
 */
public class RewriteObserverLiveData<T> extends MediatorLiveData<T> {

    private Observer<? super T> observer;

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        if (this.observer != null) {
            removeObserver(this.observer);
        }
        this.observer = observer;
        super.observe(owner, observer);
    }
}

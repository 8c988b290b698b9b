/*
 * A bound service that plays one audio source and pushes its state to registered listeners. A
 * client binds, gets the service through MyBinder, adds a PlaybackListener, then calls loadAudio.
 * Preparation is asynchronous: onPrepared gives every listener the autoplay flag and the total
 * duration, and then starts playback if autoplay is set. While playing, progressReporter re-posts
 * itself on the main-thread handler every 500 ms to report the position, and pausing, completion
 * and stopPlay cancel it. startPlay, pausePlay and jumpTo act only while prepared is true, and
 * stopPlay or a new loadAudio releases the player and clears that flag.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.servises;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one audio at a time with MediaPlayer and reports its progress to the listeners.
 */
public class AudioService2 extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "AudioService2";
    private static final int PROGRESS_INTERVAL_MS = 500;

    public interface PlaybackListener {
        void onPrepared(boolean autoplay);

        void totalDurationDetermined(int duration);

        void onPlayedDurationChanged(int duration);

        void onFinished();
    }

    public class MyBinder extends Binder {
        public AudioService2 getService() {
            return AudioService2.this;
        }
    }

    private final IBinder binder = new MyBinder();
    private final List<PlaybackListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Stored before prepareAsync so that onPrepared, which runs later, knows whether to start
     * playback.
     */
    private boolean autoplay;

    private final Runnable progressReporter = new Runnable() {
        @Override
        public void run() {
            for (PlaybackListener listener : listeners) {
                listener.onPlayedDurationChanged(player.getCurrentPosition());
            }
            // Re-posting keeps the ticks going until a removeCallbacks call cancels them.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; playback is driven only
        // through the binder.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPlay();
        super.onDestroy();
    }

    public void addPlaybackListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void loadAudio(MediaFileModel file, boolean autoplay) {
        // Releases any earlier player and stops its ticks, so only one player exists at a time.
        stopPlay();
        this.autoplay = autoplay;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(file.getAnyUrl());
            player.prepareAsync();
        } catch (IOException e) {
            // After an IOException the new player stays unprepared, so no listener hears
            // onPrepared and playback calls are ignored.
            Log.e(TAG, "can't load " + file.getAnyUrl(), e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        for (PlaybackListener listener : listeners) {
            listener.onPrepared(autoplay);
            listener.totalDurationDetermined(mediaPlayer.getDuration());
        }
        if (autoplay) {
            startPlay();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.removeCallbacks(progressReporter);
        for (PlaybackListener listener : listeners) {
            listener.onFinished();
        }
    }

    public void startPlay() {
        if (prepared) {
            player.start();
            // Removing first keeps a single reporter chain, so repeated startPlay calls do not
            // double the ticks.
            handler.removeCallbacks(progressReporter);
            handler.post(progressReporter);
        }
    }

    public void pausePlay() {
        if (prepared) {
            player.pause();
            handler.removeCallbacks(progressReporter);
        }
    }

    public void jumpTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        }
    }

    public void stopPlay() {
        // Ticks stop before the player is released because the reporter reads the player's
        // position.
        handler.removeCallbacks(progressReporter);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

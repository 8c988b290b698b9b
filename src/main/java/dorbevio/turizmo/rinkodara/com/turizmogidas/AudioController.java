/*
 * Links an on-screen audio player view to a bound audio playback service. It forwards the view's
 * play, pause and seek presses to the service and mirrors the service's prepare, duration and
 * finish callbacks back onto the view. Loading audio before the service is bound stores the file
 * and autoplay flag, starts and binds the service, and replays the load once the connection
 * arrives. The held service reference is set on connect and cleared on disconnect, and each
 * forwarding method does nothing while it is null. The owner is expected to call onDestroy to
 * detach the listener and unbind.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaFileModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.servises.AudioService2;

public class AudioController implements AudioPlayerView.AudioControlsListener, AudioService2.PlaybackListener {

    /**
     * The constructor appends its suffix here so log lines from separate controllers can be told
     * apart.
     */
    private String TAG = AudioController.class.getSimpleName();
    private AudioPlayerView mPlayerView;
    private AudioService2 audioService = null;
    // audio waiting to be loaded once the service is connected
    private MediaFileModel tmpAudioFile = null;
    /**
     * Paired with tmpAudioFile and only read when that file is replayed after connecting.
     */
    private boolean tmpAutoPlay = false;

    public AudioController(AudioPlayerView playerView, String suffix) {
        this.TAG += " " + suffix;
        Log.d(TAG, "constructor()");
        if (playerView == null) {
            Log.e(TAG, "Passed null for AudioPlayerBottomView to AudioController");
            return;
        }
        mPlayerView = playerView;
        // Registers this controller for control presses; the player starts hidden until audio is
        // loaded.
        mPlayerView.setListeners(this);
        showPlayer(false);
    }

    public void showPlayer(boolean show) {
        mPlayerView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setPlayButtonIconChangeable(boolean b) {
        mPlayerView.setPlayButtonIconChangeable(b);
    }

    public void loadAudio(MediaFileModel file, boolean autoplay) {
        Log.d(TAG, "loadAudio()");
        if (file == null) {
            Log.e(TAG, "file == null");
            return;
        }
        // The duration display stays off until onPrepared turns it back on, so times from a
        // previous track are not shown while loading.
        mPlayerView.setDisplayDuration(false);
        showPlayer(true);
        // Without a bound service, the request is parked and replayed by onServiceConnected.
        if (audioService != null) {
            audioService.loadAudio(file, autoplay);
        } else {
            tmpAudioFile = file;
            tmpAutoPlay = autoplay;
            connectAudioService();
        }
    }

    public void removeAudioPlayer() {
        Log.d(TAG, "removeAudioPlayer()");
        showPlayer(false);
        // Clearing the pending file stops a connection still in progress from loading it and
        // showing the player again.
        tmpAudioFile = null;
        if (audioService != null) {
            audioService.stopPlay();
        }
    }

    private void connectAudioService() {
        Log.d(TAG, "connectAudioService()");
        Context context = mPlayerView.getContext();
        Intent boundServiceIntent = new Intent(context, AudioService2.class);
        // Starting the service before binding keeps it running after this controller unbinds.
        context.startService(boundServiceIntent);
        context.bindService(boundServiceIntent, mServerConn, Context.BIND_AUTO_CREATE);
    }

    protected ServiceConnection mServerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "onServiceConnected()");
            audioService = ((AudioService2.MyBinder) binder).getService();
            audioService.addPlaybackListener(AudioController.this);
            // The pending file is cleared before the call so that loadAudio, now seeing a bound
            // service, forwards it instead of parking it again.
            if (tmpAudioFile != null) {
                MediaFileModel file = tmpAudioFile;
                tmpAudioFile = null;
                loadAudio(file, tmpAutoPlay);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.d(TAG, "onServiceDisconnected");
            audioService = null;
        }
    };

    public void onResume() {
        Log.d(TAG, "onResume()");

    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (audioService != null) {
            audioService.removePlaybackListener(AudioController.this);
        }
        // unbindService throws if the connection was never bound, for example when no audio was
        // ever loaded; the catch absorbs that.
        try {
            Context context = mPlayerView.getContext();
            context.unbindService(mServerConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //interface AudioService2.PlaybackListener
    @Override
    public void onPrepared(boolean autoplay) {
        Log.d(TAG, "onPrepared(). isPlaying: " + autoplay);
        mPlayerView.resetPlayedDuration();
        mPlayerView.setDisplayDuration(true);
        // Shows the pause icon when playback began automatically and the play icon when it waits
        // for a press.
        mPlayerView.setPPIcon(autoplay ? AudioPlayerView.ICON_PAUSE : AudioPlayerView.ICON_PLAY);
        showPlayer(true);

    }

    @Override
    public void totalDurationDetermined(int duration) {
        mPlayerView.setTotalDuration(duration);
    }

    @Override
    public void onPlayedDurationChanged(int duration) {
        mPlayerView.setPlayedDuration(duration);
    }

    @Override
    public void onFinished() {
        Log.d(TAG, "onFinished()");
        // After playback ends, progress returns to zero and the button offers play again.
        mPlayerView.resetPlayedDuration();
        mPlayerView.setPPIcon(AudioPlayerView.ICON_PLAY);
    }


    //interface AudioPlayerView.AudioControlsListener
    @Override
    public void playPressed() {
        Log.d(TAG, "playPressed()");
        // Presses that arrive before the service connects are dropped; only play logs an error.
        if (audioService != null) {
            audioService.startPlay();
        } else {
            Log.e(TAG, "audioService is NULL");
        }
    }

    @Override
    public void pausePressed() {
        if (audioService != null) {
            audioService.pausePlay();
        }
    }

    @Override
    public void seeked(int seekPos) {
        if (audioService != null) {
            audioService.jumpTo(seekPos);
        }
    }
}

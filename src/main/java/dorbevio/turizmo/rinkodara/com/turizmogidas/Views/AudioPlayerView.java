/*
 * A compound view inflated from audio_player_view that shows playback state and reports user
 * actions to one AudioControlsListener. Callers push the total length with setTotalDuration and
 * the progress with setPlayedDuration, both in milliseconds, which also set the seek bar's range
 * and position. The view remembers which icon it shows, and a button press reports play or pause
 * from that icon. It swaps the icon itself only after setPlayButtonIconChangeable(true).
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

import java.util.Locale;

/**
 * A play/pause button, a seek bar, and the played and total time of an audio.
 */
public class AudioPlayerView extends LinearLayout {

    /**
     * seekPos is in the seek bar's units, which are milliseconds when the range was set through
     * setTotalDuration.
     */
    public interface AudioControlsListener {
        void playPressed();

        void pausePressed();

        void seeked(int seekPos);
    }

    public static final int ICON_PLAY = 1;
    public static final int ICON_PAUSE = 2;

    private final ImageButton playPauseButton;
    private final SeekBar seekBar;
    private final TextView playedText;
    private final TextView totalText;
    private AudioControlsListener listener;
    /**
     * False by default, in which case the owner must switch the icon through setPPIcon after each
     * press.
     */
    private boolean playButtonIconChangeable;
    /**
     * Starts as ICON_PLAY, so the first press reports playPressed.
     */
    private int icon = ICON_PLAY;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.audio_player_view, this);
        playPauseButton = findViewById(R.id.play_pause_button);
        seekBar = findViewById(R.id.seek_bar);
        playedText = findViewById(R.id.played_time);
        totalText = findViewById(R.id.total_time);
        // The icon tells what a press does: play while it shows play, pause while it shows pause.
        playPauseButton.setOnClickListener(v -> {
            // Read before any icon change below, so the callback matches the icon the user
            // actually pressed.
            boolean play = icon == ICON_PLAY;
            if (playButtonIconChangeable) {
                setPPIcon(play ? ICON_PAUSE : ICON_PLAY);
            }
            if (listener != null) {
                if (play) {
                    listener.playPressed();
                } else {
                    listener.pausePressed();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are reported; setPlayedDuration also moves the bar, and without
                // this check it would echo back as a seek.
                if (fromUser) {
                    playedText.setText(formatTime(progress));
                    if (listener != null) {
                        listener.seeked(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setListeners(AudioControlsListener listener) {
        this.listener = listener;
    }

    public void setPlayButtonIconChangeable(boolean changeable) {
        playButtonIconChangeable = changeable;
    }

    /**
     * INVISIBLE rather than GONE, so the texts keep their space and the layout does not shift.
     */
    public void setDisplayDuration(boolean display) {
        int visibility = display ? View.VISIBLE : View.INVISIBLE;
        playedText.setVisibility(visibility);
        totalText.setVisibility(visibility);
    }

    public void resetPlayedDuration() {
        setPlayedDuration(0);
    }

    /**
     * 1 shows the play icon, 2 the pause icon.
     */
    public void setPPIcon(int icon) {
        this.icon = icon;
        // Any value other than ICON_PAUSE shows the play image.
        playPauseButton.setImageResource(icon == ICON_PAUSE ? R.drawable.pause : R.drawable.play);
    }

    public void setTotalDuration(int ms) {
        // The bar's maximum is set in ms, so that the progress values given to setPlayedDuration
        // fall in the same range.
        seekBar.setMax(ms);
        totalText.setText(formatTime(ms));
    }

    public void setPlayedDuration(int ms) {
        seekBar.setProgress(ms);
        playedText.setText(formatTime(ms));
    }

    /**
     * Gives minutes and zero-padded seconds, truncated: 125500 ms is 125 s, shown as 2:05.
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

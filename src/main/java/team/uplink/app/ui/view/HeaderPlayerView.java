package team.uplink.app.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.Map;

/**
 * A PlayerView that can stream a remote video with its own request headers (e.g. authorization).
 */
public class HeaderPlayerView extends PlayerView {

    private SimpleExoPlayer mPlayer;

    public HeaderPlayerView(Context context) {
        super(context);
    }

    public HeaderPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plays the uri on a new player of this view, sending the headers with every request.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        mPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        // The hosting screen listens to the player, e.g. to close its loading dialog
        if (getContext() instanceof Player.EventListener)
            mPlayer.addListener((Player.EventListener) getContext());
        setPlayer(mPlayer);

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);
        mPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri)));
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}

package team.uplink.app.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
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
 * The hosting screen's onPause/onResume calls of the view release and restart that player.
 */
public class HeaderPlayerView extends PlayerView {

    private SimpleExoPlayer mPlayer;
    private Uri mUri;
    private Map<String, String> mHeaders;
    private long mPosition;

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
        mUri = uri;
        mHeaders = headers;
        play(0);
    }

    private void play(long position) {
        // Each call builds a new player; releasePlayer is what frees one.
        mPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        // The hosting screen listens to the player, e.g. to close its loading dialog
        if (getContext() instanceof Player.EventListener)
            mPlayer.addListener((Player.EventListener) getContext());
        setPlayer(mPlayer);

        // The headers are sent with every HTTP request for this media, including range requests
        // while seeking.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(mHeaders);
        mPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mUri)));
        // Seeking before prepare makes loading start at the kept position rather than at 0.
        mPlayer.seekTo(position);
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * The screen is left: the remote player stops loading and is released, its position kept.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // The position is read before release, because a released player has none to give.
            mPosition = mPlayer.getCurrentPosition();
            releasePlayer();
        }
    }

    /**
     * The screen is shown again: the remote video plays on from the kept position.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without a uri there is nothing to play, and an existing player must not be doubled.
        if (mUri != null && mPlayer == null) {
            play(mPosition);
        }
    }

    /**
     * The remote video's position is kept with the screen's state, so a screen made again (e.g. on
     * rotation) plays on from there.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("view", super.onSaveInstanceState());
        // A live player knows the current position; once released, the position kept at onPause is
        // used.
        state.putLong("position", mPlayer != null ? mPlayer.getCurrentPosition() : mPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is always the Bundle written by onSaveInstanceState, whose keys must stay in
        // step with this.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("view"));
        mPosition = bundle.getLong("position");
        // Without a player, onResume later starts from mPosition instead.
        if (mPlayer != null)
            mPlayer.seekTo(mPosition);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player would otherwise keep running and loading after the view is gone.
        releasePlayer();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // The view is detached from the player before release, so it never holds a released
            // player.
            setPlayer(null);
            mPlayer.release();
            mPlayer = null;
        }
    }
}

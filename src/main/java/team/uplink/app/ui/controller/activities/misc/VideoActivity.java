/*
 * Shows one media item full screen in an ExoPlayer bound to a PlayerView, finding its location
 * from the launch extras or the saved state. onCreate tries local storage paths in a fixed order
 * based on message type, and uses the first file that exists as mUri. Otherwise it hands a remote
 * URL with a Basic auth header to the view, or starts a download for attachments. A later
 * FILE_STORED broadcast repeats the local lookup and builds the player. The player lives from
 * onStart to onStop above SDK M, and from onResume to onPause at M and below; each release records
 * the window and position so the next initialisation seeks back to them.
 */
package team.uplink.app.ui.controller.activities.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import team.uplink.app.MyApplication;
import team.uplink.app.R;
import team.uplink.app.model.helper.DataHelper;
import team.uplink.app.model.helper.ErrorMessageHelper;
import team.uplink.app.model.helper.broadcast.OrderEnabledLocalBroadcastManager;
import team.uplink.app.model.manager.MediaManager;
import team.uplink.app.model.manager.MyCompanyManager;
import team.uplink.app.model.util.MediaUtils;
import team.uplink.app.mqtt.bcreceiver.FileStoredErrorReceiver;
import team.uplink.app.mqtt.bcreceiver.FileStoredReceiver;
import team.uplink.app.mqtt.handler.FileStoredErrorHandler;
import team.uplink.app.mqtt.handler.FileStoredHandler;
import team.uplink.app.mqtt.objects.enums.MessageType;
import team.uplink.app.mqtt.objects.enums.StatusCode;

/**
 * mUri is the state shared between onCreate, handleFileStoredMessage and initializePlayer; while
 * it is null no player is built. The progress dialog stays up until playback starts or fails.
 */
public class VideoActivity
        extends AppCompatActivity
        implements FileStoredHandler, FileStoredErrorHandler, Player.EventListener, View.OnClickListener
{
    private MediaController mediaControls;
    private PlayerView myVideoView;
    private SimpleExoPlayer mPlayer;

    private int position = 0;
    private ProgressDialog progressDialog;

    /**
     * mSrc, mTopic and mType together pick the storage path or URL for the media; mIsNormal gates
     * only the type-based local path.
     */
    private String mSrc;
    private MessageType mType;
    private Uri mUri;
    private String mTopic;
    private View overlay;
    private boolean mIsNormal;

    /**
     * Both receivers are non-null only between onResume and onPause.
     */
    private FileStoredReceiver mFileStoredReceiver;
    private FileStoredErrorReceiver mFileStoredErrorReceiver;

    private boolean startAutoPlay;
    /**
     * startWindow starts at 0, not C.INDEX_UNSET, so the first initializePlayer seeks to window 0
     * at position 0 rather than preparing from the default position.
     */
    private int startWindow;
    private long startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sensor orientation lets a rotation recreate the activity, which is why
        // onSaveInstanceState carries every input onCreate needs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);

        // A fresh launch reads the intent extras; a recreation reads the same keys from the
        // bundle.
        if (savedInstanceState == null)
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null)
            {
                mSrc = extras.getString("media_src", null);
                mTopic = extras.getString("topic", null);
                // A missing "type" extra yields MessageType.fromInteger(0).
                mType = MessageType.fromInteger(extras.getInt("type", 0));
                mIsNormal = extras.getBoolean("boolean_flag", true);
            }
        } else
        {
            position = savedInstanceState.getInt("Position");
            mSrc = savedInstanceState.getString("media_src", null);
            mTopic = savedInstanceState.getString("topic", null);
            mType = MessageType.fromInteger(savedInstanceState.getInt("type", 0));
            mIsNormal = savedInstanceState.getBoolean("boolean_flag", true);
            startWindow = savedInstanceState.getInt("start_window");
            startPosition = savedInstanceState.getLong("start_position");
        }

        // A source is always required, but a DATA item may have no topic; for example, VIDEO with
        // a null topic closes at once.
        if (mSrc == null || (mType != MessageType.DATA && mTopic == null))
        {
            finish();
        } else
        {
            myVideoView = findViewById(R.id.video_view);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading) + "...");
            // The user can cancel the dialog with back without leaving the activity.
            progressDialog.setCancelable(true);
            progressDialog.show();

            try
            {
                // The first existing file wins. For example, a VIDEO whose media-message file
                // exists uses that path; otherwise the DATA branch is skipped, and the type-based
                // path is used only when mIsNormal is true.
                if ((mType == MessageType.IMAGE || mType == MessageType.VIDEO || mType == MessageType.FILE)
                        && MediaUtils.fileExists(MediaUtils.Storage.getMediaMessageStoragePath(mSrc, mTopic, mType, false)))
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getMediaMessageStoragePath(mSrc, mTopic, mType, false));
                }
                else if (mType == MessageType.DATA && MediaUtils.fileExists(MediaUtils.Storage.getStoragePath(mSrc, mTopic)))
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getStoragePath(mSrc, mTopic));
                }
                else if (MediaUtils.fileExists(MediaUtils.Storage.getStoragePath(mType, mSrc)) && mIsNormal)
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getStoragePath(mType, mSrc));
                }
                else
                {
                    // The method is looked up by reflection on the view's runtime class; if
                    // getMethod finds none it throws, and the catch closes the activity.
                    Method method = myVideoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);

                    Map<String, String> headers = new HashMap<>(1);
                    // The value is "Basic " followed by the encoded credentials from MediaUtils.
                    headers.put("Authorization", "Basic " + MediaUtils.getBase64AuthString());

                    switch (mType)
                    {
                        case NEWS_TEXT:
                        case OPINION:
                            method.invoke(myVideoView, Uri.parse(MediaUtils.getNewsMediaGetUrl(mSrc, mTopic)), headers);
                            break;
                        case DATA:
                            method.invoke(myVideoView, Uri.parse(MediaUtils.getDataGetUrl(mSrc, mTopic)), headers);
                            break;
                        // Attachments are not streamed; the download is requested as VIDEO, and
                        // the resulting FILE_STORED broadcast reaches handleFileStoredMessage,
                        // which sets mUri and builds the player.
                        case ATTACHMENT:
                            MediaManager.getInstance().downloadMedia(mSrc, MessageType.VIDEO, mTopic, true);
                            break;
                        default:
                            method.invoke(myVideoView, Uri.parse(MediaUtils.getChatMessageGetUrl(mSrc, mTopic)), headers);
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                finish();
            }

        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialog is null when onCreate finished before creating it.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Above M the player is built at onStart so it keeps playing while visible but not
        // focused, as in multi-window mode.
        if (Util.SDK_INT > Build.VERSION_CODES.M)
        {
            initializePlayer();
            if (myVideoView != null)
            {
                myVideoView.onResume();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Receivers are bound only while resumed, so a file stored while paused does not reach
        // this activity.
        bindFileStoredReceiver();
        bindFileStoredErrorReceiver();

        // This also retries when onStart built nothing because mUri was still null;
        // initializePlayer then does nothing again.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || mPlayer == null)
        {
            initializePlayer();
            if (myVideoView != null)
            {
                myVideoView.onResume();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        unbindFileStoredReceiver();
        unbindFileStoredErrorReceiver();

        // Mirrors onResume: at M and below the player is released on pause, above M in onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M)
        {
            if (myVideoView != null)
            {
                myVideoView.onPause();
            }

            releasePlayer();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (Util.SDK_INT > Build.VERSION_CODES.M)
        {
            if (myVideoView != null)
            {
                myVideoView.onPause();
            }

            releasePlayer();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Opens the type-based local file in an external video app; FLAG_GRANT_READ_URI_PERMISSION
        // lets that app read the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String fileName = MediaUtils.Storage.getStoragePath(mType, mSrc);

        // FileProvider.getUriForFile needs a provider whose authority is the package name plus
        // ".provider"; the type-based path is used regardless of mType.
        Uri videoUri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getApplicationContext().getPackageName() + ".provider", new File(fileName));

        intent.setDataAndType(videoUri, "video/*");

        startActivity(intent);
    }

    /**
     * Creates the player once and reuses it on later calls, such as a second FILE_STORED
     * broadcast, but builds a new media source from mUri on every call.
     */
    private void initializePlayer()
    {
        if (mUri != null)
        {
            if (mPlayer == null)
            {
                mPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();
                mPlayer.addListener(this);

                myVideoView.setPlayer(mPlayer);

                mPlayer.setPlayWhenReady(true);
            }

            MediaSource mediaSource = buildMediaSource(mUri);

            // Only C.INDEX_UNSET means there is no saved position; after a release, startWindow
            // holds the window index captured then.
            boolean haveStartPosition = startWindow != C.INDEX_UNSET;
            if (haveStartPosition)
            {
                mPlayer.seekTo(startWindow, startPosition);
            }

            // resetPosition is false after a seek so the seek is kept; resetState false keeps the
            // player's existing state.
            mPlayer.prepare(mediaSource, !haveStartPosition, false);
        }
    }

    private MediaSource buildMediaSource(Uri uri)
    {
        // DefaultDataSourceFactory serves both file and http URIs; "Exoplayer-local" is the user
        // agent sent on network requests.
        return new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(getApplicationContext(), "Exoplayer-local")).createMediaSource(uri);
    }

    private void releasePlayer()
    {
        // The position is captured before release, and nulling mPlayer makes the next
        // initializePlayer build a new player that seeks back to it.
        if (mPlayer != null)
        {
            updateStartPosition();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void updateStartPosition()
    {
        if (mPlayer != null)
        {
            startAutoPlay = mPlayer.getPlayWhenReady();
            startWindow = mPlayer.getCurrentWindowIndex();
            // Negative content positions are clamped, so -5 becomes 0 before being stored.
            startPosition = Math.max(0, mPlayer.getContentPosition());
        }
    }

    /**
     * After this, startWindow is C.INDEX_UNSET, so initializePlayer skips the seek and prepares
     * with a position reset.
     */
    private void clearStartPosition()
    {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        // A playback error only removes the dialog; the activity stays open on the empty view.
        progressDialog.dismiss();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying)
    {
        if (isPlaying)
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Persists the launch extras under the same keys onCreate reads, so a recreated activity
        // takes the restore branch with identical inputs, and plays on from the same window and
        // position.
        savedInstanceState.putString("media_src", mSrc);
        savedInstanceState.putString("topic", mTopic);
        savedInstanceState.putInt("type", mType.getValue());
        savedInstanceState.putBoolean("boolean_flag", mIsNormal);
        // When onStop has already released the player, this changes nothing and the values
        // captured by releasePlayer are saved.
        updateStartPosition();
        savedInstanceState.putInt("start_window", startWindow);
        savedInstanceState.putLong("start_position", startPosition);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("Position");
    }

    @Override
    public void handleFileStoredMessage(String src, String err)
    {
        // Only the file of this video concerns the player.
        if (!mSrc.equals(src))
        {
            return;
        }
        // Player and view work is posted to the UI thread. The lookup repeats onCreate's local
        // order without the network fallback, and if no file exists, mUri keeps its previous
        // value.
        runOnUiThread(() ->
        {
            try
            {
                if ((mType == MessageType.IMAGE || mType == MessageType.VIDEO || mType == MessageType.FILE)
                        && MediaUtils.fileExists(MediaUtils.Storage.getMediaMessageStoragePath(mSrc, mTopic, mType, false)))
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getMediaMessageStoragePath(mSrc, mTopic, mType, false));
                }
                else if (mType == MessageType.DATA && MediaUtils.fileExists(MediaUtils.Storage.getStoragePath(mSrc, mTopic)))
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getStoragePath(mSrc, mTopic));
                }
                else if (MediaUtils.fileExists(MediaUtils.Storage.getStoragePath(mType, mSrc)) && mIsNormal)
                {
                    mUri = DataHelper.getUriWithScheme(MediaUtils.Storage.getStoragePath(mType, mSrc));
                }

                // If mUri was already set, this prepares the existing player again with a fresh
                // source.
                if (mUri != null)
                {
                    initializePlayer();
                }
            }
            catch (Exception e)
            {
                finish();
            }
        });
    }

    @Override
    public void handleFileStoredErrorMessage(String src, String err)
    {
        // Unlike the stored handler, this does not compare src, so any failed store shows a
        // generic attachment error here.
        runOnUiThread(() -> ErrorMessageHelper.showErrorMessage(findViewById(android.R.id.content), StatusCode.UNKNOWN_ERROR, MessageType.ATTACHMENT));
    }

    private void bindFileStoredReceiver()
    {
        // A new receiver is made on each bind, and unbind clears the field, so pause and resume
        // cycles do not stack registrations.
        mFileStoredReceiver = new FileStoredReceiver();
        mFileStoredReceiver.registerHandler(this);

        // The action is the company prefix plus FILE_STORED_INTENT, so only broadcasts sent with
        // the same prefix match.
        IntentFilter filter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "FILE_STORED_INTENT");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mFileStoredReceiver, filter);
    }

    private void unbindFileStoredReceiver()
    {
        // The null check makes a second unbind, or an unbind before any bind, do nothing.
        if (mFileStoredReceiver != null)
        {
            mFileStoredReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mFileStoredReceiver);
            mFileStoredReceiver = null;
        }
    }

    private void bindFileStoredErrorReceiver()
    {
        mFileStoredErrorReceiver = new FileStoredErrorReceiver();
        mFileStoredErrorReceiver.registerHandler(this);

        IntentFilter filter = new IntentFilter(MyCompanyManager.getInstance().getPrefix() + "FILE_STORED_ERROR_INTENT");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(mFileStoredErrorReceiver, filter);
    }

    private void unbindFileStoredErrorReceiver()
    {
        if (mFileStoredErrorReceiver != null)
        {
            mFileStoredErrorReceiver.unregisterHandler(this);
            OrderEnabledLocalBroadcastManager.getInstance(MyApplication.getContext()).unregisterReceiver(mFileStoredErrorReceiver);
            mFileStoredErrorReceiver = null;
        }
    }
}

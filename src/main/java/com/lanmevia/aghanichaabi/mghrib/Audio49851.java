/*
 * Drives a list-based audio player screen. It shows the tracks of one playlist, binds to an audio
 * playback service and a cache service, and turns list clicks, buttons, the options menu and the
 * context menu into intents or direct calls on those services. The playlist is either built
 * locally or comes from a playlist manager service that loads, expands and saves it in the
 * background and reports back through broadcasts; PlaylistManagerReceiver handles those
 * broadcasts, swaps in the new playlist and re-syncs the service. AudioServiceReceiver mirrors
 * player state into the seek bar, the play and pause buttons, the blinking time and the title.
 * Shuffle and repeat modes persist in a named preferences file and the list position in the
 * activity's own preferences, while dialog and progress state travel in the instance bundle;
 * onStart acquires the bindings and receivers and onStop releases them.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio49851 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog and onCreateDialog. DIALOG_REFRESH_PLAYLIST comes from
     * DialogFactory, DIALOG_PREPARE_TRACK_INFO is the spinner shown while metadata loads, and
     * DIALOG_TRACK_INFO shows the loaded fields.
     */
    private static final int DIALOG_REFRESH_PLAYLIST = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PREPARE_TRACK_INFO = 3;
    /**
     * Key given to PlaylistExpander.setKey in both playlist builds, in onCreate and in
     * expandPlaylist, so both builds use the same key.
     */
    private static final String PLAYLIST_ID = "Audio49851/playlist_405357_437239_49851";
    /**
     * setShuffleMode and setRepeatMode store the enum name() under these keys, and valueOf reads
     * it back. Renaming an enum constant makes valueOf throw on a value stored under the old name.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    static boolean initialized = true;
    /**
     * Static, so all instances share it; onCreate asks it to resolve the "classic" bar style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    int scrollY;
    /**
     * -1 means no theme has been chosen yet. onCreate fills it once from
     * ActionBarHelper.themeIndex, and it then feeds the bar styling and the share fallback text.
     */
    int theme = -1;
    /**
     * The playlist shown in the list. PlaylistManagerReceiver replaces the whole object when the
     * manager reports a load or an expansion, and it can be null until then, so callers check it
     * first.
     */
    Playlist playlist;
    /**
     * Null whenever no service object is held, and reset to null in onDestroy; player actions
     * check it directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * Set to null in onStop after unbinding. While it is null, the download and cancel actions
     * fall back to start-service intents, and the delete action does nothing.
     */
    AudioCacheService cacheService;
    /**
     * Reset to false in onStop together with cacheService.
     */
    boolean cacheReady;

    // GUI elements
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Last text passed to setTrackTitle. It is saved in the bundle and compared with the no-track
     * string when the player stops.
     */
    String statusText;
    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and their
     * handling in onContextItemSelected; shareMenuEnabled gates the share provider in the action
     * bar.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Private fields
    private final Handler handler = new Handler();
    /**
     * True from the moment bindService is called for the audio service until onStop unbinds.
     * Together with serviceConnected it keeps onStart and playTrack from binding twice.
     */
    private boolean bindRequested = false;
    /**
     * The refresh action item. It is null before the menu is built and when the menu has no
     * refresh action; showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private View trackInfoView;
    private TextView titleView;
    private TextView totalTimeView;
    /**
     * List scroll state read from the bundle. onResume applies it and then clears it, so it is
     * used only once.
     */
    private Parcelable listState;
    private ImageView backgroundView;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Added to a list row position to get the playlist index, and subtracted to go from a playlist
     * index back to a row.
     */
    private int positionOffset;

    /**
     * updateSeekBar posts this one second ahead while the track is playing.
     */
    Runnable seekUpdater = new ProgressUpdater(this);

    /**
     * Metadata shown by the track info dialog. These fields are saved to and restored from the
     * bundle so the dialog can be refilled after the activity is recreated.
     */
    String infoTitle;
    String infoAlbum;
    String infoArtist;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * The item whose info is being fetched. It is set before showDialog(DIALOG_PREPARE_TRACK_INFO)
     * and saved in the bundle as GettingTrackInfo, so onCreate can tell that a lookup was under
     * way.
     */
    AudioItem trackInfoItem;

    /**
     * Whether the options menu keeps its refresh item. It is set true only when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when showProgress runs before the refresh item exists, so that onCreateOptionsMenu can
     * replay it later. It is saved across recreation as StartProgressWhenActionReady.
     */
    private boolean progressPending;
    private boolean retaining;
    boolean pendingSelection;
    /**
     * Display rotation taken in onCreate; it stays -1 when no display is returned.
     */
    private int rotation = -1;
    /**
     * Marks the track info dialog as showing. onPrepareDialog fills the dialog view only while
     * this is set, and onSaveInstanceState reads the scroll offset only while it is set.
     */
    boolean showingTrackInfo;

    /**
     * onStop cancels trackInfoLoader and onDestroy cancels trackInfoTask. onPrepareDialog stores
     * every metadata task it starts in trackInfoTask.
     */
    private CancellableTask trackInfoLoader;
    CancellableTask trackInfoTask;
    CancellableTask backgroundTask;
    /**
     * startBlinking and stopBlinking drive the scheduler's handler, runnable, running flag and
     * delayMillis directly. The running flag stops the runnable from being posted twice.
     */
    BlinkScheduler blinkScheduler = new BlinkScheduler(new BlinkRunnable(this));
    boolean showBlinkView;
    /**
     * Reloaded from PodcastPreferences on each onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    boolean serviceConnected = false;
    boolean dialogPending = false;

    /**
     * Each connection object is handed this activity. The same instances go to bindService and to
     * unbindService, because Android matches an unbind to the connection object used for the bind.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection(this);

    /**
     * Shows pause and hides play only when showPause is true and this screen's playlist is the one
     * the service holds; in every other case play is shown. So a call with showPause true still
     * shows play while the two playlists differ. The button views are looked up on first use and
     * then cached.
     */
    private void updatePlayButtons(boolean showPause) {
        final boolean updatePause = showPause && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (updatePause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (updatePause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the entry at position, which is a playlist index, not a list row. Before the play
     * intent is sent, the service is given this playlist and reloaded, so the TRACK_INDEX extra
     * refers to this playlist. The playlist's current index moves even when the item is null or
     * there is no service, in which case nothing starts.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read through the adapter, so the adapter and the playlist must agree on
        // indexing.
        final AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reload();
            audioService.setAutoStart(false);

            final Intent intent = new Intent(
                    audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.sampledev.aghanichaabi.mghrib.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes updateSeekBar set the title from the service,
            // because it only sets the title while titleView is null.
            titleView = null;
            if (serviceConnected) {
                updateSeekBar();
            } else {
                // Not connected yet: the activity binds with the same intent and marks the request
                // so onStart will not bind again. The seek bar is left as it is here.
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Applies the mode to the service and to the local playlist when each exists, updates the
     * indicator, stores the mode name and shows message if it is non-empty. The options menu
     * passes null so the change is silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);

        // This is the named file, not getPreferences, so getRepeatMode and getPlaylistMode read
        // the same value back. commit writes synchronously before it returns.
        final SharedPreferences settings =
                getSharedPreferences("com.sampledev.aghanichaabi.mghrib.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the mode on the local playlist and on the service's playlist. Switching to SHUFFLE
     * always reshuffles the local playlist. The service's playlist is reshuffled only when
     * hasSameTracks(playlist) is false or there is no local playlist, so when the two share tracks
     * only the local one is shuffled.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        Playlist remotePlaylist = null;

        if (playlist != null) {
            playlist.setMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            remotePlaylist = audioService.getPlaylist();
        }
        if (remotePlaylist != null) {
            remotePlaylist.setMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null ? !remotePlaylist.hasSameTracks(playlist) : true) {
                    remotePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        final SharedPreferences settings =
                getSharedPreferences("com.sampledev.aghanichaabi.mghrib.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Reuses one Toast, so rapid taps replace the text instead of queueing separate toasts. Null
     * or empty messages are ignored.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist matches
     * this one. The controls use it to choose between driving the service and just moving the
     * local cursor.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Builds share text for an item: the title, then the non-empty values among artist, album and
     * year in brackets, separated by commas. An item with no title gives its URI alone. For
     * example, title Song with artist A, no album and year 1990 gives "Song (A, 1990)"; with only
     * album X it gives "Song (X)". The result is always passed through the listening_to format
     * string, even for a null item, which passes an empty argument.
     */
    private String describeTrack(AudioItem item) {
        String musicString = "";
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                boolean haveArtist;
                boolean haveAlbum;
                boolean haveYear;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                } else {
                    haveArtist = false;
                }
                if (album != null && album.length() > 0) {
                    haveAlbum = true;
                } else {
                    haveAlbum = false;
                }
                if (year != null && year.length() > 0) {
                    haveYear = true;
                } else {
                    haveYear = false;
                }

                musicString = trackTitle;

                if (haveArtist || haveAlbum || haveYear) {
                    musicString += " (";
                    if (haveArtist) {
                        musicString += artist;
                        if (haveAlbum) {
                            musicString += ", " + album;
                        }
                        if (haveYear) {
                            musicString += ", " + year;
                        }
                    } else if (haveAlbum) {
                        musicString += album;
                        if (haveYear) {
                            musicString += ", " + year;
                        }
                    } else if (haveYear) {
                        musicString += year;
                    }
                    musicString += ")";
                }
                // Items with a stream title also get a space and their URI appended after the
                // bracketed details.
                if (item.hasStreamTitle()) {
                    if (musicString.length() > 0) {
                        musicString += " ";
                    }
                    musicString += item.getUri();
                }
            } else {
                String uri = item.getUri();

                if (uri != null && uri.length() > 0) {
                    musicString = item.getUri();
                }
            }
        }
        // The caller receives the formatted sentence, not the bare description.
        return getString(R.string.listening_to, musicString);
    }

    /**
     * Names the ringtone type for error toasts. Any type other than ringtone, notification or
     * alarm throws IllegalArgumentException; setRingtone is only called with those three.
     */
    private String ringtoneTypeName(int ringtoneType) {
        final String ringtoneTypeName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the index is
     * present, the item is not a remote stream, and, for TYPE_RINGTONE only, that the device has a
     * phone radio. The first check that fails shows its own long toast. When all checks pass, the
     * item, the playlist folder and the type go to SetRingtoneService, whose broadcasts
     * SetRingtoneReceiver listens for.
     */
    private void setRingtone(int position, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;

            if (playlist != null) {
                // hasItem is checked first, so an out-of-range index shows the could-not-get-item
                // toast instead of reaching getItem.
                if (playlist.hasItem(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (!item.getStreamType().isRemote()) {
                        boolean phoneOk = true;

                        // Notification and alarm sounds skip the phone check. A ringtone needs a
                        // phone type other than PHONE_TYPE_NONE, and a missing TelephonyManager
                        // counts as no phone.
                        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            phoneOk = false;
                            TelephonyManager myTelephony =
                                    (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                            if (myTelephony != null) {
                                int phoneType = myTelephony.getPhoneType();

                                if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
                                    phoneOk = true;
                                }
                            }
                        }
                        if (phoneOk) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the text even when the view cannot be found, so the title is still saved in the
     * bundle and can be compared later.
     */
    final void setTrackTitle(String statusText) {
        this.statusText = statusText;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(statusText);
        }
    }

    /**
     * Finds the elapsed-time view on first use and caches it; stopBlinking only acts when this
     * cached view exists.
     */
    void setCurrentTime(String elapsedTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(elapsedTime);
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Reads the stored mode from the named preferences file and uses OFF when the key is absent.
     * Each call rereads the preferences, so the result tracks the last setRepeatMode even after
     * the playlist object has been replaced.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences settings =
                getSharedPreferences("com.sampledev.aghanichaabi.mghrib.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            repeatMode = RepeatMode.valueOf(
                    settings.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Reads the stored shuffle mode the same way, using SEQUENTIAL when nothing is stored.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        final SharedPreferences settings =
                getSharedPreferences("com.sampledev.aghanichaabi.mghrib.AudioActivity", Context.MODE_PRIVATE);

        if (settings != null) {
            playlistMode = PlaylistMode.valueOf(settings.getString(
                    PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset, with 0 when the list is empty, and
     * refreshList restores both. getPreferences is this activity's own file, separate from the
     * mode preferences.
     */
    private void saveListPosition() {
        final int currentPosition = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", currentPosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist and passes maxAgeMillis through.
     * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one leads to
     * expandPlaylist. Callers pass one day, 1000 × 60 × 60 × 24 = 86,400,000 ms, or 0 while a
     * track info dialog is being restored.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        final Intent loadIntent = new Intent(
                "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.LOAD", null,
                this, Audio49851_PlaylistManager.class);

        loadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME",
                "Audio49851_playlist.json");
        loadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Builds a new playlist with the stored modes, publishes it as the manager's current playlist,
     * and asks the manager to expand it from the track resource arrays and save the result. The
     * spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status calls hideProgress. If
     * the build returns null, a toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent(
                "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio49851_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist newPlaylist = expander.setKey(PLAYLIST_ID)
                .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
                .setMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setTag(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // Set before startService so the shared value is in place when the manager runs; the
            // receiver later reads it back with getCurrentPlaylist.
            Audio49851_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio49851_track_files);
            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio49851_track_titles);
            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio49851_track_descriptions);
            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio49851_track_types);
            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME",
                    "Audio49851_playlist.json");
            intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Replaces the refresh item with a spinner. If the menu has not been built yet, it records
     * progressPending instead, and onCreateOptionsMenu applies it.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears progressPending even when there is no refresh item, so a later menu build will not
     * show a stale spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Publishes this screen's playlist as the manager's current one and asks the manager to save
     * it to the same JSON file that requestPlaylistLoad reads.
     */
    final void savePlaylistToDisk() {
        final Intent intent = new Intent(
                "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.SAVE", null,
                this, Audio49851_PlaylistManager.class);

        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME",
                "Audio49851_playlist.json");
        Audio49851_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, because super may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Hands this screen's playlist to the service and reloads it before playing,
                    // so pressing play switches the service to this list. The track is the
                    // playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.reload();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra("com.sampledev.aghanichaabi.mghrib.extra.TRACK_INDEX", playlist != null ?
                            playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.sampledev.aghanichaabi.mghrib.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves to the other track
                // itself. Otherwise only the local cursor moves and the list redraws to mark the
                // new current row; no playback starts.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(NextTrigger.MANUAL);
                        final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles from the stored mode rather than from the playlist, so it also works
                // before any playlist has loaded.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles through OFF, ONE_TRACK and ALL_TRACKS and back to OFF, with a toast
                // naming each new mode.
                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // The item id carries the list row and the group id selects the action; the row plus
        // positionOffset gives the playlist index. An id of -1 goes to the superclass, and so does
        // an unknown group. Every handled group returns true, even when its checks skip the
        // action. In this class, onCreateContextMenu adds groups 1, 2, 3, 4 and 6.
        int index = menuItem.getItemId();
        boolean value;

        if (index != -1) {
            index += positionOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // Shares the describeTrack text through ACTION_SEND, with the activity's
                        // bar title as the fallback when that text is empty. Errors only show a
                        // toast and leave intent null, so no chooser starts.
                        Intent intent = null;
                        String text;

                        if (playlist != null) {
                            AudioItem item = playlist.getItem(index);

                            if (item != null) {
                                text = describeTrack(item);
                                if (text.length() == 0) {
                                    text = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, theme));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // Remembers the item and opens the spinner dialog; onPrepareDialog then starts
                    // the metadata task for trackInfoItem.
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        if (item != null) {
                            trackInfoItem = item;
                            showDialog(DIALOG_PREPARE_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(index);

                        // Downloads only items that are downloadable and not remote. With the
                        // cache service bound, download is called directly, and its third argument
                        // matches the AUTOPLAY extra the fallback intent would send: true for this
                        // group and false for group 12.
                        if (item != null && item.isDownloadable() && !item.getStreamType().isRemote()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, true);
                            } else {
                                final Intent downloadIntent = new Intent(
                                        "com.lanmevia.aghanichaabi.mghrib.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI",
                                        item.getUri());
                                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(index);

                        // Same as group 11, but the download does not play when it finishes.
                        if (item != null && item.isDownloadable() && !item.getStreamType().isRemote()) {
                            if (cacheService != null) {
                                cacheService.download(item.getUri(), false, false);
                            } else {
                                final Intent downloadIntent = new Intent(
                                        "com.lanmevia.aghanichaabi.mghrib.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI",
                                        item.getUri());
                                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Deleting needs the bound cache service; without it the action is dropped.
                    if (playlist != null && cacheService != null) {
                        final AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            cacheService.deleteItem(item.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pauses only when the service is playing this playlist and the chosen row is
                    // its current track. reload and setAutoStart(false) run first, as in
                    // playTrack.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrent(index)) {
                            audioService.reload();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    // Stops under the same conditions as the pause action.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrent(index)) {
                            audioService.reload();
                            audioService.setAutoStart(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;

                        // Restarts from zero. For the current track it seeks the player to 0 and
                        // also clears the cached progress. For any other track it only clears the
                        // cached progress, which needs the cache service. The list redraws only
                        // when one of these actions ran.
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrent(index)) {
                            audioService.reload();
                            audioService.setAutoStart(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            handled = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                            handled = true;
                        }
                        if (handled) {
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);

                        // Cancels a running download when the cache service is bound. When it is
                        // not bound, a DELETE intent for the URI goes to the cache service
                        // instead.
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.cancelDownload(item.getUri());
                            } else {
                                final Intent deleteIntent = new Intent(
                                        "com.lanmevia.aghanichaabi.mghrib.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI",
                                        item.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            value = true;
        } else {
            value = super.onContextItemSelected(menuItem);
        }
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the layout and control stub come first, then listeners and theme,
        // then bundle state, and last the choice between asking the manager for the playlist and
        // building it locally.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controls.findViewById(R.id.track_title);
                if (title != null) {
                    // A fixed colour string passed through the short-form expansion below. At
                    // seven characters it takes the default branch and is used as it is. A parse
                    // failure is caught and the layout's own colour stays.
                    String color = "#bebebe";

                    try {
                        if (color.charAt(0) == '#') {
                            String hexColor = "#";

                            // Expand short "#rgb" / "#argb" forms to their full length
                            switch (color.length()) {
                                // Doubles each digit after the hash, so #abc becomes #aabbcc and
                                // #fabc becomes #ffaabbcc. Other lengths pass through unchanged,
                                // and Color.parseColor validates them.
                                case 4:
                                case 5:
                                    for (int i = 1; i < color.length(); ++i) {
                                        hexColor += color.charAt(i);
                                        hexColor += color.charAt(i);
                                    }
                                    break;
                                default:
                                    hexColor = color;
                                    break;
                            }
                            color = hexColor;
                        }
                        title.setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button;

        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        // theme keeps -1 only until it is first resolved here.
        if (theme == -1) {
            theme = ActionBarHelper.themeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyBar(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.setBarTheme(actionBar, theme);
        }
        final ListView listview = getListView();
        // Without this registration, a long press on a row would not reach onCreateContextMenu.
        registerForContextMenu(listview);

        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.load(backgroundView, getResources(), R.drawable.audio49851_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean dialogOpening = false;
        // A saved GettingTrackInfo item or an open info dialog marks a dialog in progress, which
        // later forces a load with a max age of 0. StatusText goes through setTrackTitle so the
        // title view shows it immediately.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            if ((trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo")) != null) {
                dialogOpening = true;
            } else if (showingTrackInfo) {
                dialogOpening = true;
            }
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            if ((statusText = savedInstanceState.getString("StatusText")) != null) {
                setTrackTitle(statusText);
            }
            // These three flags are restored here so the busy-manager branch below can keep them
            // instead of recomputing them.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Cleared before any refreshList call in this method, so a new build never starts track 0
        // on its own.
        pendingSelection = false;
        // If the manager is idle, an expandable playlist is requested through it (max age 0 while
        // a dialog is restored, one day otherwise), and a non-expandable one is built here and
        // shown at once. If the manager is busy, the flags are computed only on a first start,
        // because a bundle has already restored them, and the spinner appears only while
        // expanding.
        if (!Audio49851_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(
                        showingTrackInfo || dialogOpening ? 0 : (1000L * 60L * 60L * 24L));
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setKey(PLAYLIST_ID)
                        .setContext(this)
                        .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
                        .setMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setTag(getClass().getName())
                        .build();
                refreshList(listview);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                needRefreshAction = playlistExpandable;
            }
            if (Audio49851_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        // While this screen is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);
        AnalyticsTracker.track(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getDefaultDisplay is read once; rotation keeps -1 if it returns null.
        Display display = wm.getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Each entry uses the list row as its item id and one of the group ids 6, 1, 2, 3 or 4
        // that onContextItemSelected reads. Entries appear only when the playlist has that row,
        // and the track info entry only when the item is non-null.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPosition = itemInfo.position + positionOffset;

        if (playlist != null) {
            if (playlist.hasItem(itemPosition)) {
                AudioItem item = playlist.getItem(itemPosition);

                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, itemInfo.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    menu.add(1, itemInfo.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, itemInfo.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, itemInfo.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, itemInfo.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog creates each dialog once and reuses it; content that changes per show is set
        // in onPrepareDialog. The info view is kept in trackInfoView so onPrepareDialog and
        // onSaveInstanceState can reach it.
        final Dialog dialog;

        switch (id) {
            case DIALOG_REFRESH_PLAYLIST:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            case DIALOG_PREPARE_TRACK_INFO:
                final ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the spinner goes to TaskCancelListener, which is given this activity.
                progressDialog.setOnCancelListener(new TaskCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider gets an intent built from the track at this moment. It
                // changes only when the menu is built again.
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept only when the refresh action is wanted, and a spinner requested
        // earlier is applied now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        // Cancels the metadata task, drops the item and the service reference, and clears the
        // background image's drawables and its view reference.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Converts the row to a playlist index; a negative index is ignored.
        final int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items set processed; anything else goes to ActionBarHelper.handleOptions and
        // then to the superclass. The repeat items need a playlist. The shuffle items leave
        // processed false, so they are also offered to those later handlers.
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                processed = true;
                break;
            case R.id.refresh:
                // The position is saved first so that refreshList, which runs after
                // PLAYLIST_EXPANDED, returns to the same row and pixel offset.
                saveListPosition();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // The list goes to the playing song's row; rows count without positionOffset.
                    if (isPlayingPlaylist() && audioService.getState() != PlayerState.Stopped) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        processed = true;
                        break;
                    }
                }
                // Reached when there is no playlist, the service is playing another list, or the
                // player is stopped.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
        }
        return processed || ActionBarHelper.handleOptions(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The list position is saved every time the screen leaves the foreground. retaining is
        // reset here and set in onRetainNonConfigurationInstance.
        ActivityHooks.releaseLocks();
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs on every showDialog call, including the automatic re-show of managed dialogs after
        // the activity is recreated. TRACK_INFO fills the view from the info fields, and
        // PREPARE_TRACK_INFO starts the metadata task.
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                int visibility;
                View heading;
                View line;

                // A missing title shows a placeholder. The five optional fields (artist, album,
                // year, shoutcast and description) each hide their heading, divider and text when
                // null or empty, so an item with only a title shows a single row.
                text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        text.setText(infoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) {
                        text.setText(infoArtist);
                        text.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) text.setVisibility(visibility);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) {
                        text.setText(infoAlbum);
                        text.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) text.setVisibility(visibility);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) {
                        text.setText(infoYear);
                        text.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) text.setVisibility(visibility);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) {
                        text.setText(infoShoutcast);
                        text.setVisibility(visibility);
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) text.setVisibility(visibility);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    visibility = View.VISIBLE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) {
                        text.setText(infoDescription);
                        text.setVisibility(visibility);
                        // Posted so the scroll runs after the current layout pass; ScrollRunnable
                        // receives this activity and the scroll view.
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    visibility = View.GONE;
                    if (heading != null) heading.setVisibility(visibility);
                    if (line != null) line.setVisibility(visibility);
                    if (text != null) text.setVisibility(visibility);
                }
            }
        } else if (id == DIALOG_PREPARE_TRACK_INFO) {
            // Picks a loader by stream type. Remote streams use TrackInfoAsyncTask, local items
            // read an asset descriptor through MetadataLoader, and all other items use
            // UrlTrackInfoTask. Each task is stored in trackInfoTask so onDestroy can cancel it.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getStreamType().isRemote()) {
                    final ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, item);
                    final TrackInfoAsyncTask task = new TrackInfoAsyncTask(callback);

                    trackInfoItem = item;
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);

                    if (item.isLocal()) {
                        MetadataLoader loader = new MetadataLoader(callback);
                        trackInfoTask = loader;

                        try {
                            String songName = item.getUri();
                            // The playlist may still be loading after a rotation: no folder then.
                            final String assetFolder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder songs and URI a.mp3 open songs/a.mp3; a null or
                            // empty folder opens the URI as given.
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                songName = assetFolder + "/" + songName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(songName);
                            loader.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        UrlTrackInfoTask task = new UrlTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, an error toast is posted through the handler.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries that match the stored modes are checked.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

        if (shuffleItem != null) {
            final SubMenu shuffleMenu = shuffleItem.getSubMenu();

            if (shuffleMenu != null) {
                MenuItem item;

                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();

            if (repeatMenu != null) {
                MenuItem item;

                switch (getRepeatMode()) {
                    case OFF:
                        item = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        item = repeatMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = repeatMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = repeatMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only an expandable playlist is re-synced when returning from the background. EXPANDED
        // status starts another expansion, SAVED starts a load with a one-day max age, and other
        // statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus playlistStatus =
                    Audio49851_PlaylistManager.readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000L * 60L * 60L * 24L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied after super.onResume and then dropped, so a later resume will not jump back to
        // the old position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is keeping the instance; onPause clears the flag.
        retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list scroll state plus the dialog, progress and playlist flags that onCreate
        // reads back. The dialog's scroll offset is read from the live view only while the dialog
        // is showing.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the audio service unless it is already connected or a bind is pending, always
        // binds the cache service, registers each receiver once, and refreshes the seek bar.
        // onStop reverses each step, so the two methods must stay paired.
        super.onStart();
        ActivityHooks.onStart(this);

        final ActionBar actionBar = getSupportActionBar();

        ActionBarHelper.styleBar(actionBar, theme);
        streamType = PodcastPreferences.load(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.sampledev.aghanichaabi.mghrib.audio.action.START", null,
                    this, AudioService.class);

            // PLAYER_TYPE 0 matches the value the play button sends.
            intent.putExtra("com.sampledev.aghanichaabi.mghrib.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Bound on every start, which matches the unconditional unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.sampledev.aghanichaabi.mghrib.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.sampledev.aghanichaabi.mghrib.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.sampledev.aghanichaabi.mghrib.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.sampledev.aghanichaabi.mghrib.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.sampledev.aghanichaabi.mghrib.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Listens for the player's state, text, position, track and error broadcasts. The
            // receiver is created only when none is held, so it is never registered twice.
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter(
                    "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction(
                    "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Receives the manager's load, save, expand and error results, which are how the
            // playlist reaches this screen.
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding. The
        // rest of the method releases what onStart acquired.
        if (playlistExpandable &&
                !Audio49851_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToDisk();
        }
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        // Unbinding when connected or a bind is pending; bindRequested is cleared too so the next
        // onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        // Unbound unconditionally because onStart always binds it; cacheService is then set to
        // null so the context actions fall back to intents.
        unbindService(cacheConnection);
        cacheReady = false;
        cacheService = null;
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // titleView and seekBar are dropped so the next lookup finds them again, and the spinner
        // is hidden with its pending flag cleared.
        titleView = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private Intent buildShareIntent() {
        // With a service track loaded, uses the service's title (unless it equals the no-track
        // string), plus the URI for items that have a stream title. Otherwise it describes the
        // playlist's current item. If nothing is found, it falls back to listening_to with the bar
        // title. For example, a service title Song gives the listening_to sentence with Song as
        // its argument.
        String text = "";

        final AudioService service = audioService;
        if (service != null && service.hasTrack()) {
            final String trackTitle = service.getTitle();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem item = service.getCurrentItem();
            if (item != null && item.hasStreamTitle()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                text = describeTrack(playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, theme));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private void refreshList(ListView listView) {
        // Creates the adapter once; after that it only swaps the adapter's playlist. It then
        // restores the row and pixel offset saved by saveListPosition, which are 0 and 0 if
        // nothing was ever saved.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new TrackListAdapter(this, playlist));
            } else {
                final TrackListAdapter adapter = (TrackListAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore list position
            final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);

            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending selection starts track 0 when the service is preparing, or when it has a
            // queue from another playlist. Since && binds tighter than ||, the test reads
            // isPreparing() || (hasQueue() && !matches). The flag is cleared either way.
            if (pendingSelection && playlist != null && audioService != null) {
                final boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isPreparing() ||
                        audioService.hasQueue() && !matches) {
                    playTrack(0);
                }
                pendingSelection = false;
            }
        }
    }

    final void updateSeekBar() {
        // Looks up the seek bar again on every call. When this playlist is playing and a track is
        // loaded, it sets max to the duration, shows the position and total as text (0:00 for -1),
        // and while playing schedules seekUpdater one second ahead. With no track loaded, the bar
        // is set to 0. A different playlist, or none, disables the bar. In both enabled cases the
        // seek listener and the play buttons are refreshed.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                int position;
                int duration;

                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is set from the service only while the title view is not cached,
                    // which is the case right after playTrack or onStop.
                    if (titleView == null) {
                        setTrackTitle(audioService.getTitle());
                    }
                    position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * False while the service's current item is a live stream.
     */
    final boolean isSeekable() {
        // Requires audioService to be non-null; a missing current item counts as seekable.
        final AudioItem item = audioService.getCurrentItem();
        return item == null || !item.getStreamType().isRemote();
    }

    boolean isCached(String uri) {
        // True when the cache service is bound and a file exists at the path it reports for the
        // URI. A null or empty URI is never cached.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hands the new playlist to the service, keeping the service's current track when both lists match.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();

            // With no service playlist, the new one is simply handed over. If the service's
            // playlist is the activity's current one, only the player state carries over. If it
            // does not match the new one, the method returns and nothing is handed over.
            if (servicePlaylist != null) {
                Playlist.prepare();
                if (!servicePlaylist.isSameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Keeps the service's index when it still points at the playing item.
                    // Otherwise it looks the playing item up in the new playlist, first by item
                    // and then by URI. Example: service index 3 holding the playing track sets
                    // index 3 on the new list; index -1 with the track found at 5 by URI sets 5.
                    // An index the new list lacks leaves its current index unchanged.
                    int newTrackIndex = servicePlaylist.getCurrentIndex();
                    if (newTrackIndex == -1 ||
                            !AudioItem.isSameTrack(servicePlaylist.getItem(newTrackIndex),
                                    audioService.getCurrentItem())) {
                        final AudioItem playedItem = audioService.getCurrentItem();
                        if (playedItem != null) {
                            newTrackIndex = newPlaylist.indexOf(playedItem);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(playedItem.getUri());
                            }
                        } else {
                            newTrackIndex = -1;
                        }
                    }
                    if (newPlaylist.hasItem(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }
                // The player state is carried onto the new playlist before the service takes it.
                newPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.reload();
        }
    }

    private void stopBlinking() {
        // Removes the pending blink and makes the time visible again. It needs the cached time
        // view; without it nothing changes.
        if (blinkScheduler != null && currentTimeView != null) {
            blinkScheduler.handler.removeCallbacks(blinkScheduler.runnable);
            blinkScheduler.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (blinkScheduler != null) {
            // Posts the first blink after delayMillis, and only when the scheduler is not already
            // running.
            if (!blinkScheduler.running) {
                blinkScheduler.handler.postDelayed(blinkScheduler.runnable, blinkScheduler.delayMillis);
                blinkScheduler.running = true;
            }
        }
    }

    private void resetSeekBar() {
        // Sets the bar and the elapsed-time text to zero, finding the bar first if it is not
        // cached.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio49851 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Audio49851 activity;

        public AudioServiceReceiver(Audio49851 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Every broadcast is ignored unless this playlist is the one the service is playing.
            // STATE_CHANGED maps each player state to the buttons, seek bar and blinking, then
            // redraws the list. POSITION_CHANGED moves the bar and the time, and
            // NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
            if (activity.isPlayingPlaylist()) {
                if ("com.sampledev.aghanichaabi.mghrib.broadcast.STATE_CHANGED".equals(action)) {
                    final String state = intent.getStringExtra("com.sampledev.aghanichaabi.mghrib.extra.STATE");
                    final int playerType = intent.getIntExtra(
                            "com.sampledev.aghanichaabi.mghrib.extra.PLAYER_TYPE", 0);
                    final PlayerState playerState = PlayerState.valueOf(state);

                    switch (playerState) {
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayButtons(true);
                            activity.stopBlinking();
                            break;
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getTitle());
                            }
                            activity.updatePlayButtons(true);
                            activity.stopBlinking();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayButtons(false);
                            activity.stopBlinking();
                            // On stop, the title is cleared to empty unless it is null or already
                            // the no-track text, which are left unchanged.
                            if (activity.statusText == null ||
                                    activity.statusText.equals(
                                            activity.getString(R.string.no_track))) {
                                ;
                            } else {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Paused:
                            activity.updatePlayButtons(false);
                            // While paused the elapsed time blinks, until a Playing, Preparing or
                            // Stopped broadcast calls stopBlinking.
                            activity.startBlinking();
                            break;
                    }
                    final BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.sampledev.aghanichaabi.mghrib.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        final int seekPosition = intent
                                .getIntExtra("com.sampledev.aghanichaabi.mghrib.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.sampledev.aghanichaabi.mghrib.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String statusText = intent.getStringExtra(
                            "com.sampledev.aghanichaabi.mghrib.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes the no-track string. Non-empty text that arrives while
                    // the player is stopped is blanked, unless the current title is null or the
                    // no-track string. For example, stopped with title Song, new text Radio shows
                    // an empty title.
                    if (statusText == null || statusText.length() == 0) {
                        statusText = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                                ;
                            } else {
                                statusText = "";
                            }
                        }
                    }
                    activity.setTrackTitle(statusText);
                } else if ("com.sampledev.aghanichaabi.mghrib.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.sampledev.aghanichaabi.mghrib.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra(
                            "com.sampledev.aghanichaabi.mghrib.extra.ERROR_MESSAGE");

                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio49851 activity;

        public SetRingtoneReceiver(Audio49851 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio49851 activity;

        public PlaylistManagerReceiver(Audio49851 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A loaded or expanded playlist replaces the activity's playlist, PLAYLIST_NOT_LOADED
            // starts an expansion, and ERROR hides the spinner for an ERROR_EXPANDING status.
            if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before activity.playlist is replaced, so it compares the service with
                // the old playlist. It is also true when the service has no playlist.
                final boolean playlistMatches =
                        activity.audioService != null &&
                                (activity.audioService.getPlaylist() == null ||
                                        activity.audioService.getPlaylist().matches(activity.playlist));
                // The modes are read first and forced onto the new playlist, so it takes the
                // stored shuffle and repeat choice whatever it came with.
                final RepeatMode oldRepeatMode = activity.getRepeatMode();
                final PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

                final Playlist currentPlaylist =
                        Audio49851_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setMode(oldPlaylistMode);

                    // Sync the service, redraw the list, update the indicators and save to disk.
                    // The service then gets the playlist again if it matched the old one.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();

                    activity.savePlaylistToDisk();
                    if (playlistMatches) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reload();
                    }
                    activity.updateSeekBar();
                    // Blinking restarts when the service holds this playlist in the paused state.
                    if (activity.audioService != null && activity.isPlayingPlaylist() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        activity.startBlinking();
                    }
                }
            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Falls back to building the playlist from resources through expandPlaylist.
                activity.expandPlaylist();
            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                final boolean playlistMatches =
                        activity.audioService != null &&
                                (activity.audioService.getPlaylist() == null ||
                                        activity.audioService.getPlaylist().matches(activity.playlist));
                final RepeatMode oldRepeatMode = activity.getRepeatMode();
                final PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

                final Playlist currentPlaylist =
                        Audio49851_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    activity.playlist = currentPlaylist;
                    activity.playlist.setRepeatMode(oldRepeatMode);
                    activity.playlist.setMode(oldPlaylistMode);

                    // Same sequence as a load, except the playlist is not saved here, since the
                    // expand request already asked the manager to save after expanding.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();

                    if (playlistMatches) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.reload();
                    }
                }
                // The spinner is hidden even when the manager has no current playlist to hand
                // over.
                activity.hideProgress();
            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String statusString = intent.getStringExtra(
                        "com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws IllegalArgumentException for a status name it does not know.
                    // Only ERROR_EXPANDING causes any action here.
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideProgress();
                            break;
                    }
                }
            }
        }
    }
}

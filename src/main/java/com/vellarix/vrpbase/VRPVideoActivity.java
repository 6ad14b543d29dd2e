/*
 * Plays a local video through LibVLC on a SurfaceView and keeps per-file state in Realm: a resume
 * position and a list of coloured time marks. onCreate reads the path from the intent, builds the
 * player and wires the views. onStart finds or creates the VRPFile record and loads the media;
 * onStop closes out marks, stops the player and saves the position. Player events drive the rest:
 * a Vout event builds the chapter list and seek listeners, TimeChanged and PositionChanged keep
 * oVideoTime and the controls in step, and onNewLayout feeds the sizes that changeSurfaceLayout
 * fits to the screen.
 */
package com.vellarix.vrpbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellarix.vrpbase.adapters.ChapterAdapter;
import com.vellarix.vrpbase.adapters.MarkerAdapter;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFavChapter;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.entities.VRPMark;
import com.vellarix.vrpbase.utils.PanAndZoomListener;
import com.vellarix.vrpbase.utils.SimpleDividerItemDecoration;
import com.vellarix.vrpbase.utils.VRPOptions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashSet;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Abstract player screen whose one abstract member, onChapterLongClick, a subclass must implement.
 * It also takes surface callbacks from the VLC vout and item clicks from the chapter and marker
 * lists.
 */
public abstract class VRPVideoActivity extends AppCompatActivity
        implements IVLCVout.Callback, ChapterAdapter.OnClickListener, MarkerAdapter.OnClickListener {

    public static final String TAG = "VRP/VRPVideoActivity";

    /**
     * Surface Views
     */
    public SurfaceView oSurfaceView = null;
    /**
     * Parent of the video surface. changeSurfaceLayout centres the surface inside it with margins,
     * and from Honeycomb on its layout changes trigger a new surface layout.
     */
    private FrameLayout oSurfaceFrame = null;
    private View.OnLayoutChangeListener oOnLayoutChangeListener = null;
    /**
     * Overlay tinted with oActualMarkRes, the colour of the mark active at the current time. It is
     * visible only while the oSWMark switch is on.
     */
    private FrameLayout oFLMark = null;
    /**
     * Tap target for markListener; both the switch listener and handleVout attach the listener to
     * it.
     */
    private FrameLayout oFLMarkButton = null;
    private LinearLayout oControlsView;
    private Toolbar oVToolbar;
    private FrameLayout oFLSpeed = null;
    private SwitchCompat oSWMark = null;
    private MarkerAdapter oMarkerAdapter;
    private RecyclerView oChaptersView = null;
    private RecyclerView oMarkersView = null;
    private LinearLayout oLLChapters = null;
    private LinearLayout oLLMarkers = null;

    /**
     * VRP
     */
    protected VRPFile oVrpFile = null;
    /**
     * Default Realm instance, opened in onCreate and closed in onDestroy. Every file and mark
     * write below runs inside a beginTransaction/commitTransaction pair on it.
     */
    protected Realm oRealm = null;

    /**
     * VLC
     */
    private LibVLC oLibVLC = null;
    /**
     * Built on oLibVLC in onCreate and released before it in onDestroy.
     */
    private MediaPlayer oMediaPlayer = null;

    /**
     * Player
     */
    private int oVideoHeight = 0;
    /**
     * Video sizes come from onNewLayout. They stay zero until the first layout report, and
     * changeSurfaceLayout returns early while the width or height is zero.
     */
    private int oVideoWidth = 0;
    private int oVideoVisibleHeight = 0;
    private int oVideoVisibleWidth = 0;
    /**
     * Sample aspect ratio as numerator and denominator. Equal values, including both zero, are
     * treated as square pixels.
     */
    private int oSarNum = 0;
    private int oSarDen = 0;

    /**
     * Position in ms to start from, where -1 means none and the saved VRPFile tStart is used
     * instead. loadFile sets it from the TIME_INIT extra, onPause sets it to the paused time, and
     * onEndReached resets it to 0.
     */
    private long oStartTime = -1;
    /**
     * Last known playback position in ms. TimeChanged events, every seek control and the mark
     * buttons update it, and onStop saves it as the file's tStart. Mark lookups compare against
     * this value rather than asking the player.
     */
    private long oVideoTime = 0;

    /**
     * Variáveis gerais
     */
    private String oSrc = null;
    /**
     * Id given to the last mark created, taken from getNextMarkId.
     */
    private int oActualMarkId;
    /**
     * Colour of the active mark as an ARGB int. The transparent colour means no mark is active,
     * and that value switches markListener between opening a new mark and closing or deleting the
     * current one.
     */
    private int oActualMarkRes;
    /**
     * Ten colour strings for the new-mark dialog. Entry i belongs to the radio button whose id
     * name is "rbColor" + i, and entry 0 is the default.
     */
    private String[] oColors;

    /**
     * Chapters
     */
    protected static final long CHAPTER_DELAY = 0L;


    /**
     * Private member
     */
    private boolean oIsGoodProcessor = true;
    private boolean oIsControllerVisible = true;
    private boolean oIsNavMenu = false;
    private boolean oIsPlayerStarted = false;
    /**
     * Heights and animation time are cached on the first setControllerVisibility call; 0 means the
     * value has not been read yet.
     */
    private int oControlsHeight;
    private int oToolbarHeight;
    private int oShortAnimTime;

    // size of the video
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FILL = 1;
    private static final int SURFACE_16_9 = 2;
    private static final int SURFACE_4_3 = 3;
    /**
     * Index into the four SURFACE_ modes, cycled by the aspect buttons. Because it is static, all
     * instances share the chosen mode and it survives recreation of the activity while the process
     * lives.
     */
    private static int oCurrentSize = 0;

    private static final int HW_ERROR = 1000;

    //Controlers Components
    private LinearLayout oLLAspect = null;
    private ImageButton oIBPlay = null;
    private ImageButton oIBNext = null;
    private ImageButton oIBPrev = null;
    private ImageButton oIBRew = null;
    private ImageButton oIBFfwd = null;
    private ImageButton oIBAspect = null;
    private ImageButton oIBMarkNext = null;
    private ImageButton oIBMarkPrev = null;
    /**
     * Used on a 0 to 100 scale: updateTime writes the position times 100, and the seek listeners
     * divide the progress by 100.
     */
    private SeekBar oProgressBar = null;
    /**
     * Speed bar on which progress 100 means 1x; handleVout holds the rate formula.
     */
    private SeekBar oSpeedBar = null;
    private Bundle oExtras = null;

    //TextViews
    private TextView oTVAspect = null;
    private TextView oActualTime = null;
    private TextView oTotalTime = null;
    private TextView oTVSpeed = null;
    private ChapterAdapter oChapterAdapter = null;

    //Layouts
    private DrawerLayout oChapterLayout = null;

    //Menu action bar buttons
    private Menu oMenu = null;

    private boolean oHardwareAccelerationError = false;
    /**
     * True between a Vout event with at least one output and the next Paused event. While it is
     * set, TimeChanged pauses the player and PositionChanged skips UI updates, so the video opens
     * paused at its start point.
     */
    private boolean isFirstPlay = false;
    /**
     * Step in ms for ffwd and rew.
     */
    private static final long MS_JUMP = 3000;

    /**
     * Bound to the thread that constructs the activity. Used to merge relayout requests and to
     * reload the media once the end is reached.
     */
    private final Handler oHandler = new Handler();

    public MediaPlayer getMediaPlayer() {
        return oMediaPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because oSrc and oStartTime come from the intent and both loadVRPFile
        // and loadMedia read them in onStart.
        loadFile();

        ArrayList<String> options = new ArrayList<>();

        // Passes the verbose logging option to LibVLC.
        options.add("-vvv"); // Debug logs

        // The LibVLC instance must exist before the MediaPlayer, which is built on it.
        oLibVLC = new LibVLC(options);
        oMediaPlayer = new MediaPlayer(oLibVLC);

        // The layout and every view id below are looked up by resource type and name through
        // getAppIndentifier.
        setContentView(VRPApplication.getAppIndentifier("layout", "activity_video"));
        oVToolbar = (Toolbar) findViewById(VRPApplication.getAppIndentifier("id", "vToolbar"));
        oSurfaceView = (SurfaceView) findViewById(VRPApplication.getAppIndentifier("id", "player_surface"));
        oSurfaceFrame = ((FrameLayout) findViewById(VRPApplication.getAppIndentifier("id", "player_surface_frame")));
        oFLMark = ((FrameLayout) findViewById(VRPApplication.getAppIndentifier("id", "flMark")));
        oFLMarkButton = ((FrameLayout) findViewById(VRPApplication.getAppIndentifier("id", "flMarkButton")));

        oControlsView = ((LinearLayout) findViewById(VRPApplication.getAppIndentifier("id", "controlsView")));

        oLLAspect = ((LinearLayout) findViewById(VRPApplication.getAppIndentifier("id", "llAspect")));
        oTVAspect = ((TextView) findViewById(VRPApplication.getAppIndentifier("id", "tvAspect")));
        oIBAspect = ((ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "ibAspect")));

        oProgressBar = (SeekBar) findViewById(VRPApplication.getAppIndentifier("id", "progressBar"));
        oSpeedBar = (SeekBar) findViewById(VRPApplication.getAppIndentifier("id", "speedBar"));
        oActualTime = ((TextView) findViewById(VRPApplication.getAppIndentifier("id", "tvTime")));
        oTotalTime = ((TextView) findViewById(VRPApplication.getAppIndentifier("id", "tvTotalTime")));
        oTVSpeed = ((TextView) findViewById(VRPApplication.getAppIndentifier("id", "tvSpeed")));
        oChaptersView = ((RecyclerView) findViewById(VRPApplication.getAppIndentifier("id", "chaptersList")));
        oMarkersView = ((RecyclerView) findViewById(VRPApplication.getAppIndentifier("id", "markersList")));

        oIBPlay = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "play"));
        oIBNext = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "next"));
        oIBPrev = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "prev"));
        oIBRew = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "rew"));
        oIBFfwd = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "ffwd"));
        oIBMarkNext = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "markNext"));
        oIBMarkPrev = (ImageButton) findViewById(VRPApplication.getAppIndentifier("id", "markPrev"));
        oLLChapters = ((LinearLayout) findViewById(VRPApplication.getAppIndentifier("id", "llChapters")));
        oLLMarkers = ((LinearLayout) findViewById(VRPApplication.getAppIndentifier("id", "llMarkers")));

        oChapterLayout = (DrawerLayout) findViewById(VRPApplication.getAppIndentifier("id", "chapterLayout"));
        oSWMark = ((SwitchCompat) findViewById(VRPApplication.getAppIndentifier("id", "swMark")));
        oFLSpeed = ((FrameLayout) findViewById(VRPApplication.getAppIndentifier("id", "flSpeed")));

        oRealm = Realm.getDefaultInstance();

        // Translucent mark colours. The radio listeners map button i to entry i.
        oColors = new String[]{"#550000ff", "#5500ffff", "#5500ff00", "#55ffff00", "#55ff0000", "#55ff00ff", "#558888ff", "#5588ff88", "#55ff8888", "#55888888"};

        // Hides or dims the system bars as the screen opens.
        dimStatusBar(true);

        // Each touch listener gets this activity as the OnClickListener that receives the chapter
        // and marker click callbacks below.
        oChaptersView.addOnItemTouchListener(new ChapterAdapter.ChapterTouchListener(VRPVideoActivity.this, oChaptersView, this));
        oMarkersView.addOnItemTouchListener(new MarkerAdapter.MarkerTouchListener(VRPVideoActivity.this, oMarkersView, this));

        oChaptersView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));
        oMarkersView.addItemDecoration(new SimpleDividerItemDecoration(getApplicationContext()));

        oChaptersView.setLayoutManager(new LinearLayoutManager(this));
        oMarkersView.setLayoutManager(new LinearLayoutManager(this));

        View.OnClickListener lAspectListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cycles through 0, 1, 2, 3 and back to 0 (best fit, fill, 16:9, 4:3). For
                // example, from SURFACE_4_3 (3) the next tap gives (3 + 1) % 4 = 0, which is best
                // fit.
                oCurrentSize = (oCurrentSize + 1) % 4;
                changeSurfaceLayout();
            }
        };

        // Shows the rate with two decimals, for example 1.0 becomes "1.00x". String.format uses
        // the default locale, so the decimal separator can be a comma.
        oTVSpeed.setText(String.format("%.02f", oMediaPlayer.getRate()) + "x");

        oFLSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the speed label resets playback to 1x. Progress 100 is the bar position
                // that the rate formula maps to 1x. A setProgress call made from code reports
                // fromUser as false, so the bar's own listener does not set the rate again.
                oMediaPlayer.setRate(1);
                oTVSpeed.setText(String.format("%.02f", 1.0f) + "x");
                oSpeedBar.setProgress(100);
            }
        });

        oIBPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button toggles playback; play and pause also swap its icon.
                if (oMediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        oIBNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextChapter();
            }
        });

        oIBPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousChapter();
            }
        });

        oIBFfwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ffwd();
            }
        });

        oIBRew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rew();
            }
        });

        oLLAspect.setOnClickListener(lAspectListener);

        oIBAspect.setOnClickListener(lAspectListener);

        oSWMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // On, the overlay shows and its tap target is armed; off, the overlay is hidden
                // and the listener is removed. INVISIBLE keeps the overlay's layout space.
                if (checked) {
                    oFLMark.setVisibility(View.VISIBLE);
                    oFLMarkButton.setOnClickListener(markListener);
                } else {
                    oFLMark.setVisibility(View.INVISIBLE);
                    oFLMarkButton.setOnClickListener(null);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(VRPApplication.getAppIndentifier("menu", "menu_video"), menu);

        // Kept so that handleVout can hide the chapter item. It stays null until the menu is
        // created, and handleVout checks for that.
        oMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the chapter and marker items open their panels in the
        // drawer layout. Any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == VRPApplication.getAppIndentifier("id", "action_list_chapters")) {
            oChapterLayout.openDrawer(oLLChapters);
        } else if (item.getItemId() == VRPApplication.getAppIndentifier("id", "action_list_markers")) {
            oChapterLayout.openDrawer(oLLMarkers);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // The player is released before the LibVLC it was built on, and Realm is closed after
        // both. The click listeners are cleared afterwards.
        super.onDestroy();
        oMediaPlayer.release();
        oLibVLC.release();
        oRealm.close();

        oSWMark.setOnCheckedChangeListener(null);
        oIBAspect.setOnClickListener(null);
        oLLAspect.setOnClickListener(null);
        oIBRew.setOnClickListener(null);
        oIBFfwd.setOnClickListener(null);
        oIBPrev.setOnClickListener(null);
        oIBNext.setOnClickListener(null);
        oIBPlay.setOnClickListener(null);
        oFLSpeed.setOnClickListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause()");

        // pause() also clears the keep-screen-on flag.
        if (oMediaPlayer.isPlaying()) {
            pause();
        }

        // Stores the current time so that the next onStart and loadMedia resume from here instead
        // of from the saved tStart.
        oStartTime = oMediaPlayer.getTime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart()");

        // Order matters: loadVRPFile sets oVrpFile, which loadMedia reads for the saved start and
        // the marker adapter reads for its marks.
        loadVRPFile();

        loadMedia();

        // Adapter over the file's live mark list. The positions passed to onMarkerClick and
        // onMarkerLongClick index the same list.
        oMarkerAdapter = new MarkerAdapter(oVrpFile.getMarks(), this);
        oMarkersView.setAdapter(oMarkerAdapter);

        oIBMarkPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that start at or before oVideoTime, newest first. Index 0 is normally the
                // mark the viewer is in, so when two or more exist the button jumps to index 1.
                // Example: with marks at 10 s, 40 s and 70 s and oVideoTime at 50 s, the list is
                // [40 s, 10 s] and the jump goes to 10 s. With only the 10 s mark behind, the jump
                // goes there.
                RealmResults<VRPMark> lResults = oVrpFile.getMarks().where().lessThanOrEqualTo("tStart", oVideoTime).findAllSorted("tStart", false);
                if (lResults != null && !lResults.isEmpty()) {
                    int index = 0;
                    if (lResults.size() > 1) {
                        index = 1;
                    }

                    oVideoTime = lResults.get(index).gettStart();
                    oMediaPlayer.setTime(oVideoTime);
                    updateTime(lResults.get(index).gettStart());
                }
            }
        });

        oIBMarkNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First mark that starts strictly after oVideoTime; in the same example it jumps
                // to 70 s. Past the last mark the button does nothing.
                RealmResults<VRPMark> lResults = oVrpFile.getMarks().where().greaterThan("tStart", oVideoTime).findAllSorted("tStart");
                if (lResults != null && !lResults.isEmpty()) {
                    oVideoTime = lResults.get(0).gettStart();
                    oMediaPlayer.setTime(oVideoTime);
                    updateTime(lResults.get(0).gettStart());
                }
            }
        });

        // Layout change listeners exist only from Honeycomb on; below that, onConfigurationChanged
        // relays out the surface instead.
        if (AndroidUtil.isHoneycombOrLater()) {
            // Dynamically detect if the surface changes
            if (oOnLayoutChangeListener == null) {
                // Created once and reused until onStop removes the listener and nulls the field.
                oOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    private final Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            changeSurfaceLayout();
                        }
                    };

                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Only real changes of bounds count. Removing pending callbacks before
                        // posting merges several changes in one layout pass into a single
                        // changeSurfaceLayout call.
                        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                            oHandler.removeCallbacks(mRunnable);
                            oHandler.post(mRunnable);
                        }
                    }
                };
            }
            oSurfaceFrame.addOnLayoutChangeListener(oOnLayoutChangeListener);
        }
    }

    private void loadMedia() {
        // Detaches the views first, so reattaching after a stop or after the end of the media does
        // not attach them twice.
        final IVLCVout lVlcVout = oMediaPlayer.getVLCVout();
        if (lVlcVout.areViewsAttached()) {
            lVlcVout.detachViews();
        }
        lVlcVout.setVideoView(oSurfaceView);


        lVlcVout.attachViews();
        // Registers this activity for the onNewLayout and hardware acceleration callbacks.
        oMediaPlayer.getVLCVout().addCallback(this);

        // Sets oIsGoodProcessor to true when the frequency is at least 1500 or there are more than
        // two processors. Unknown specs count as slow, which makes best fit snap to standard
        // ratios.
        VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
        if (m != null) {
            oIsGoodProcessor = m.frequency >= 1500 || m.processors > 2;
        } else {
            oIsGoodProcessor = false;
        }

        final Media lMedia = new Media(oLibVLC, oSrc);

        oMediaPlayer.setMedia(lMedia);
        oMediaPlayer.setEventListener(oMediaPlayerListener);
        // parse() reads metadata before playback so the toolbar can show "Title - Artist". When
        // the artist is null or empty, only the title is shown.
        lMedia.parse();
        oVToolbar.setTitle(lMedia.getMeta(Media.Meta.Title) + (lMedia.getMeta(Media.Meta.Artist) != null && !lMedia.getMeta(Media.Meta.Artist).isEmpty() ? " - " + lMedia.getMeta(Media.Meta.Artist) : ""));
        // The toolbar becomes the action bar each time media loads, so the title above appears and
        // the home arrow reaches onOptionsItemSelected.
        setSupportActionBar(oVToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The local Media reference is released once it has been given to the player with
        // setMedia.
        lMedia.release();

        // Playback starts before the seek. The Opening, TimeChanged and Paused events then settle
        // the position.
        play();

        // An explicit oStartTime, from the intent, onPause or the end-of-media reset, wins over
        // the saved tStart.
        if (oStartTime >= 0) {
            oVideoTime = oStartTime;
        } else {
            oVideoTime = oVrpFile.gettStart();
        }
        oMediaPlayer.setTime(oVideoTime);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG, "onStop()");

        // Removes the listeners and the adapter set in onStart, so the next onStart can build them
        // again.
        oIBMarkNext.setOnClickListener(null);
        oIBMarkPrev.setOnClickListener(null);
        oMarkersView.setAdapter(null);

        // When the activity is finishing, open marks (tEnd of -1, still being recorded) are
        // deleted so only closed marks persist. A plain stop keeps them.
        if (isFinishing() && !oVrpFile.getMarks().isEmpty()) {
            RealmResults<VRPMark> nullMarks = oVrpFile.getMarks().where().equalTo("tEnd", -1).findAll();
            oRealm.beginTransaction();
            nullMarks.clear();
            oRealm.commitTransaction();
        }

        // Pairs with the registration in onStart. Nulling the field makes the next onStart create
        // a new listener.
        if (oOnLayoutChangeListener != null) {
            oSurfaceFrame.removeOnLayoutChangeListener(oOnLayoutChangeListener);
            oOnLayoutChangeListener = null;
        }

        // Stopping and detaching undo the attach in loadMedia.
        oMediaPlayer.stop();
        oMediaPlayer.getVLCVout().removeCallback(this);
        oMediaPlayer.getVLCVout().detachViews();

        // Saves oVideoTime as the file's tStart.
        if (oVideoTime >= 0) {
            saveVRPFile();
        }
    }

    private void loadVRPFile() {
        // Relies on loadFile having set oSrc. Looks up the record by path; if none exists, one is
        // created in a transaction with the next free id, a start of 0 and an empty favourite
        // chapter list. So oVrpFile is set afterwards whenever oRealm is open and oSrc is not
        // empty.
        if (!oSrc.isEmpty() && oRealm != null) {
            oVrpFile = oRealm.where(VRPFile.class).equalTo("nmPath", oSrc).findFirst();

            if (oVrpFile == null) {
                oRealm.beginTransaction();
                oVrpFile = oRealm.createObject(VRPFile.class);
                oVrpFile.setCdId(getNextId());
                oVrpFile.setNmPath(oSrc);
                oVrpFile.settStart(0);
                oVrpFile.setCdFavoriteChapters(new RealmList<VRPFavChapter>());
                oRealm.commitTransaction();
            }
        }
    }

    private void saveVRPFile() {
        if (!oSrc.isEmpty() && oRealm != null && oMediaPlayer != null) {
            oRealm.beginTransaction();
            // Writes oVideoTime into the managed record inside the transaction, then passes the
            // same object to copyToRealmOrUpdate.
            oVrpFile.settStart(oVideoTime);
            oRealm.copyToRealmOrUpdate(oVrpFile);
            oRealm.commitTransaction();
        }
    }

    @SuppressLint("NewApi")
    private void dimStatusBar(boolean dim) {
        // Does nothing before Honeycomb or while oIsNavMenu is true.
        if (!AndroidUtil.isHoneycombOrLater() || oIsNavMenu)
            return;
        int visibility = 0;
        int navbar = 0;
        // The stable layout and hide-navigation layout flags are used only from Jelly Bean on, and
        // only where hasCombBar is false.
        if (!hasCombBar() && AndroidUtil.isJellyBeanOrLater()) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        // Dimming always sets low profile. Without a combined bar it also hides navigation and
        // goes fullscreen, and from KitKat it adds immersive mode. Undimming clears the window
        // fullscreen flag.
        if (dim) {
            // Dim/hide the statusbar(API 11-) / navigation bar(API 12+)
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!hasCombBar()) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater())
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        } else {
            // show the statusbar(API 11-) / navigation bar(API 12+)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            visibility |= View.SYSTEM_UI_FLAG_VISIBLE;
        }
        // system bars
        if (hasNavBar())
            visibility |= navbar;

        // Navigation flags are added only on devices that hasNavBar accepts.
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public boolean hasNavBar() {
        // Models in this set count as having no navigation bar; every other device from Ice Cream
        // Sandwich on counts as having one.
        HashSet<String> devicesWithoutNavBar = new HashSet<>();
        devicesWithoutNavBar.add("HTC One V");
        devicesWithoutNavBar.add("HTC One S");
        devicesWithoutNavBar.add("HTC One X");
        devicesWithoutNavBar.add("HTC One XL");
        return AndroidUtil.isICSOrLater() && !devicesWithoutNavBar.contains(android.os.Build.MODEL);
    }

    /**
     * True on non-phone devices running API 11 to 16.
     */
    public boolean hasCombBar() {
        return !isPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
    }

    public boolean isPhone() {
        // A device counts as a phone when the telephony service reports any phone type other than
        // none.
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public int getNextId() {
        // The next free id is the largest cdId plus one, or 0 when the table is empty (max returns
        // null) or oRealm is null. Example: existing ids 0, 3 and 7 give 8, and gaps are not
        // reused.
        return oRealm != null && oRealm.where(VRPFile.class).max("cdId") != null ? oRealm.where(VRPFile.class).max("cdId").intValue() + 1 : 0;
    }

    public int getNextMarkId() {
        // Same rule for mark ids.
        return oRealm != null && oRealm.where(VRPMark.class).max("cdId") != null ? oRealm.where(VRPMark.class).max("cdId").intValue() + 1 : 0;
    }

    public int getNextFavChapterId() {
        // Same rule for favourite chapter ids.
        return oRealm != null && oRealm.where(VRPFavChapter.class).max("cdId") != null ? oRealm.where(VRPFavChapter.class).max("cdId").intValue() + 1 : 0;
    }

    /**
     * Must run after oChapterAdapter is set, since it writes to it; handleVout creates the adapter
     * first.
     */
    public void verifyChapterDuplicity() {
        MediaPlayer.Chapter[] lChapters = oMediaPlayer.getChapters(0);
        // Reads the chapters of title 0. When the first, last and middle names are equal, the
        // names are taken as uninformative and the titles are read again. Example: with 5
        // chapters, the names at indices 0, 4 and 2 are compared.
        if (lChapters != null && lChapters.length >= 2 && lChapters[0].name.equals(lChapters[lChapters.length - 1].name) && lChapters[0].name.equals(lChapters[lChapters.length / 2].name)) {
            FFmpegMediaMetadataRetriever lRetriever = new FFmpegMediaMetadataRetriever();
            try {
                lRetriever.setDataSource(oSrc);
                String[] lChapterStringList = new String[lChapters.length];
                // The retriever numbers chapters from 1, so chapter i is read with i + 1.
                for (int i = 0; i < lChapters.length; i++)
                    lChapterStringList[i] = lRetriever.extractMetadataFromChapter(FFmpegMediaMetadataRetriever.METADATA_KEY_TITLE, i + 1);
                oChapterAdapter.setAlternativeChapters(lChapterStringList);
            } catch(Exception e) {
                // Any failure leaves the adapter in normal mode; the finally block still releases
                // the retriever.
                return;
            } finally {
                lRetriever.release();
            }
            // Reached only after every title has been read.
            oChapterAdapter.setIsAlternative(true);
        }
    }

    @SuppressLint("NewApi")
    private void changeSurfaceLayout() {
        Log.i(TAG, "changeSurfaceLayout()");

        final int sw;
        final int sh;

        // get screen size
        sw = getWindow().getDecorView().getWidth();
        // The screen size comes from the decor view and is also given to the vout as its window
        // size.
        sh = getWindow().getDecorView().getHeight();

        if (oMediaPlayer != null) {
            final IVLCVout lVlcVout = oMediaPlayer.getVLCVout();
            lVlcVout.setWindowSize(sw, sh);

        }

        double dw = sw, dh = sh;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps the sides when they disagree with the orientation. For example, a 1080x1920
        // reading in landscape becomes dw 1920 and dh 1080.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // sanity check
        if (dw * dh == 0 || oVideoWidth * oVideoHeight == 0) {
            // Returns early on a zero display side, or before onNewLayout has given a video size.
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // compute the aspect ratio
        double ar, vw;
        // Example: a visible size of 720x576 with SAR 16:15 gives vw = 720 * 16 / 15 = 768 and ar
        // = 768 / 576, about 1.333. With equal num and den, ar is simply the visible width over
        // the visible height.
        if (oSarDen == oSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = oVideoVisibleWidth;
            ar = (double) oVideoVisibleWidth / (double) oVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = oVideoVisibleWidth * (double) oSarNum / oSarDen;
            ar = vw / oVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        Log.i("teste1", "dar=" + dar);

        switch (oCurrentSize) {
            case SURFACE_BEST_FIT: {
                // Slower processors snap to a standard aspect ratio
                double tar = ar;
                // Slow processors snap ar up to the smallest listed ratio that is not below it.
                // The checks run from widest to narrowest, so the last match wins. Examples: ar
                // 1.5 passes only the 16:9 test and becomes 1.778, ar 1.2 becomes 4:3, and any ar
                // above 16:9 stays as it is.
                if (!oIsGoodProcessor) {
                    if (ar <= 16d / 9d)
                        tar = 16d / 9d;
                    if (ar <= 4d / 3d)
                        tar = 4d / 3d;
                    if (ar <= 3d / 4d)
                        tar = 3d / 4d;
                    if (ar <= 9d / 16d)
                        tar = 9d / 16d;
                }
                ar = tar;

                // Fits inside the display. When the display is narrower than the video, the height
                // shrinks; otherwise the width does. Example: a 1920x1080 display (dar 1.778) with
                // ar 1.333 keeps dh 1080 and gets dw = 1080 * 1.333 = 1440.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            }
            // Fill keeps the full display size and stretches the picture.
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar) {
                    dh = dw / ar;
                } else {
                    dw = dh * ar;
                }
                break;
        }

        final SurfaceView surface;
        final ViewGroup.MarginLayoutParams lp;


        surface = oSurfaceView;
        lp = (ViewGroup.MarginLayoutParams) surface.getLayoutParams();
        final FrameLayout surfaceFrame = oSurfaceFrame;

        // Scales the fitted visible area up to the full decoded frame, so parts outside the
        // visible area fall outside the frame, then takes 2 px off. Example: a frame height of
        // 1088, a visible height of 1080 and dh 1080 give ceil(1088) - 2 = 1086.
        lp.width = (int) Math.ceil(oVideoWidth * dw / oVideoVisibleWidth) - 2;
        lp.height = (int) Math.ceil(oVideoHeight * dh / oVideoVisibleHeight) - 2;

        // Trick
        lp.topMargin = (int) ((surfaceFrame.getHeight() - dh) / 2.0) + 1;
        // The margins centre the fitted area in the frame, plus 1 px to balance the 2 px taken off
        // the size. Example: a frame height of 1080 and dh 1080 give a topMargin of 1.
        lp.leftMargin = (int) ((surfaceFrame.getWidth() - dw) / 2.0) + 1;
        Log.i("teste2", "lp.topMargin=" + lp.topMargin);


        surface.setLayoutParams(lp);

        if (AndroidUtil.isHoneycombOrLater()) {

            // One-shot listener: once the new size is laid out, it installs a fresh
            // PanAndZoomListener built with the visible-to-total ratios, then removes itself.
            surface.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    oSurfaceFrame.setOnTouchListener(new PanAndZoomListener(VRPVideoActivity.this, oSurfaceFrame, oSurfaceView, (float) oVideoVisibleWidth / oVideoWidth, (float) oVideoVisibleHeight / oVideoHeight));

                    if (AndroidUtil.isHoneycombOrLater()) {
                        oSurfaceView.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }

        surface.invalidate();

        // Updates the aspect label to match oCurrentSize.
        setAspectName();
    }

    /**
     * Names from string resources for best fit and fill, and literal ratios for the other two
     * modes.
     */
    private void setAspectName() {
        String lActualAspect = "";

        switch(oCurrentSize) {
            case SURFACE_BEST_FIT:
                lActualAspect = getString(VRPApplication.getAppIndentifier("string", "surface_best_fit"));
                break;
            case SURFACE_FILL:
                lActualAspect = getString(VRPApplication.getAppIndentifier("string", "surface_fill"));
                break;
            case SURFACE_16_9:
                lActualAspect = "16:9";
                break;
            case SURFACE_4_3:
                lActualAspect = "4:3";
                break;
        }

        oTVAspect.setText(lActualAspect);
    }

    /**
     * Intent data wins over extras. A content URI is turned into a file path through its DATA
     * column, and any other URI uses its path. Extras supply FILE_PATH and TIME_INIT.
     * Bundle.getLong returns 0 for a missing key, so extras without TIME_INIT start at 0 rather
     * than at the saved position.
     */
    private void loadFile() {
        oExtras = getIntent().getExtras();
        Uri data = getIntent().getData();

        if (data != null) {
            if (getIntent().getScheme().equals("content")) {
                Cursor cursor = null;
                try {
                    String[] proj = { MediaStore.Images.Media.DATA };
                    cursor = getContentResolver().query(data,  proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Only the first row of the query is read.
                    cursor.moveToFirst();

                    oSrc = cursor.getString(column_index);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                oSrc = data.getPath();
            }
        } else if (oExtras != null) {
            oSrc = oExtras.getString("FILE_PATH");
            oStartTime = oExtras.getLong("TIME_INIT");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged()");
        /**
         * Note that this doesn't need to be done with android:configChanges="orientation|screenSize" in the manifest on 3.2 and later,
         * as it handles more than just orientation changes, including screen size. but requires API 13, so we would have to check for API level
         */
        if (!AndroidUtil.isHoneycombOrLater()) {
            // Below Honeycomb no layout change listener exists, so the surface is relaid out here.
            Log.i(TAG, "!AndroidUtil.isHoneycombOrLater()");
            changeSurfaceLayout();
        }

        super.onConfigurationChanged(newConfig);

    }

    /**
     * play and pause are synchronized on the activity, and each also swaps the button icon and the
     * keep-screen-on flag.
     */
    public synchronized void play() {
        oMediaPlayer.play();
        //noinspection deprecation
        oIBPlay.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_pause));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public synchronized void pause() {
        oMediaPlayer.pause();
        //noinspection deprecation
        oIBPlay.setImageDrawable(ContextCompat.getDrawable(this, android.R.drawable.ic_media_play));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public synchronized void nextChapter() {
        if (oMediaPlayer.getChapters(0) != null) {
            MediaPlayer.Chapter[] chapters = oMediaPlayer.getChapters(0);
            int chapter = oMediaPlayer.getChapter();
            // The next index is the current one plus 1, except on the last chapter, where it
            // stays. Example: with 4 chapters and the current chapter at 3, it seeks to the start
            // of chapter 3. CHAPTER_DELAY is added to every offset.
            oVideoTime = chapters[(oMediaPlayer.getChapter() != oMediaPlayer.getChapters(0).length - 1 ? 1 : 0) + chapter].timeOffset + CHAPTER_DELAY;
            oMediaPlayer.setTime(oVideoTime);
            updateTime(oVideoTime);
        }
    }

    public synchronized void previousChapter() {
        if (oMediaPlayer.getChapters(0) != null) {
            // The previous index is the current one minus 1, or 0 on the first chapter, so it
            // never goes below index 0.
            oVideoTime = oMediaPlayer.getChapters(0)[oMediaPlayer.getChapter() - (oMediaPlayer.getChapter() != 0 ? 1 : 0)].timeOffset + CHAPTER_DELAY;
            oMediaPlayer.setTime(oVideoTime);
            updateTime(oVideoTime);
        }
    }

    public synchronized void ffwd() {
        // Jumps are clamped to the range 0 to length. For example, rew at 1500 ms lands on 0.
        oVideoTime += MS_JUMP;
        if (oVideoTime > oMediaPlayer.getLength())
            oVideoTime = oMediaPlayer.getLength();
        oMediaPlayer.setTime(oVideoTime);
        updateTime(oVideoTime);
    }

    public synchronized void rew() {
        oVideoTime -= MS_JUMP;
        if (oVideoTime < 0)
            oVideoTime = 0;
        oMediaPlayer.setTime(oVideoTime);
        updateTime(oVideoTime);
    }

    public boolean isControllerVisible() {
        return oIsControllerVisible;
    }

    public void setControllerVisibility(final boolean visible) {
        // The flag is stored first, so isControllerVisible reflects it below API 13 too.
        oIsControllerVisible = visible;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Sizes are cached on first use; a reading of 0 (view not yet measured) is read again
            // on the next call.
            if (oControlsHeight == 0)
                oControlsHeight = oControlsView.getHeight();
            if (oToolbarHeight == 0)
                oToolbarHeight = oVToolbar.getHeight();
            if (oShortAnimTime == 0)
                oShortAnimTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);

            // Hiding fades the controls and slides them down by their height, and slides the
            // toolbar up by its height. Showing returns both to offset 0.
            oControlsView.animate().alpha(visible ? 1 : 0).translationY(visible ? 0 : oControlsHeight).setDuration(oShortAnimTime);

            oVToolbar.animate().alpha(visible ? 1 : 0).translationY(visible ? 0 : -oToolbarHeight).setDuration(oShortAnimTime);
        } else {
            // Before API 13 only the controls are hidden; the toolbar stays.
            oControlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Log.i(TAG, "onNewLayout() oVideoWidth=" + width + "oVideoHeight=" + height);

        // Ignores zero-sized reports, so the previous size stays in use.
        if (width * height == 0)
            return;

        // store video size
        oVideoWidth = width;
        oVideoHeight = height;
        oVideoVisibleWidth = visibleWidth;
        oVideoVisibleHeight = visibleHeight;
        oSarNum = sarNum;
        oSarDen = sarDen;
        changeSurfaceLayout();
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {
        handleHardwareAccelerationError();
    }

    /**
     * Called with the time to display. It sets the progress and time text, the chapter highlight,
     * the active-mark overlay and the tints of the mark buttons.
     */
    public void updateTime(long pTime) {
        // Progress is the position times 100 on the 0 to 100 scale. For example, 30000 ms of
        // 120000 gives 25.
        float lPosition = ((float)pTime / oMediaPlayer.getLength());
        oProgressBar.setProgress((int)(lPosition * 100.0));
        oActualTime.setText(videoTime(pTime));

        // The highlight is set only when it changes. getChapter here is the private method below,
        // which reads oVideoTime, not pTime.
        if (oChapterAdapter != null && oChapterAdapter.getChapter() != getChapter()) {
            oChapterAdapter.setChapter(getChapter());
        }

        int lMarkerColor;
        // With no marks, both mark buttons are greyed.
        if (oVrpFile.getMarks().isEmpty()) {
            oIBMarkPrev.setColorFilter(Color.rgb(102, 102, 102));
            oIBMarkNext.setColorFilter(Color.rgb(102, 102, 102));
        } else {
            // The active mark is one whose range from tStart to tEnd contains pTime. Failing that,
            // an open mark (tEnd of -1) is used; failing both, there is none and the colour is
            // transparent.
            VRPMark mark = oVrpFile.getMarks().where().between("tStart", 0, pTime).between("tEnd", pTime, oMediaPlayer.getLength()).findFirst();
            if (mark == null) {
                mark = oVrpFile.getMarks().where().equalTo("tEnd", -1).findFirst();
                if (mark == null) {
                    oActualMarkRes = ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent);
                    if (oMarkerAdapter != null) {
                        oMarkerAdapter.setMarker(null);
                    }
                } else {
                    oActualMarkRes = mark.getCdColorId();
                    if (oMarkerAdapter != null) {
                        oMarkerAdapter.setMarker(mark);
                    }
                }
            } else {
                oActualMarkRes = mark.getCdColorId();
                if (oMarkerAdapter != null) {
                    oMarkerAdapter.setMarker(mark);
                }
            }

            // The overlay shows the active mark's colour.
            oFLMark.setBackgroundColor(oActualMarkRes);

            // Each mark button is tinted with the colour of the mark it would jump to, using the
            // same queries as the buttons in onStart, and grey when there is none.
            RealmResults<VRPMark> lResults = oVrpFile.getMarks().where().lessThanOrEqualTo("tStart", oVideoTime).findAllSorted("tStart", false);
            if (lResults != null && !lResults.isEmpty()) {
                if (lResults.size() > 1) {
                    lMarkerColor = lResults.get(1).getCdColorId();
                    oIBMarkPrev.setColorFilter(lMarkerColor);
                } else {
                    lMarkerColor = lResults.get(0).getCdColorId();
                    oIBMarkPrev.setColorFilter(lMarkerColor);
                }
            } else {
                oIBMarkPrev.setColorFilter(Color.rgb(102, 102, 102));
            }

            lResults = oVrpFile.getMarks().where().greaterThan("tStart", oVideoTime).findAllSorted("tStart");
            if (lResults != null && !lResults.isEmpty()) {
                lMarkerColor = lResults.get(0).getCdColorId();
                oIBMarkNext.setColorFilter(lMarkerColor);
            } else {
                oIBMarkNext.setColorFilter(Color.rgb(102, 102, 102));
            }
        }
    }

    public String videoTime(long time) {
        // Example: 3723000 ms gives hour 1, min 2 and seg 3, so "1:02:03"; 65000 ms gives "01:05",
        // with the hour left out when it is zero.
        int hour = (int)(time / 1000.0 / 3600.0);
        int min = (int)((time / 1000.0 % 3600.0) / 60.0);
        int seg = (int)((time / 1000.0 % 3600.0)  % 60.0);
        return "" + (hour > 0 ? hour + ":" : "") + String.format("%02d", min) + ":" + String.format("%02d", seg);
    }

    private synchronized int getChapter() {
        long lTime = oVideoTime;
        int lResult = 0;

        // Needs oChapterAdapter, which updateTime checks before calling; returns 0 when there are
        // no chapters.
        MediaPlayer.Chapter[] lChapters = oChapterAdapter.getChapters();
        if (lChapters ==  null) {
            return 0;
        }

        // Picks the chapter whose half-open range from offset to offset + duration contains
        // oVideoTime. The last match wins, and 0 is returned when none matches. Example: two 60000
        // ms chapters at 0 and 60000 give 1 for 90000 ms.
        for (int i = 0; i < lChapters.length; i++) {
            if (lTime >= (lChapters[i].timeOffset + CHAPTER_DELAY)
                    && lTime < (lChapters[i].timeOffset + lChapters[i].duration + CHAPTER_DELAY)) {
                lResult = i;
            }
        }

        return lResult;
    }

    /**
     * Runs on each Vout event. It rebuilds the chapter adapter, the pan-and-zoom and seek
     * listeners, and the total time, then draws the controls at the start point.
     */
    private void handleVout(int voutCount) {
        Log.i(TAG, "handleVout(" + voutCount + ")");

        // A video output arms the first-play pause and seek in the event listener.
        if (voutCount > 0) {
            isFirstPlay = true;
        } else {
            isFirstPlay = false;
        }

        // Builds a new adapter from the chapters of title 0, which may be null.
        oChapterAdapter = new ChapterAdapter(oMediaPlayer.getChapters(0), this);

        // With no chapters and a video output, the chapter panel is removed and the menu item
        // hidden if the menu exists yet.
        if (oMediaPlayer.getChapters(0) == null && voutCount != 0) {
            oChapterLayout.removeView(oLLChapters);

            if (oMenu != null) {
                oMenu.findItem(VRPApplication.getAppIndentifier("id", "action_list_chapters")).setVisible(false);
            }
        }

        verifyChapterDuplicity();

        oChaptersView.setAdapter(oChapterAdapter);

        // Posted so the touch listener is built after layout, with the visible-to-total ratios
        // then known.
        oSurfaceFrame.post(new Runnable() {

            @Override
            public void run() {
                oSurfaceFrame.setOnTouchListener(new PanAndZoomListener(VRPVideoActivity.this, oSurfaceFrame, oSurfaceView,
                        (float) oVideoVisibleWidth / oVideoWidth, (float) oVideoVisibleHeight / oVideoHeight));
            }
        });

        oProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, seeks to progress / 100, capped at 1. Example: progress 25 with a
                // length of 200000 ms gives position 0.25 and oVideoTime 50000.
                float lTime = Math.min(seekBar.getProgress() / 100f, 1f);
                oVideoTime = (long)(oMediaPlayer.getLength() * lTime);
                oMediaPlayer.setPosition(lTime);
                updateTime(oMediaPlayer.getTime());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks continuously while the user drags. updateTime's own setProgress reports
                // fromUser as false, so it does not feed back here.
                if (fromUser) {
                    if (!oIsPlayerStarted) {
                        oIsPlayerStarted = true;
                    }
                    oMediaPlayer.setPosition(Math.min(seekBar.getProgress() / 100f, 1f));
                    updateTime(oMediaPlayer.getTime());
                }
            }
        });

        oSpeedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rate = 2^((progress - 100) / 50): 100 gives 1x, 150 gives 2x, 50 gives 0.5x, 0
                // gives 0.25x and 200 gives 4x. On release the file is also saved, but only once
                // the player's time is positive.
                float lRate = (float) Math.pow(2, (seekBar.getProgress() - 100.0) / 50.0);
                oMediaPlayer.setRate(lRate);
                oTVSpeed.setText(String.format("%.02f", lRate) + "x");
                if (oMediaPlayer.getTime() > 0) {
                    saveVRPFile();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float lRate = (float)Math.pow(2, (seekBar.getProgress() - 100.0) / 50.0);
                    oMediaPlayer.setRate(lRate);
                    oTVSpeed.setText(String.format("%.02f", lRate) + "x");
                }
            }
        });

        oTotalTime.setText(videoTime(oMediaPlayer.getLength()));

        // Arms the mark tap target whatever the switch state.
        oFLMarkButton.setOnClickListener(markListener);

        // Draws the controls at the same start point that loadMedia seeks to.
        if (oStartTime >= 0) {
            updateTime(oStartTime);
        } else {
            updateTime(oVrpFile.gettStart());
        }
    }

    /**
     * Refreshes the controls from the player's own time on each PositionChanged outside first
     * play.
     */
    private void onTimeChanged() {
        updateTime(oMediaPlayer.getTime());

        Log.i("teste_size", "areViewsAttached=" + getMediaPlayer().getVLCVout().areViewsAttached());
    }

    private void onEndReached() {
        // Posted to oHandler so the reload runs after the event callback returns. oStartTime 0
        // makes loadMedia seek to the beginning rather than to tStart.
        oHandler.post(new Runnable() {

            @Override
            public void run() {
                oStartTime = 0;

                loadMedia();
            }
        });
    }

    @Override
    public void onChapterClick(View pView, int position) {
        // position indexes getChapters(0), the same array the adapter was built from.
        oVideoTime = oMediaPlayer.getChapters(0)[position].timeOffset + CHAPTER_DELAY;
        oMediaPlayer.setTime(oVideoTime);
        updateTime(oVideoTime);
        oChapterLayout.closeDrawer(oLLChapters);
    }

    @Override
    public void onMarkerClick(View pView, int position) {
        // position indexes the file's mark list, the same list behind oMarkerAdapter.
        oVideoTime = oVrpFile.getMarks().get(position).gettStart();
        oMediaPlayer.setTime(oVideoTime);
        updateTime(oVideoTime);
        oChapterLayout.closeDrawer(oLLMarkers);
    }

    /**
     * Left to the subclass to decide what a long press on a chapter does.
     */
    @Override
    public abstract boolean onChapterLongClick(View pView, int position);

    @Override
    public boolean onMarkerLongClick(View pView, final int position) {
        Log.i(TAG, "onMarkerLongClick()");

        PopupMenu popup = new PopupMenu(VRPVideoActivity.this, pView);
        // The popup items editFavChap and removeFavChap act on the mark at position.
        popup.getMenuInflater().inflate(VRPApplication.getAppIndentifier("menu", "fav_chap_menu"), popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == VRPApplication.getAppIndentifier("id", "editFavChap")) {
                    final EditText input = new EditText(VRPVideoActivity.this);

                    TextView lTextView = new TextView(VRPVideoActivity.this);
                    // The label text is set from a string resource id.
                    lTextView.setText(VRPApplication.getAppIndentifier("string", "name"));

                    input.setText(oVrpFile.getMarks().get(position).getNmMark());

                    LinearLayout lLayout = new LinearLayout(VRPVideoActivity.this);
                    lLayout.setOrientation(LinearLayout.HORIZONTAL);
                    lLayout.addView(lTextView);
                    lLayout.addView(input);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp.rightMargin = 30;

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2.leftMargin = 30;

                    input.setLayoutParams(lp);
                    lTextView.setLayoutParams(lp2);
                    // The positive button writes the new name in a transaction and refreshes the
                    // adapter; the negative button does nothing.
                    new AlertDialog.Builder(VRPVideoActivity.this).setTitle(VRPApplication.getAppIndentifier("string", "edit_marker_title")).setView(lLayout).setPositiveButton(VRPApplication.getAppIndentifier("string", "change"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oRealm.beginTransaction();
                            oVrpFile.getMarks().get(position).setNmMark(input.getText().toString());
                            oRealm.commitTransaction();
                            oMarkerAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }

                if (item.getItemId() == VRPApplication.getAppIndentifier("id", "removeFavChap")) {
                    // After confirmation, the mark at position is removed from the file's list in
                    // a transaction.
                    new AlertDialog.Builder(VRPVideoActivity.this).setTitle(VRPApplication.getAppIndentifier("string", "remove_marker_title")).setMessage(VRPApplication.getAppIndentifier("string", "remove_marker")).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            oRealm.beginTransaction();
                            oVrpFile.getMarks().remove(position);
                            oRealm.commitTransaction();
                            oMarkerAdapter.notifyDataSetChanged();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }

                // Returning false leaves the menu click unconsumed, after the dialogs have been
                // shown.
                return false;
            }

        });

        popup.show();
        return true;
    }

    /**
     * Tapping the mark area either closes or deletes the mark active now, or opens a dialog to
     * start a new one, depending on whether oActualMarkRes is transparent.
     */
    private View.OnClickListener markListener = new View.OnClickListener() {

        private EditText etMarkName;
        private RadioGroup rgColors1;
        private RadioGroup rgColors2;

        // The two radio groups act as one. Checking a button in one group clears the other, with
        // that group's listener detached during clearCheck and reattached after. The loop then
        // maps the checked id back to colour index i and previews that colour on the overlay.
        private RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    rgColors2.setOnCheckedChangeListener(null);
                    rgColors2.clearCheck();
                    rgColors2.setOnCheckedChangeListener(listener2);

                    for (int i = 0; i < oColors.length; i++) {
                        int lRadioColor = VRPApplication.getAppIndentifier("id", "rbColor" + i);
                        if (lRadioColor == rgColors1.getCheckedRadioButtonId()) {
                            oActualMarkRes = Color.parseColor(oColors[i]);
                            oFLMark.setBackgroundColor(oActualMarkRes);
                        }
                    }
                }
            }
        };

        // Mirror of listener1 for the second group.
        private RadioGroup.OnCheckedChangeListener listener2 = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    rgColors1.setOnCheckedChangeListener(null);
                    rgColors1.clearCheck();
                    rgColors1.setOnCheckedChangeListener(listener1);

                    for (int i = 0; i < oColors.length; i++) {
                        int lRadioColor = VRPApplication.getAppIndentifier("id", "rbColor" + i);
                        if (lRadioColor == rgColors2.getCheckedRadioButtonId()) {
                            oActualMarkRes = Color.parseColor(oColors[i]);
                            oFLMark.setBackgroundColor(oActualMarkRes);
                        }
                    }
                }
            }
        };

        @Override
        public void onClick(View view) {
            Log.i("teste", "onClick()");

            // A non-transparent colour means a mark is active here or open. A mark covering
            // oVideoTime is deleted; otherwise an open mark is closed at oVideoTime; with neither,
            // the method returns and the colour stays as it is.
            if (oActualMarkRes != ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent)) {
                VRPMark mark = oVrpFile.getMarks().where().between("tStart", 0, oVideoTime).between("tEnd", oVideoTime, oMediaPlayer.getLength()).findFirst();
                if (mark == null) {
                    mark = oVrpFile.getMarks().where().equalTo("tEnd", -1).findFirst();
                    if (mark == null) {
                        return;
                    } else {
                        oRealm.beginTransaction();
                        mark.settEnd(oVideoTime);
                        oRealm.copyToRealmOrUpdate(mark);
                        oRealm.commitTransaction();
                    }
                } else {
                    oRealm.beginTransaction();
                    mark.removeFromRealm();
                    oRealm.commitTransaction();
                }

                // Back to transparent, so the next tap opens a new mark.
                oActualMarkRes = ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent);
                oFLMark.setBackgroundColor(oActualMarkRes);
                oMarkerAdapter.notifyDataSetChanged();
            } else {
                // Opening a mark previews the default colour, pauses playback, then asks for a
                // name and a colour.
                oActualMarkRes = Color.parseColor(oColors[0]);
                oFLMark.setBackgroundColor(oActualMarkRes);

                if (oMediaPlayer.isPlaying()) {
                    pause();
                }

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View lView = inflater.inflate(VRPApplication.getAppIndentifier("layout", "add_mark_dialog"), null, false);

                etMarkName = (EditText) lView.findViewById(VRPApplication.getAppIndentifier("id", "etMarkName"));
                rgColors1 = (RadioGroup) lView.findViewById(VRPApplication.getAppIndentifier("id", "rgColors1"));
                rgColors2 = (RadioGroup) lView.findViewById(VRPApplication.getAppIndentifier("id", "rgColors2"));
                // Group 2 is cleared before the listeners are attached.
                rgColors2.clearCheck();

                rgColors1.setOnCheckedChangeListener(listener1);
                rgColors2.setOnCheckedChangeListener(listener2);

                new AlertDialog.Builder(VRPVideoActivity.this).setTitle(VRPApplication.getAppIndentifier("string", "new_marker_title")).setView(lView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A mark is created only when a colour is checked in one of the groups;
                        // otherwise OK just closes the dialog and playback stays paused.
                        for (int i = 0; i < oColors.length; i++) {
                            int lRadioColor = VRPApplication.getAppIndentifier("id", "rbColor" + i);
                            if (lRadioColor == rgColors1.getCheckedRadioButtonId() || lRadioColor == rgColors2.getCheckedRadioButtonId()) {
                                // Posted to a Handler for the current thread, so it runs later and
                                // reads oActualMarkRes at that time. It falls back to colour 0 if
                                // a dismissal has already reset the colour to transparent.
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (oActualMarkRes == ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent)) {
                                            oActualMarkRes = Color.parseColor(oColors[0]);
                                        }

                                        oRealm.beginTransaction();
                                        VRPMark mark = oRealm.createObject(VRPMark.class);
                                        oActualMarkId = getNextMarkId();
                                        mark.setCdId(oActualMarkId);
                                        mark.setCdColorId(oActualMarkRes);
                                        mark.setNmMark(etMarkName.getText().toString());
                                        mark.settStart(oVideoTime);
                                        // The new mark stays open (tEnd of -1) until a later tap
                                        // on the mark area closes it at the then-current time.
                                        mark.settEnd(-1);
                                        // Inserting before the first mark that starts later keeps
                                        // the list ordered by tStart; with no later mark, the new
                                        // one goes at the end. Example: with starts at 10 s and 70
                                        // s, a new mark at 40 s lands at index 1.
                                        RealmResults<VRPMark> bResult = oVrpFile.getMarks().where().greaterThan("tStart", oVideoTime).findAllSorted("tStart");
                                        if(bResult != null && !bResult.isEmpty()) {
                                            VRPMark newMark = bResult.get(0);

                                            // Insert before the first mark that starts later
                                            for (int i = 0; i < oVrpFile.getMarks().size(); i++) {
                                                if (oVrpFile.getMarks().get(i).equals(newMark)) {
                                                    oVrpFile.getMarks().add(i, mark);
                                                    break;
                                                }
                                            }
                                        } else {
                                            oVrpFile.getMarks().add(mark);
                                        }

                                        oRealm.commitTransaction();
                                    }
                                });

                                play();
                                break;
                            }
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, by OK or by cancel, resets the overlay to transparent.
                        oActualMarkRes = ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent);
                        oFLMark.setBackgroundColor(oActualMarkRes);
                    }
                }).show();
            }
        }
    };

    private void handleHardwareAccelerationError() {
        Log.i("teste_error", "handleHardware");
        // Sets the flag, then rebuilds the media with VRPOptions.setMediaOptions called with false
        // and gives it to the player.
        oHardwareAccelerationError = true;
        Media lMedia = new Media(oLibVLC, oSrc);
        VRPOptions.setMediaOptions(lMedia, this, false);
        oMediaPlayer.setMedia(lMedia);
        lMedia.release();
    }

    /**
     * Dispatches player events; most only log, while the ones below drive first play, timing, end
     * of media and chapter setup.
     */
    private final MediaPlayer.EventListener oMediaPlayerListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.i(TAG, "evento EndReached");
                    onEndReached();
                    break;
                case MediaPlayer.Event.Playing:
                    Log.i(TAG, "evento Playing");
                    break;
                case MediaPlayer.Event.Paused:
                    Log.i(TAG, "evento Paused");
                    // During first play, the first pause seeks to the start point and clears the
                    // flag. After that, TimeChanged tracks oVideoTime and PositionChanged
                    // refreshes the controls.
                    if (isFirstPlay) {
                        if (oStartTime >= 0) {
                            oMediaPlayer.setTime(oStartTime);
                        } else {
                            oMediaPlayer.setTime(oVrpFile.gettStart());
                        }
                        isFirstPlay = false;
                    }
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.i(TAG, "evento Stopped");
                    break;
                case MediaPlayer.Event.TimeChanged:
                    Log.i(TAG, "evento TimeChanged");
                    // During first play, any time change pauses the player, which leads to the
                    // Paused case above.
                    if (isFirstPlay) {
                        if (oMediaPlayer.isPlaying()) {
                            pause();
                        }
                    } else {
                        oVideoTime = oMediaPlayer.getTime();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.i(TAG, "evento EncounteredError");
                    break;
                case MediaPlayer.Event.Opening:
                    Log.i(TAG, "evento Opening");
                    // An explicit start wins. Otherwise the saved tStart is used only when the
                    // player is behind it, and then the player seeks to oVideoTime.
                    if (oStartTime >= 0) {
                        oVideoTime = oStartTime;
                    } else if (oMediaPlayer.getTime() < oVrpFile.gettStart()) {
                        oVideoTime = oVrpFile.gettStart();
                    }
                    oMediaPlayer.setTime(oVideoTime);
                    break;
                case MediaPlayer.Event.PositionChanged:
                    Log.i(TAG, "evento PositionChanged");
                    if (!isFirstPlay) {
                        onTimeChanged();
                    }
                    break;
                case MediaPlayer.Event.Vout:
                    Log.i(TAG, "evento Vout");
                    // A video output builds the chapter list and the seek controls.
                    handleVout(event.getVoutCount());
                    break;
                case MediaPlayer.Event.SeekableChanged:
                    Log.i(TAG, "evento SeekableChanged");
                    break;
                case MediaPlayer.Event.PausableChanged:
                    Log.i(TAG, "evento PausableChanged");
                    break;
                case MediaPlayer.Event.ESAdded:
                    Log.i(TAG, "evento ESAdded");
                    break;
            }
        }
    };
}

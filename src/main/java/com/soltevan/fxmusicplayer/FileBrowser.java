/*
 * Drives an in-app file list that starts at external storage and lets the user walk folders and
 * start playback of a chosen audio file. listDirectory rebuilds two parallel lists, adapterData
 * for the rows and filePaths for their paths, and refreshAdapter pushes them to the ListView on
 * the main thread. A row tap looks up filePaths by position, so both lists must keep the same
 * order. Tapping a file switches MainActivity to playlist mode, filters songs by that file's
 * folder and starts playback, while the up, home and storage buttons only navigate.
 */
package com.soltevan.fxmusicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.adapter.ListMode;
import com.soltevan.fxmusicplayer.media.AppState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public final class FileBrowser {

    /**
     * Static, so every FileBrowser shares it; the constructor overwrites it, and listDirectory
     * both falls back to it and omits the two header rows when the current path equals it.
     */
    private static String rootDir = "/";
    private static String storageDir = "/storage"; // bring us back to external storage
    /**
     * Static and shared; set in the constructor and on every listDirectory, and read by the up
     * button and when saving scroll positions.
     */
    private static String currentPath;
    Context context;
    /**
     * Paths aligned index for index with adapterData rows; the click handler indexes it by list
     * position.
     */
    private List<String> filePaths = null;
    private String parentPath;
    /**
     * Suffixes from the supported_ext resource; both sides are lower-cased before matching, and
     * null lets every file through.
     */
    private String[] extensions = null;
    private Handler handler;
    private Button okButton;
    private boolean canSelectDir = false;
    private ArrayList<HashMap<String, Object>> adapterData;
    SimpleAdapter fileAdapter;
    private File selectedFile;
    ListView fileList;
    private LinearLayout listContainer;
    private TextView pathLabel;
    private ImageButton upButton;
    private ImageButton homeButton;
    private ImageButton storageButton;
    /**
     * Keyed by the directory being left, holding the row that was tapped there.
     */
    private HashMap<String, Integer> scrollPositions = new HashMap<String, Integer>();
    private String externalRoot;

    public FileBrowser(final Context context) {
        // Set up our starting folder
        this.context = context;
        // Set before the first navigate, since navigate returns early while currentPath is null.
        currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        rootDir = "./storage";
        handler = new Handler(Looper.getMainLooper());
        okButton = new Button(context);

        // All views come from MainActivity.instance, so that activity must have its layout set
        // before this constructor runs.
        fileList = MainActivity.instance.findViewById(R.id.filelistview);

        listContainer = MainActivity.instance.findViewById(R.id.listcontainer);
        pathLabel = MainActivity.instance.findViewById(R.id.list_title);

        homeButton = MainActivity.instance.findViewById(R.id.home_button);
        upButton = MainActivity.instance.findViewById(R.id.up_button);
        storageButton = MainActivity.instance.findViewById(R.id.storage_button);

        upButton.setScaleType(ImageView.ScaleType.FIT_XY);
        homeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        storageButton.setScaleType(ImageView.ScaleType.FIT_XY);

        upButton.setImageResource(R.drawable.ic_up);
        homeButton.setImageResource(R.drawable.ic_home);
        storageButton.setImageResource(R.drawable.ic_storage);

        adapterData = new ArrayList<HashMap<String, Object>>();

        final FileBrowser browser = this;
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore clicks outside the list items
                if (position >= parent.getCount()) {
                    return;
                }
                File sel;
                try {
                    // Rows and filePaths share order, so the tapped position gives that row's
                    // path; a bad index throws and lands in the catch below.
                    sel = new File(browser.filePaths.get(position));

                    if (sel.isDirectory()) {
                        if (sel.canRead()) {
                            // Ignore empty directories
                            File[] entries = sel.listFiles();
                            // listFiles can also return null here, and such a folder is ignored
                            // the same way as an empty one.
                            if (entries == null || entries.length == 0) return;

                            // Remember the scrolling position of this directory
                            browser.scrollPositions.put(currentPath, position);

                            // Navigate into the sub-directory
                            browser.navigate(browser.filePaths.get(position));

                            // Allow folder selection if desired
                            if (browser.canSelectDir) {
                                // With directory selection on, the folder just entered becomes the
                                // selection.
                                browser.selectedFile = sel;
                                view.setSelected(true);
                            }
                            return;
                        }
                    } else {
                        browser.selectedFile = sel;
                        view.setSelected(true);

                        // If we have a valid file, then send it back
                        if (browser.selectedFile != null && browser.selectedFile.getAbsoluteFile() != null) {
                            // The mode switches before filtering, whether or not the folder yields
                            // a playable index.
                            MainActivity.instance.setCurrentMode(ListMode.PLAYLIST);
                            MainActivity mainActivity = MainActivity.instance;
                            File file = browser.selectedFile;
                            int index = mainActivity.songAdapter.filterByFolder(file);
                            // A negative index skips playback; only the loading flag is cleared
                            // below.
                            if (index >= 0) {
                                // Playback state is set before selectSongAt and updatePlayback so
                                // that they see the new index and the play request.
                                AppState.paused = false;
                                AppState.currentIndex = index;
                                mainActivity.songAdapter.selectSongAt(index);
                                MainActivity.playRequested = true;
                                mainActivity.updatePlayback(true);
                            }

                            MainActivity.instance.setLoading(false);
                            return;
                        }

                        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.instance)
                                .setIcon(R.drawable.file_icon)
                                .setTitle("[" + sel.getName() + "] " + MainActivity.instance.getText(R.string.cant_read_folder))
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        });
                        dialog.show();
                        return;
                    }
                } catch (Exception e) {
                    // Any failure while handling the tap resets the browser to the external
                    // storage root.
                    browser.navigate(browser.externalRoot);
                    return;
                }

                // The directory can't be read
                try {
                    // Reached for a directory that cannot be read; the dialog's OK button only
                    // closes it.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.instance)
                            .setIcon(R.drawable.file_icon)
                            .setTitle("[" + sel.getName() + "] " + MainActivity.instance.getText(R.string.cant_read_folder))
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    });
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });

        extensions = MainActivity.instance.getApplicationContext().getResources().getStringArray(R.array.supported_ext);
        // Directory selection is turned on only by a CAN_SELECT_DIR extra on MainActivity's launch
        // intent and defaults to false.
        canSelectDir = MainActivity.instance.getIntent().getBooleanExtra("CAN_SELECT_DIR", false);

        upButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File f = new File(currentPath);
                // Up is a no-op at the external storage root, so this button never climbs above
                // it.
                if (currentPath.equals(browser.externalRoot)) return;
                File upFolder = f.getParentFile();
                // getParentFile is null at the filesystem root, which also leaves the list
                // unchanged.
                if (upFolder != null) {
                    browser.selectedFile = upFolder;
                    if (upFolder != null && upFolder.getAbsoluteFile() != null) {
                        browser.navigate(upFolder.getAbsolutePath());
                    }
                    // Flags loading after navigate; the list itself redraws later on the main
                    // thread.
                    MainActivity.instance.setLoading(true);
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File homeFolder = new File(browser.externalRoot);
                browser.selectedFile = homeFolder;
                browser.navigate(homeFolder.getAbsolutePath());
                MainActivity.instance.setLoading(true);
            }
        });

        storageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File storageFolder = new File(storageDir);
                browser.selectedFile = storageFolder;
                browser.navigate(storageFolder.getAbsolutePath());
                MainActivity.instance.setLoading(true);
            }
        });

        // Initialize the navigation
        this.externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Falls back to rootDir if the storage path is null, giving navigate a non-null start.
        if (this.externalRoot == null) this.externalRoot = rootDir;
        if (canSelectDir) this.selectedFile = new File(this.externalRoot);
        this.navigate(externalRoot);
    }

    private void navigate(String path) {
        // Ignores null targets, such as the parent path of a header row at the filesystem root.
        if (path == null || currentPath == null) return;
        listDirectory(path);
    }

    private void listDirectory(String filePath) {
        currentPath = filePath;
        adapterData.clear();

        List<String> paths = new ArrayList<String>();
        filePaths = new ArrayList<String>();
        File f = new File(currentPath);
        File[] files = f.listFiles();

        // A null listing means the path is unreadable or not a directory; the browser then lists
        // rootDir instead, and the label below shows that fallback.
        if (files == null) {
            currentPath = rootDir;
            f = new File(currentPath);
            files = f.listFiles();
        }
        pathLabel.setText(currentPath);

        // If we are not in the top level directory, add the root item and .. folder
        if (!currentPath.equals(rootDir)) {
            paths.add("/");
            addEntry("/", R.drawable.file_icon);
            // Both header rows go into filePaths as well, so a tap on "/" goes to rootDir and a
            // tap on "../" to the parent, keeping rows and paths aligned.
            filePaths.add(rootDir);
            paths.add("../");
            addEntry("../", R.drawable.file_icon);
            filePaths.add(f.getParent());
            this.parentPath = f.getParent();
        }

        // If the directory is empty (or we don't have permission) then show only those rows
        if (files == null || files.length == 0) {
            refreshAdapter();
            return;
        }

        // TreeMaps keyed by name give case-sensitive order, so "Zed" sorts before "alpha"; each
        // name map and its path map share keys and therefore list in the same order.
        TreeMap<String, String> dirsMap = new TreeMap<String, String>();
        TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
        TreeMap<String, String> filesMap = new TreeMap<String, String>();
        TreeMap<String, String> filesPathMap = new TreeMap<String, String>();

        for (File file : files) {
            if (file.isDirectory()) {
                String dirName = file.getName();
                dirsMap.put(dirName, dirName);
                dirsPathMap.put(dirName, file.getPath());
            } else {
                String fileName = file.getName();
                String fileNameLwr = fileName.toLowerCase();
                // Example: with a ".mp3" entry, "Track.MP3" lowercases to "track.mp3" and is kept,
                // while a file with no matching suffix is dropped.
                if (extensions != null) {
                    boolean contains = false;
                    for (int i = 0; i < extensions.length; i++)
                        if (fileNameLwr.endsWith(extensions[i].toLowerCase())) {
                            contains = true;
                            break;
                        }
                    if (contains) {
                        filesMap.put(fileName, fileName);
                        filesPathMap.put(fileName, file.getPath());
                    }
                } else {
                    filesMap.put(fileName, fileName);
                    filesPathMap.put(fileName, file.getPath());
                }
            }
        }
        // tailMap("") spans every key, since the empty string sorts before all others; directories
        // come before files in both lists.
        paths.addAll(dirsMap.tailMap("").values());
        paths.addAll(filesMap.tailMap("").values());
        filePaths.addAll(dirsPathMap.tailMap("").values());
        filePaths.addAll(filesPathMap.tailMap("").values());

        // Now add the directories to the file list
        for (String path : dirsMap.tailMap("").values())
            addEntry(path, R.drawable.file_icon);
        // Now add the files
        for (String file : filesMap.tailMap("").values())
            addEntry(file, R.drawable.music_icon);

        refreshAdapter();
    }

    private void refreshAdapter() {
        final FileBrowser browser = this;
        // Posted to the main looper so the adapter and ListView are touched only on the UI thread,
        // after listDirectory returns.
        handler.post(new Runnable() {
            public void run() {
                // Created once over adapterData itself; listDirectory clears and refills that same
                // list, so notifyDataSetChanged is enough after the first call.
                if (browser.fileAdapter == null)
                    browser.fileAdapter = new SimpleAdapter(browser.context, browser.adapterData,
                            R.layout.rows,
                            new String[]{"key", "image"},
                            new int[]{R.id.txt, R.id.filerowimage});
                if (browser.fileList.getAdapter() != browser.fileAdapter)
                    browser.fileList.setAdapter(browser.fileAdapter);

                browser.fileAdapter.notifyDataSetChanged();

                // Refresh the list view field to actually get the data to draw
                browser.fileList.requestLayout();
                browser.fileList.invalidateViews();
            }
        });
    }

    /**
     * Appends one row map; callers must add the matching path to filePaths in the same order.
     */
    private void addEntry(String title, int resIconId) {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("key", title);
        item.put("image", resIconId);
        adapterData.add(item);
    }

    /**
     * Hides or shows the list and its container together.
     */
    public final void setListVisibility(int visibility) {
        fileList.setVisibility(visibility);
        listContainer.setVisibility(visibility);
    }
}

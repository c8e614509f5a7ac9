/*
 * Lists tracks as songs, as one row per album, artist or file path, or as a playlist's contents,
 * with a popup menu and a checkbox on each row. songs keeps the constructor's list. setSortMode,
 * the filterBy methods and showPlaylist rebuild sourceSongs from it, or from a loaded playlist,
 * and point displayedSongs at it. The search filter then narrows sourceSongs into displayedSongs
 * by title. sortMode decides how a row is drawn and menuType which popup its button opens. The
 * selectedSong, selectedAlbum and selectedArtist fields are set when a popup opens and read by its
 * listener. checkedSongs, with each Track's marked flag, holds the multi-selection that getTracks
 * hands out.
 */
package com.soltevan.fxmusicplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.PlayOrderActivity;
import com.soltevan.fxmusicplayer.Playlist;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.media.Track;
import com.soltevan.fxmusicplayer.service.SongService;

import java.io.File;
import java.util.ArrayList;

public final class SongListAdapter  extends ArrayAdapter<Track> {
	
	   
    private LayoutInflater inflater;
    private Context context;
    
    /**
     * A ListMode value, kept apart from sortMode. showPlaylist sets it to PLAYLIST while returning
     * sortMode to SONGS, so rows draw as songs but open the queue menu.
     */
    int menuType;
    Track selectedSong;
    String selectedArtist;
    String selectedAlbum;
    Playlist playlist;
    /**
     * songs is the constructor's list and sourceSongs holds the current mode's rows.
     * displayedSongs is those rows after a search, often the same object. checkedSongs is the
     * multi-selection, kept in step with each track's marked flag.
     */
    ArrayList<Track> songs, sourceSongs, displayedSongs, checkedSongs = new ArrayList<Track>();
    ArrayList<String> albums, artists;
    private ArrayList<String> filePaths;
    /**
     * While either flag is set, rows show a checkbox instead of the menu button. selectionMode is
     * checked first.
     */
    private boolean selectionMode = false, inPlaylistMode = false;
    /**
     * A ListMode value that decides both how setSortMode groups songs and which text getView
     * writes into a row.
     */
    private int sortMode;

    public SongListAdapter(Context context, int resource, ArrayList<Track> objects) {
        super(context, R.layout.song_list_item, objects);
        this.context = context;
        this.songs = objects;
        
        this.albums = new ArrayList<String>();
        this.artists = new ArrayList<String>();
        this.filePaths = new ArrayList<String>();
        this.sourceSongs = new ArrayList<Track>();
        this.sortMode = ListMode.SONGS;
        // The same object as sourceSongs, so the setSortMode call just below fills the displayed
        // rows as well.
        this.displayedSongs = sourceSongs;
        
        inflater = LayoutInflater.from(context);
        // Runs before the lookup lists below are built. In SONGS mode it only copies every track
        // into sourceSongs.
        setSortMode(sortMode);

        menuType = ListMode.SONGS;
        playlist = null;
        
        // albums collects each distinct album value, in first-seen order; a duplicate is skipped,
        // so index i matches the i-th ALBUMS row built by setSortMode.
        for (Track t : songs) {
            String value = t.getAlbum();
            if (!albums.contains(value)) {
                albums.add(value);
            }
        }
        
        // artists collects each distinct artist value, in first-seen order, matching the rows of
        // ARTISTS mode.
        for (Track t : songs) {
            String value = t.getArtist();
            if (!artists.contains(value)) {
                artists.add(value);
            }
        }
        
        // filePaths collects each distinct path in first-seen order, matching the rows of FILES
        // mode.
        for (Track t : songs) {
            String value = t.getPath();
            if (!filePaths.contains(value)) {
                filePaths.add(value);
            }
        }
    }
    
    public final void setMenuType(int type) {
        menuType = type;
    }
    
    final class TrackMenuListener implements PopupMenu.OnMenuItemClickListener {

        private TrackMenuListener() {
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            // Null until some row has set selectedSong, so share and export check it first.
            Track t = selectedSong;
            
            switch (menuItem.getItemId()) {
                case R.id.menu_add_to_playlist: {
                    MainActivity.instance.openPlaylists();
                    return true;
                }

                case R.id.menu_share: {
                    if (t != null) {
                        MediaUtils.shareSoundFile(t.getPath());
                    }
                    return true;
                }

                // Any other item prompts an export when a song is selected, and still returns
                // false.
                default:
                    if (t != null) {
                        MainActivity.instance.promptExport(true);
                    }
                    return false;
            }
        }
    }
    
    final class QueueMenuListener implements PopupMenu.OnMenuItemClickListener {

        private QueueMenuListener() {
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            // The application context, used here only to build the organize intent.
            Context context = MainActivity.instance.getApplicationContext();
            
            switch (menuItem.getItemId()) {
                case R.id.menu_remove: {
                    if (playlist != null) {
                        // The track is removed from the in-memory playlist. showPlaylist then
                        // reloads the rows through loadPlaylistSongs with the playlist's id.
                        playlist.removeTrack(selectedSong);                    
                        showPlaylist(playlist);
                    }                    
                    return true;
                }

                case R.id.action_organize: {
                    Intent organizeIntent = new Intent(context, PlayOrderActivity.class);
                    
                    if (playlist != null) {
                        // The ordering screen gets the playlist, the chosen track, the track count
                        // and that track's index within the playlist.
                        organizeIntent.putExtra("SelectedPlayList", playlist);
                        organizeIntent.putExtra("SelectedMediaItem", selectedSong);
                        organizeIntent.putExtra("ItemCount", playlist.getTracks().size());
                        organizeIntent.putExtra("ItemIndex", playlist.indexOfTrack(selectedSong));
                        MainActivity.instance.startActivity(organizeIntent);
                    }
                    showPlaylist(playlist);
                    return true;
                }
                
                case R.id.menu_share: {
                    MediaUtils.shareSoundFile(selectedSong.getPath());
                    return true;
                }
                
                case R.id.menu_move_up: {
                    if (playlist != null) {
                        // The move acts on the held playlist, then the rows are rebuilt so the new
                        // order shows.
                        playlist.moveTrackUp(selectedSong);
                    }
                    showPlaylist(playlist);
                    return true;
                }

                case R.id.menu_move_down: {
                    if (playlist != null) {
                        playlist.moveTrackDown(selectedSong);
                    }
                    showPlaylist(playlist);
                    return true;
                }

                default: return false;
            }
        }
    }
    
    /**
     * Replaces checkedSongs, rather than appending, with every track whose album equals
     * selectedAlbum, marked as checked, then opens the playlist picker.
     */
    final class AlbumMenuListener implements PopupMenu.OnMenuItemClickListener {

        private AlbumMenuListener() {
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_all_tracks: {
                    checkedSongs.clear();
                    for (int i = 0; i < songs.size(); i++) {
                        Track t = songs.get(i);
                        // contentEquals is an exact, case-sensitive match, so an album spelled
                        // with other case or spacing is not taken.
                        if (t.getAlbum().contentEquals(selectedAlbum)) {
                            checkedSongs.add(t);
                            t.setMarked(true);
                        }
                    }
                    MainActivity.instance.openPlaylists();
                    return true;
                }
                
                default: return false;
            }
        }
    }
    
    /**
     * Replaces checkedSongs with every track whose artist equals selectedArtist, marked as checked,
     * then opens the playlist picker.
     */
    final class ArtistMenuListener implements PopupMenu.OnMenuItemClickListener {

        private ArtistMenuListener() {
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_add_all: {
                    checkedSongs.clear();
                    for (int i = 0; i < songs.size(); i++) {
                        Track t = songs.get(i);
                        // Like the album case, this matches exactly, case included.
                        if (t.getArtist().contentEquals(selectedArtist)) {
                            checkedSongs.add(t);
                            t.setMarked(true);
                        }
                    }
                    MainActivity.instance.openPlaylists();
                    return true;
                }
                
                default: return false;
            }
        }
    }
                    
    final class ViewHolder {
        int position;
        CheckBox checkBox;
        TextView titleView, subtitleView, detailView;
        ImageButton menuButton;
        ImageView  icon;
        
        private ViewHolder() {
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    
        Log.d("Position", String.valueOf(position));
        
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.song_list_item, parent, false);
            holder = new ViewHolder();
            
            holder.icon = convertView.findViewById(R.id.icon);
            holder.checkBox = convertView.findViewById(R.id.checkBox);
            holder.titleView = convertView.findViewById(R.id.txtMediaTitle);
            holder.subtitleView = convertView.findViewById(R.id.txtMediaSubTitle);
            holder.detailView = convertView.findViewById(R.id.txtMediaDetail);
            holder.menuButton = convertView.findViewById(R.id.imgMediaMenu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is applied on every bind, so a recycled row follows the current mode.
        if (selectionMode) {
            // In selection mode
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.menuButton.setVisibility(View.GONE);
        } else {
            if (inPlaylistMode) {
                // In playlist removal mode
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.GONE);                    
            } else {
                // In normal mode
                holder.checkBox.setVisibility(View.GONE);
                holder.menuButton.setVisibility(View.VISIBLE);
            }
        }
        
        // Stored on every bind because a recycled row's button and holder may still carry the
        // position of another row.
        holder.menuButton.setTag(Integer.valueOf(position));
        holder.position = position;

        try {
            final Track  t  = displayedSongs.get(position);        
            // Both listeners, like the tag above, are reset on every bind because a recycled row
            // may have shown another position.
            holder.checkBox.setChecked(t.isMarked());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // A checkbox toggles before its click listener runs, so isChecked already
                    // gives the new state.
                    boolean checked = holder.checkBox.isChecked();
                    // Read from the current displayedSongs at click time with the position this
                    // row was bound to.
                    selectedSong = displayedSongs.get(position);
                    if (checked) {
                        checkedSongs.add(selectedSong);
                    } else {
                        checkedSongs.remove(selectedSong);
                    }                    
                    selectedSong.setMarked(checked);
                }
            });
        
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // menuType picks both the popup menu and the list that position indexes into:
                    // displayedSongs for tracks, albums or artists for the grouped lists.
                    switch (menuType) {
                        case (ListMode.SONGS):
                        case (ListMode.FILES): {
                            // Guards the index so a stale position leaves the previous
                            // selectedSong in place rather than throwing.
                            if (displayedSongs != null && position < displayedSongs.size()) {
                                selectedSong = displayedSongs.get(position);
                            }
                            PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                            popupMenu.setOnMenuItemClickListener(new TrackMenuListener());
                            popupMenu.inflate(R.menu.song);
                            popupMenu.show();
                        } break;
                        
                        case (ListMode.ALBUMS): {
                            try {
                                // albums holds one entry per album row built by setSortMode. With
                                // three distinct albums, only positions 0 to 2 open the menu.
                                if (position >= albums.size()) {
                                    Toast.makeText(MainActivity.instance, "Index > Size!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {}
                            // The row's own track names the album, also in a filtered list.
                            selectedAlbum = displayedSongs.get(position).getAlbum();
                            PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                            popupMenu.setOnMenuItemClickListener(new AlbumMenuListener());
                            popupMenu.inflate(R.menu.artist_action_menu);
                            popupMenu.show();
                        } break;
                        
                        case (ListMode.ARTISTS): {
                            try {
                                // Checked against the distinct artist count, as the album case is,
                                // before the row's track names the artist.
                                if (position >= artists.size()) {
                                    Toast.makeText(MainActivity.instance, "Index > Size!", Toast.LENGTH_SHORT).show();
                                    return;
                                } else selectedArtist = displayedSongs.get(position).getArtist();
                            } catch (Exception e) {}
                            PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                            popupMenu.setOnMenuItemClickListener(new ArtistMenuListener());
                            popupMenu.inflate(R.menu.album_action_menu);
                            popupMenu.show();
                        } break;
                        
                        case (ListMode.PLAYLIST): {
                            // The queue menu acts on exactly this track, so the selection is reset
                            // to it alone.
                            checkedSongs.clear();
                            selectedSong = displayedSongs.get(position);
                            checkedSongs.add(selectedSong);
                            PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                            popupMenu.setOnMenuItemClickListener(new QueueMenuListener());
                            popupMenu.inflate(R.menu.queue_action_menu);
                            popupMenu.show();
                        } break;

                        default: return;
                    }
                }
            });
        
            // A recycled row may still show another track's details or highlight.
            holder.subtitleView.setText("");
            holder.detailView.setText("");
            holder.titleView.setTextColor(Color.WHITE);
            holder.subtitleView.setTextColor(Color.WHITE);
            holder.detailView.setTextColor(Color.WHITE);
            // sortMode, not menuType, picks the text. In PLAYLIST mode the rows show song details
            // without the now-playing highlight.
            switch (sortMode) {
                case ListMode.SONGS: {                
                    String title = t.toString(),
                           album = t.getAlbum(),
                           artist = t.getArtist(),
                           duration = MediaUtils.formatDuration(t.getDuration());
                    
                    holder.titleView.setText(title);
                    holder.subtitleView.setText(album + " - " + artist);
                    holder.detailView.setText(duration);
                    holder.icon.setImageResource(R.drawable.disk);
                    
                    // Highlight the track whose path matches the one now playing; the others keep
                    // the white set above the switch.
                    if (SongService.instance != null) {
                        // Set text color for the currently playing item
                        if (t.getPath().equals(SongService.getCurrentPath())) {
                            // Currently playing, set text color to yellow
                            holder.titleView.setTextColor(Color.YELLOW);
                            holder.subtitleView.setTextColor(Color.YELLOW);
                            holder.detailView.setTextColor(Color.YELLOW);
                            // Returns at once, with the yellow colours kept. Any other track falls
                            // through to the shared return with white text.
                            return convertView;
                        }
                    }
                    break;
                }
                    
                // One row per album, carrying only the album name. The subtitle and detail stay
                // blank from the reset above.
                case ListMode.ALBUMS:
                    holder.titleView.setText(t.getAlbum());
                    holder.icon.setImageResource(R.drawable.folder);
                    break;
                    
                case ListMode.ARTISTS:
                    holder.titleView.setText(t.getArtist());
                    holder.icon.setImageResource(R.drawable.folder_open);
                    break;
                    
                case ListMode.PLAYLIST: {
                    String title = t.toString(),
                           album = t.getAlbum(),
                           artist = t.getArtist(),
                           duration = MediaUtils.formatDuration(t.getDuration());
                    
                    holder.titleView.setText(title);
                    holder.subtitleView.setText(album + " - " + artist);
                    holder.detailView.setText(duration);
                    holder.icon.setImageResource(R.drawable.disk);
                    break;
                }
            }
        } catch (Exception e) {
            ;
        }
        
        return convertView;
    }
    
    /**
     * sourceSongs is refilled in place. The rows change on screen only while displayedSongs is
     * sourceSongs itself, as after construction, an empty search or a filterBy call.
     */
    public final void setSortMode(int mode) {
        sortMode = mode;
        sourceSongs.clear();
        
        // A mode with no case here, PLAYLIST among them, leaves sourceSongs empty.
        switch (sortMode) {
            case ListMode.SONGS: {
                for (Track t : songs) {
                    sourceSongs.add(t);
                }
                break;
            }
            
            case ListMode.ALBUMS: {
                // Cleared and refilled alongside sourceSongs so albums.get(i) names the album
                // shown in row i.
                albums.clear();
                // Keeps the first track of each album. Tracks with albums A, B, A, C give three
                // rows, from tracks 0, 1 and 3, and albums becomes [A, B, C].
                for (Track t : songs) {
                    String value = t.getAlbum();
                    if (!albums.contains(value)) {
                        sourceSongs.add(t);
                        albums.add(value);
                    }
                }
                break;
            }
            
            case ListMode.ARTISTS: {
                artists.clear();
                for (Track t : songs) {
                    String value = t.getArtist();
                    if (!artists.contains(value)) {
                        sourceSongs.add(t);
                        artists.add(value);
                    }
                }
                break;
            }
            
            case ListMode.FILES: {
                // Cleared like the lookup lists above, so each path gets its row again.
                filePaths.clear();
                for (Track t : songs) {
                    String value = t.getPath();
                    if (!filePaths.contains(value)) {
                        sourceSongs.add(t);
                        filePaths.add(value);
                    }
                }
                break;
            }
        }
        
        this.notifyDataSetChanged();
    }
    
    @Override
    public final Filter getFilter() {
        Filter filter = new Filter() {
        
            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Track> temp = new ArrayList<Track>();
                
                if (constraint != null && constraint.length() != 0) {
                    for (Track t : SongListAdapter.this.sourceSongs) {
                        boolean found = false;
                        // Title and query are lowercased, then normalized, so "Şarkı Güzel"
                        // becomes the terms "sarki" and "guzel". Both are found in a title "Güzel
                        // Bir Şarkı", which becomes "guzel bir sarki".
                        String title = t.getTitle().toLowerCase(), 
                               query = normalizeTurkish(constraint.toString().toLowerCase());
                        
                        // Terms are split on single spaces; consecutive spaces yield empty terms,
                        // which every title contains. A title must contain every term.
                        final String[] terms = query.split(" ");
                        
                        for (int index = 0; index < terms.length; index++) {
                            title = normalizeTurkish(title);
                            found = title.contains(terms[index]);
                            if (!found) break;
                        }
                        
                        // found starts false. A query of only spaces splits into no terms, since
                        // split drops trailing empty strings, and so matches no track.
                        if (found)
                            temp.add(t);
                    }
                } else {
                    for (Track t : SongListAdapter.this.sourceSongs) {
                        temp.add(t);
                    }
                    // As in the playlist adapter, an empty query gives sourceSongs itself, not the
                    // copy just made.
                    temp = sourceSongs;
                }
                
                FilterResults results = new FilterResults();
                results.values = temp;
                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. From here on, getCount, getView and the click listeners
                // index this list.
                displayedSongs = (ArrayList<Track>) results.values;
                notifyDataSetChanged();
            }
        };
        
        return filter;
    }
    
    /**
     * Maps six lowercase Turkish letters to ASCII. Uppercase forms are not mapped, so callers
     * lowercase first.
     */
    static String normalizeTurkish(String str) {
        return str.replace("ç", "c")
                  .replace("ğ", "g")
                  .replace("ı", "i")
                  .replace("ö", "o")
                  .replace("ş", "s")
                  .replace("ü", "u");
    }
    
    /**
     * Keeps tracks whose album equals key exactly. displayedSongs is reassigned, as in
     * filterByFolder, so a previous search result no longer hides them.
     */
    public final void filterByAlbum(String key) {
        sourceSongs.clear();
        for (Track t : songs) {
            if (t.getAlbum().contentEquals(key)) {
                sourceSongs.add(t);
            }
        }
        displayedSongs = sourceSongs;
        sortMode = ListMode.SONGS;
        notifyDataSetChanged();
    }
    
    /**
     * Keeps tracks whose path contains the folder of key, or whose own folder is contained in
     * key's path. With key /music/a/x.mp3, the tracks /music/a/y.mp3 and /music/ab/z.mp3 both
     * contain /music/a and are kept. Returns the index among kept tracks of the last one named
     * like key, or 0 if none is.
     */
    public final int filterByFolder(File key) {
        sourceSongs.clear();
        int index = 0, pos = 0;
        
        for (Track t : songs) {
            String path = t.getPath();
            File file = new File(path);
            if (file.getAbsolutePath().contains(key.getParentFile().getAbsolutePath()) 
                || key.getAbsolutePath().contains(file.getParentFile().getAbsolutePath())) {
                sourceSongs.add(t);
                if (file.getName().contentEquals(key.getName())) {
                    // index counts only kept tracks, so pos is a row number in the new list.
                    pos = index;
                }
                index++;
            }
        }
        displayedSongs = sourceSongs;
        sortMode = ListMode.SONGS;
        notifyDataSetChanged();
        return pos;
    }
    
    /**
     * Keeps tracks whose artist equals key exactly, with the same display rule as filterByAlbum.
     */
    public final void filterByArtist(String key) {
        sourceSongs.clear();
        for (Track t : songs) {
            if (t.getArtist().contentEquals(key)) {
                sourceSongs.add(t);
            }
        }
        displayedSongs = sourceSongs;
        sortMode = ListMode.SONGS;
        notifyDataSetChanged();
    }
    
    /**
     * Remembers the playlist and gives its rows the queue menu, so that menu can edit and reload
     * it, then replaces the rows with its tracks as loaded by id.
     */
    public final void showPlaylist(Playlist key) {
        playlist = key;
        menuType = ListMode.PLAYLIST;
        sourceSongs.clear();
        // The rows come from loadPlaylistSongs with the playlist's id, not from the tracks held by
        // the Playlist object.
        for (Track t : MediaUtils.loadPlaylistSongs(key.getId())) {
            sourceSongs.add(t);
        }
        displayedSongs = sourceSongs;
        sortMode = ListMode.SONGS;
        this.notifyDataSetChanged();
    }
    
    /**
     * Loads the playlist first, then turns on the checkboxes with an empty selection for choosing
     * tracks to remove.
     */
    public final void showPlaylistWithRemove(Playlist key, boolean removeMode) {
        showPlaylist(key);
        inPlaylistMode = removeMode;
        checkedSongs.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public final int getCount() {
        if (displayedSongs == null) {
            return 0;
        }
        return displayedSongs.size();
    }
    
    public final ArrayList<Track> getDisplayedSongs() {
        return displayedSongs;
    }

    /**
     * The tracks a playlist add takes: the checked songs when any are checked, else the songs in
     * view. A song added to a playlist is unmarked there, so it no longer counts as checked.
     */
    public final ArrayList<Track> getTracks() {
        final ArrayList<Track> checked = new ArrayList<Track>();
        for (Track t : checkedSongs) {
            if (t.isMarked()) checked.add(t);
        }
        // Hands back displayedSongs itself when nothing is checked, so a caller changing it
        // changes the rows.
        return checked.isEmpty() ? displayedSongs : checked;
    }


    public final void setSelectionMode(final boolean mode) {
        selectionMode = mode;
        // A new selection starts empty, as the marks were cleared when the last one was added.
        if (mode) checkedSongs.clear();
        notifyDataSetChanged();
    }
    
    public final Track getSelectedSong() {
        return selectedSong;
    }
    
    public final ArrayList<Track> getCheckedSongs() {
        // The live list, not a copy. The adapter keeps clearing and refilling it.
        return checkedSongs;
    }
    
    /**
     * The album (getAlbum) or artist (getArtist) of the displayed row, also in a filtered list.
     * Returns null for a position past the end; a negative position throws.
     */
    public final String getAlbum(final int position) {
        return position < displayedSongs.size() ? displayedSongs.get(position).getAlbum() : null;
    }
    
    public final String getArtist(final int position) {
        return position < displayedSongs.size() ? displayedSongs.get(position).getArtist() : null;
    }
    
    /**
     * Resets both modes and empties checkedSongs, but leaves each track's marked flag as it was.
     */
    public final void clearSelection() {
        inPlaylistMode = false;
        checkedSongs.clear();
        selectionMode = false;
        notifyDataSetChanged();
    }
    
    /**
     * Marks or unmarks every displayed track and keeps checkedSongs in step, as a row's checkbox
     * does.
     */
    public final void setAllChecked(final boolean mode) {
        for (int i = 0; i < displayedSongs.size(); i++) {
            final Track t = displayedSongs.get(i);
            t.setMarked(mode);
            // Removing before adding keeps at most one copy per track. A track checked by hand and
            // then by this call appears once.
            checkedSongs.remove(t);
            if (mode) checkedSongs.add(t);
        }
        notifyDataSetChanged();
    }
    
    public final void selectSongAt(final int index) {
        // Past the end, the previous selectedSong stays. A negative index throws from get.
        if (displayedSongs != null && index < displayedSongs.size()) {
            selectedSong = displayedSongs.get(index);
        }
    }
}

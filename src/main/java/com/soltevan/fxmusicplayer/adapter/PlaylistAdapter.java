/*
 * Binds playlists to list rows, gives each row a popup menu whose actions work on one chosen
 * playlist, and filters the rows by name. The constructor copies the given list into
 * sourcePlaylists, and displayedPlaylists starts as that same list object. A filter later points
 * displayedPlaylists at its result, and getCount and getView follow it. selectedPlaylist links the
 * two halves: a row's menu button sets it, and PlaylistMenuListener reads it, so a menu action
 * always follows the opening of a row menu.
 */
package com.soltevan.fxmusicplayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.PlaylistCreateActivity;
import com.soltevan.fxmusicplayer.Playlist;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.media.MediaUtils;

import java.util.ArrayList;

public final class PlaylistAdapter extends ArrayAdapter<Playlist> {
    
    private LayoutInflater inflater;
    private Context        context;
    
    /**
     * The constructor's own list. getView indexes it only when it inflates a new row, while every
     * bound row reads displayedPlaylists.
     */
    private ArrayList<Playlist> playlists;
    private ArrayList<String>   playlistNames;
    
    private int viewMode;
    
    /**
     * Set by a row's menu button and when a new row is inflated. Read by the remove and play
     * actions and by getSelectedPlaylist.
     */
    Playlist selectedPlaylist;
    /**
     * sourcePlaylists is the full set to search, and displayedPlaylists is what the rows show. The
     * rows show either sourcePlaylists itself or a list built by the filter.
     */
    ArrayList<Playlist> sourcePlaylists, displayedPlaylists;
    
    public PlaylistAdapter(Context context, int resource, ArrayList<Playlist> objects) {
        super(context, R.layout.playlist_list_item, objects);
        this.context = context;
        this.playlists = objects;
        
        this.playlistNames = new ArrayList<String>();
        this.sourcePlaylists = new ArrayList<Playlist>();
        this.viewMode = ListMode.SONGS;
        // Same object, not a copy, so until a filter runs the rows show exactly the copied
        // playlists.
        this.displayedPlaylists = sourcePlaylists;
        
        inflater = LayoutInflater.from(context);
        
        // Copied once, so later changes to the caller's list do not reach sourcePlaylists or the
        // filter.
        for (Playlist l : playlists) {
            sourcePlaylists.add(l);
        }
    }
    
    final class ViewHolder {
        TextView   nameView, subtitleView, detailView;
        ImageButton menuButton;
        
        private ViewHolder() {
        }
    }
    
    /**
     * One holder for the whole adapter. getView reassigns it at the start of every call, from a
     * new row or from the recycled row's tag.
     */
    private ViewHolder holder;
    
    final class PlaylistMenuListener implements PopupMenu.OnMenuItemClickListener {

        private PlaylistMenuListener() {
        }
        
        @Override
        public final boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_edit_playlist: {
                    MainActivity.instance.setPlaylistEditMode(true);
                    return true;
                }
                
                case R.id.playlist_create: {
                    Intent addPlaylistIntent = new Intent(MainActivity.instance, PlaylistCreateActivity.class);
                    MainActivity.instance.startActivity(addPlaylistIntent);
                    return true;
                }
                
                case R.id.action_remove: {
                    // Remove selected playlist
                    MediaUtils.loadPlaylists(MainActivity.instance).removePlaylist(selectedPlaylist);
                    // The removal goes through the loaded playlist set, then MainActivity reloads
                    // its playlists so the list reflects it.
                    MainActivity.instance.reloadPlaylists();
                    return true;
                }
                
                case R.id.action_play: {
                    MainActivity.instance.openPlaylistDetail(selectedPlaylist, true);
                    return true;
                }
                
                // Returning false leaves an unknown item unconsumed, as the PopupMenu listener
                // contract defines.
                default: return false;
            }
        }
    }
    
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playlist_list_item, parent, false);
            holder = new ViewHolder();
            
            holder.nameView = convertView.findViewById(R.id.txtMediaTitle);
            holder.subtitleView = convertView.findViewById(R.id.txtMediaSubTitle);
            holder.detailView = convertView.findViewById(R.id.txtMediaDetail);
            holder.menuButton = convertView.findViewById(R.id.imgMediaMenu);
            // Tagged before the early return, so a recycled row always has its holder.
            convertView.setTag(holder);
            
            // A newly inflated row for a position past the end of playlists comes back without a
            // listener or text.
            if (position >= playlists.size()) {
                return convertView;
            }
            selectedPlaylist = playlists.get(position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        try {
            // Set again on every bind with this call's position, so a recycled row's button opens
            // the menu for the row it now shows.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Read from displayedPlaylists at click time, so the index matches the
                    // filtered rows the user sees.
                    selectedPlaylist = displayedPlaylists.get(position);
                    PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                    popupMenu.setOnMenuItemClickListener(new PlaylistMenuListener());

                    String name = selectedPlaylist.getName();
                                        
                    // A playlist with a non-empty name gets the ready menu. A null or empty name
                    // gets the plain action menu.
                    if (name != null && name.length() != 0) {
                        popupMenu.inflate(R.menu.playlist_ready_action_menu);
                    } else {
                        popupMenu.inflate(R.menu.playlist_action_menu);
                    }
                    
                    popupMenu.show();
                }
            });
            
            // position counts rows in displayedPlaylists, not in playlists, so a filtered row
            // still gets the right name.
            final Playlist playlist = displayedPlaylists.get(position);
            String name = playlist.getName();
            
            holder.nameView.setText(name);
        } catch (Exception e) {
            ;
        }
        return convertView;
    }
    
    
    @Override
    public final Filter getFilter() {
        Filter filter = new Filter() {
        
            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {
                ArrayList<Playlist> temp = new ArrayList<Playlist>();
                
                // Case-insensitive substring match on the playlist name, which an unnamed playlist
                // never matches; an empty query shows sourcePlaylists itself.
                if (constraint != null && constraint.length() != 0) {
                    for (Playlist p : PlaylistAdapter.this.sourcePlaylists) {
                        if (p.getName() != null && p.getName().toLowerCase()
                            .contains(constraint.toString().toLowerCase())) {
                            temp.add(p);
                        }
                    }
                } else {
                    for (Playlist p : PlaylistAdapter.this.sourcePlaylists) {
                        temp.add(p);
                    }
                    // The copy made just above is dropped for sourcePlaylists itself. Clearing the
                    // search therefore puts the shared list back on display.
                    temp = sourcePlaylists;
                }
                
                FilterResults results = new FilterResults();
                results.values = temp;
                return results;
            }

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {
                // Filter delivers this on the UI thread after performFiltering. Swapping the list,
                // then notifying, makes getCount and getView use the result.
                displayedPlaylists = (ArrayList<Playlist>) results.values;
                notifyDataSetChanged();
            }
        };
        
        return filter;
    }
    
    
    @Override
    public final int getCount() {
        // Guards a null results value; an empty list still counts as zero rows.
        if (displayedPlaylists == null) {
            return 0;
        }
        return displayedPlaylists.size();
    }
    
    public final Playlist getSelectedPlaylist() {
        return selectedPlaylist;
    }
}

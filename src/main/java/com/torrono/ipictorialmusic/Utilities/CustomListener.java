/*
 * Groups the callback interfaces that screens and adapters call on their host activity.
 * MainActivity implements every interface here except OnPauseSongListener, which it looks for on
 * the screen in its container during onPause.
 */
package com.torrono.ipictorialmusic.Utilities;

import com.torrono.ipictorialmusic.models.response.ArtistResponseModel;
import com.torrono.ipictorialmusic.models.response.DjResponseModel;
import com.torrono.ipictorialmusic.models.response.ResponseModel;
import com.torrono.ipictorialmusic.models.response.SongResponseModel;
import com.torrono.ipictorialmusic.models.response.TrackListResponseModel;
import com.torrono.ipictorialmusic.models.response.VideoResponseModel;

import java.util.ArrayList;

/**
 * The callbacks that fragments and adapters hand to their host activity.
 */
public class CustomListener {

    public interface OnChannelSelectedListener {
        void onChannelSelected(int id, int type);
    }

    public interface OnSongSelectedListener {
        /**
         * index points into the parent's song list, and from tells MainActivity whether the player
         * gets a parent id, a song id or the list itself.
         */
        void onSongSelected(int index, ResponseModel parent, int from);
    }

    public interface OnArtistSelectedListener {
        void onArtistSelected(int artistId);
    }

    public interface OnWidgetSelectedListener {
        void onWidgetArtistSelected(ArtistResponseModel artist);

        void onWidgetDjSelected(DjResponseModel dj);
    }

    public interface OnGenreSelectedListener {
    }

    public interface OnTracklistSelectedListener {
        void onTracklistSelected(TrackListResponseModel trackList);
    }

    /**
     * position indexes the given tracklist; MainActivity uses that song to set its title.
     */
    public interface OnSongLoadedListener {
        void onSongLoaded(ArrayList<SongResponseModel> tracklist, int position);
    }

    public interface OnVideoSelectedListener {
        /**
         * Only one source feeds the player: MainActivity uses songs when it is not null and
         * parentId otherwise.
         */
        void onVideoSelected(VideoResponseModel video, int index, int parentId, ArrayList<SongResponseModel> songs, int from);
    }

    public interface OnPauseSongListener {
        void OnPauseSong();
    }
}

/*
 * A channel tile's playlist id, type and image; TileAdapter opens that playlist with that type.
 */
package com.torrono.ipictorialmusic.models.response;

public class ChannelResponseModel extends ResponseModel {
    public int playlist_id;
    public int type;
    public String playlist_image;

    public String getPlaylistImage() {
        return playlist_image;
    }
}

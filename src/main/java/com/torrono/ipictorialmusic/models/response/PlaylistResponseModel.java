/*
 * A playlist with name, owning user, image and songs; a song tapped under it reports type 4.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class PlaylistResponseModel extends ResponseModel {
    public String name;
    public UserResponseModel user;
    public String image;
    public ArrayList<SongResponseModel> songs;

    public String getImage() {
        return image;
    }
}

/*
 * An album with name, artist, image and songs; tiles built from it open a channel of type 1.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class AlbumResponseModel extends ResponseModel {
    public String name;
    public String artist;
    public String image;
    public ArrayList<SongResponseModel> songs;

    public String getImage() {
        return image;
    }
}

/*
 * A dj album with name, dj, image and songs; its tiles open a channel of type 2.
 */
package com.torrono.ipictorialmusic.models.response;

import java.util.ArrayList;

public class AlbumDjResponseModel extends ResponseModel {
    public String name;
    public String dj;
    public String image;
    public ArrayList<SongResponseModel> songs;

    public String getImage() {
        return image;
    }
}

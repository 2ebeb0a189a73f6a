/*
 * A video's title, picture and video address, all kept as strings.
 */
package com.torrono.ipictorialmusic.models.response;

public class VideoResponseModel extends ResponseModel {
    public String title;
    public String picture;
    public String video;

    public String getVideo() {
        return video;
    }
}

/*
 * A dj with only a name and an image besides the inherited id.
 */
package com.torrono.ipictorialmusic.models.response;

public class DjResponseModel extends ResponseModel {
    public String name;
    public String image;

    public String getImage() {
        return image;
    }
}

/*
 * A merchandise item with name, image and a price kept as text.
 */
package com.torrono.ipictorialmusic.models.response;

public class MerchandiseResponseModel extends ResponseModel {
    public String name;
    public String price;
    public String image;

    public String getImage() {
        return image;
    }
}

/*
 * A user's name and two int flags, autopilot and torronoBrowse.
 */
package com.torrono.ipictorialmusic.models.response;

public class UserResponseModel extends ResponseModel {
    public String username;
    public int autopilot;
    public int torronoBrowse;
}

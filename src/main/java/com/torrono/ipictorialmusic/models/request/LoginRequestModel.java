/*
 * Pairs a username and a password, both set once by the constructor, for a login request.
 */
package com.torrono.ipictorialmusic.models.request;

public class LoginRequestModel {
    public String username;
    public String password;

    public LoginRequestModel(String username, String password) {
        this.username = username;
        this.password = password;
    }
}

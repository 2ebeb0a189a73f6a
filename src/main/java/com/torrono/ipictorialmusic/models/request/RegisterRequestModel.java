/*
 * Holds the four sign-up values; the constructor takes them as email, username, phone and
 * password, in that order.
 */
package com.torrono.ipictorialmusic.models.request;

public class RegisterRequestModel {
    public String email;
    public String username;
    public String phone;
    public String password;

    public RegisterRequestModel(String email, String username, String phone, String password) {
        this.email = email;
        this.username = username;
        this.phone = phone;
        this.password = password;
    }
}

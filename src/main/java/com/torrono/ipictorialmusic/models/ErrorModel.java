/*
 * Carries one message string, as a public field with no behaviour.
 */
package com.torrono.ipictorialmusic.models;

public class ErrorModel {
    public String message;
}

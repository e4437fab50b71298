/*
 * Plain holder pairing a key string with a username, with no behavior.
 */
package com.valbelix.addme.model;

public class Username {
    public String key;
    public String username;
}

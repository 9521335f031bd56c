package com.brivero.ws;

/**
 * A captcha to solve at sign-up: its id on the server and the image file.
 */
public class Captcha {
    public String id;
    public String imageFile;
}

/*
 * Carries a user's support message: contact email, username, subject, description, related offer
 * id, security token and the paths of attached images, all fixed by the constructor.
 */
package com.veldavex.sdk.model;

import java.util.ArrayList;

public class SupportRequest {
    private String email;

    private String description;
    private String secToken;
    private String appId;
    private String subject;
    private long offerId;
    private String username;
    /**
     * Holds file paths as strings, not image data; the list given to the constructor is the same
     * object getImagesPath returns.
     */
    private ArrayList<String> imagesPath;

    /**
     * No argument is checked, so a null email or an empty image list is kept as is.
     */
    public SupportRequest(String email, String description, String secToken,
                          String subject, long offerId, String username, ArrayList<String> imagesPath) {
        this.email = email;
        this.description = description;
        this.secToken = secToken;
        this.subject = subject;
        this.offerId = offerId;
        this.username = username;
        this.imagesPath = imagesPath;
    }

    public ArrayList<String> getImagesPath() {
        return imagesPath;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public String getSecToken() {
        return secToken;
    }

    public String getAppId() {
        return appId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getUsername() {
        return username;
    }
}

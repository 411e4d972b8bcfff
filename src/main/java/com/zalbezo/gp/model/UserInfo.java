/*
 * Keeps profile fields in a LinkedHashMap, so toParams returns them in the order the setters were
 * first called. Calling a setter again replaces the value but keeps its place. toParams hands out
 * a new map, so callers can change it without touching this object's fields.
 */
package com.zalbezo.gp.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Facebook profile as submitted to the SDK server; fields left unset are not sent.
 */
public class UserInfo {
    /**
     * Keys are the server's form parameter names. A setter called with null still stores its key,
     * with a null value.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setGameId(String gameId) {
        fields.put("gameid", gameId);
    }

    public void setClientSecret(String clientSecret) {
        fields.put("clientsecret", clientSecret);
    }

    public void setUserId(String userId) {
        fields.put("userid", userId);
    }

    public void setEmail(String email) {
        fields.put("email", email);
    }

    public void setFirstName(String firstName) {
        fields.put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        fields.put("last_name", lastName);
    }

    public void setGender(String gender) {
        fields.put("gender", gender);
    }

    public void setLink(String link) {
        fields.put("link", link);
    }

    public void setLocale(String locale) {
        fields.put("locale", locale);
    }

    public void setName(String name) {
        fields.put("name", name);
    }

    public void setTimezone(String timezone) {
        fields.put("timezone", timezone);
    }

    public void setVerified(String verified) {
        fields.put("verified", verified);
    }

    public void setUpdatedTime(String updatedTime) {
        fields.put("updated_time", updatedTime);
    }

    /** The fields as form parameters. */
    public Map<String, String> toParams() {
        return new LinkedHashMap<>(fields);
    }

    @Override
    public String toString() {
        // The client secret stays out of the log.
        Map<String, String> shown = toParams();
        // The removal happens on the copy from toParams, so the secret is still in what toParams
        // returns afterwards.
        shown.remove("clientsecret");
        return "UserInfo" + shown;
    }
}

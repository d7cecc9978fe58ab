package com.valvozo.android.storage;

/**
 * What is known of the user for targeting: nothing sets it, so it stays unknown.
 */
public class UserProfile {
    private int age;
    private String gender;
    private String keywords;

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getKeywords() {
        return keywords;
    }
}

// Stand-in for the Appodeal SDK: targeting data about the user (the stand-in targets nothing).
package com.appodeal.ads;

public class UserSettings {
    public enum Gender {
        OTHER, FEMALE, MALE
    }

    public UserSettings setGender(Gender gender) {
        return this;
    }
}

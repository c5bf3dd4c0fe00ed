// Stand-in for the VK SDK: a user's profile; sex is 1 (female), 2 (male) or 0 (not given), bdate is "d.M.yyyy" or "d.M".
package com.vk.sdk.api.model;

public class VKApiUserFull {
    public int sex;
    public String bdate;
}

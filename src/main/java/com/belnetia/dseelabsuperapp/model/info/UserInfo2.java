/*
 * Profile record read from JSON with Gson. Every field is read-only here, and the numeric fields
 * stay 0 when the reply leaves them out.
 */
package com.belnetia.dseelabsuperapp.model.info;

import com.google.gson.annotations.SerializedName;

/**
 * 个人资料（商城用户接口）：gender 1 男 2 女，birthYear 为出生日期时间戳（秒），与保存时同名 birthday
 */
public class UserInfo2 {
    private String nickname;
    private String username;
    private String avatar;
    private int gender;
    /**
     * Gson maps the JSON key "birthday" onto birthYear when reading and writing, so renaming the
     * field leaves the key unchanged. The value must be multiplied by 1000 for APIs that take
     * milliseconds, such as Date.
     */
    @SerializedName("birthday")
    private long birthYear;
    private String region;
    private String trade;
    private String job;
    private String educationBackground;
    private String signature;
    private String keycloakId;

    public String getNickname() {
        return nickname;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public long getBirthYear() {
        return birthYear;
    }

    public String getRegion() {
        return region;
    }

    public String getTrade() {
        return trade;
    }

    public String getJob() {
        return job;
    }

    public String getEducationBackground() {
        return educationBackground;
    }

    public String getSignature() {
        return signature;
    }

    public String getKeycloakId() {
        return keycloakId;
    }
}

/*
 * Account wrapper around one UserEntity. The nested class must be Serializable as well, or writing
 * a UserInfo that holds a user would fail.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

/**
 * 账号信息（manage-platform 用户接口）：storage/storageUpper 为已用/总存储空间（字节）
 */
public class UserInfo implements Serializable {
    private UserEntity user;

    public UserEntity getUser() {
        return user;
    }

    public static class UserEntity implements Serializable {
        private String nickName;
        private String userName;
        private String email;
        private String mobile;
        /**
         * The byte counts are longs because they can pass the int limit near 2 GiB. For example,
         * storage 536870912 against storageUpper 1073741824 means half the space is used.
         */
        private long storage;
        private long storageUpper;

        public String getNickName() {
            return nickName;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }

        public String getMobile() {
            return mobile;
        }

        public long getStorage() {
            return storage;
        }

        public long getStorageUpper() {
            return storageUpper;
        }
    }
}

package com.priletra.android.generic.tv.app.helper;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's account, as loaded from the middleware (user data, authorization data and
 * user status). The icon is not loaded here: the profile screen downloads it from iconUrl and
 * stores it back on the account.
 */
public class Account {

    private int id;
    private String number;
    private String tariff;
    private String userPackage;
    private String userName;
    private String password;
    private String fullName;
    private String iconUrl;
    private Bitmap icon;
    private String hash;
    private String salt;
    /**
     * Status -1 stands for "not loaded yet"; the server sends 0, 1, 2 or other values.
     */
    private UserStatus userStatus = new UserStatus(-1, null);
    private final Map<Integer, UserMessage> userMessages = new HashMap<>();

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getUserPackage() {
        return userPackage;
    }

    public void setUserPackage(String userPackage) {
        this.userPackage = userPackage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public UserStatus getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * The map is live: messages put into it are kept, keyed by priority.
     */
    public Map<Integer, UserMessage> getUserMessages() {
        return userMessages;
    }

    /**
     * The account status reported by the middleware. Two statuses are equal when both the status
     * and the message match.
     */
    public static class UserStatus {

        private final int status;
        private final String message;

        public UserStatus(int status, String message) {
            this.status = status;
            this.message = message;
        }

        public int getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UserStatus)) return false;
            UserStatus other = (UserStatus) o;
            return status == other.status
                    && (message == null ? other.message == null : message.equals(other.message));
        }

        @Override
        public int hashCode() {
            return 31 * status + (message == null ? 0 : message.hashCode());
        }
    }

    /**
     * One message from the middleware to the user.
     */
    public static class UserMessage {

        private int id;
        private int priority;
        private String message;

        public void setId(int id) {
            this.id = id;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}

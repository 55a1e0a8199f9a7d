/*
 * A process-wide singleton holding the logged-in user's token, phone number, display name and
 * picture.
 */
package com.drabedex.babypath.entity;

/**
 * 当前登录的用户
 */
public class User {

    /**
     * Static, so the values last until the process ends or are overwritten through the setters.
     */
    private static User user;

    /**
     * token and phone start as null, while name and pic start empty.
     */
    private String token;
    private String phone;
    private String name = "";
    private String pic = "";

    private User() {
    }

    /**
     * Synchronized lazy creation, so threads that call it for the first time at the same moment
     * still get one instance.
     */
    public static synchronized User getInstance() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

/*
 * Holds the signed-in account's profile and subscription state as the server sends it, with
 * setters so local edits can update it. It is Serializable, so the whole user can be stored with
 * Java serialization and read back.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The signed-in user as the account server describes it.
 */
public class User2 implements Serializable {
    private long id;
    private String e_name;
    private String email;
    private String mobile;
    /** 0 man, 1 woman, -1 secret. */
    private int e_sex = -1;
    private String e_birthday;
    private String e_image;
    private String head_portrait;
    private String expired_at;
    /**
     * Starts at -1 and stays there until the server's value or setValid_days replaces it.
     */
    private int valid_days = -1;
    private int pay_method;
    private int subscribe_status;
    private boolean vip;

    /** File name of a user's local avatar copy for an uploaded key. */
    public static String getHeadImgLocalName(long id, String key) {
        // Every character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, and the user id goes in front, so id 7 and key img/a b.png give
        // 7_img_a_b.png. Keys that differ only in replaced characters share a name, and a null key
        // throws NullPointerException.
        return id + "_" + key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getE_name() { return e_name; }
    public void setE_name(String e_name) { this.e_name = e_name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public int getE_sex() { return e_sex; }
    public void setE_sex(int e_sex) { this.e_sex = e_sex; }
    public String getE_birthday() { return e_birthday; }
    public void setE_birthday(String e_birthday) { this.e_birthday = e_birthday; }
    public String getE_image() { return e_image; }
    public void setE_image(String e_image) { this.e_image = e_image; }
    public String getHead_portrait() { return head_portrait; }
    public void setHead_portrait(String head_portrait) { this.head_portrait = head_portrait; }
    public String getExpired_at() { return expired_at; }
    public int getValid_days() { return valid_days; }
    public int getPay_method() { return pay_method; }
    public int getSubscribe_status() { return subscribe_status; }
    public boolean isVip() { return vip; }
    public void setExpired_at(String expired_at) { this.expired_at = expired_at; }
    public void setValid_days(int valid_days) { this.valid_days = valid_days; }
    public void setPay_method(int pay_method) { this.pay_method = pay_method; }
    public void setSubscribe_status(int subscribe_status) { this.subscribe_status = subscribe_status; }
    public void setVip(boolean vip) { this.vip = vip; }
}

/*
 * Plain, non-serializable holder for one ranking row: an image url string, a nickname, diamond and
 * star counts and a position. Every field has a getter and setter, and nothing is validated.
 */
package com.galremex.idrinkwaterapp.model;

public class RankItem {
    private String headimageurl;
    private String nickname;
    private int diamonds;
    private int stars;
    private long position;

    /**
     * Argument order is url, nickname, diamonds, stars, position; diamonds and stars are both
     * ints, so swapping them still compiles.
     */
    public RankItem(String headimageurl, String nickname, int diamonds, int stars, long position) {
        this.headimageurl = headimageurl;
        this.nickname = nickname;
        this.diamonds = diamonds;
        this.stars = stars;
        this.position = position;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }


    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getHeadimageurl() {
        return headimageurl;
    }

    public void setHeadimageurl(String headimageurl) {
        this.headimageurl = headimageurl;
    }
}

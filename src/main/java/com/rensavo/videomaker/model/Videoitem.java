package com.rensavo.videomaker.model;

/**
 * One item of the feed, as Gson reads it from the feed's JSON array and as the favourites list keeps it.
 */
public class Videoitem {
    private String video;
    private String image;
    private String userimage;
    private String user;
    private String like;
    private String haha;
    private String title;
    private String created;
    private String name;
    private boolean liked;

    public String getVideo() {
        return video;
    }

    public String getImage() {
        return image;
    }

    public String getUserimage() {
        return userimage;
    }

    public String getUser() {
        return user;
    }

    public String getLike() {
        return like;
    }

    public String getHaha() {
        return haha;
    }

    public String getTitle() {
        return title;
    }

    public String getCreated() {
        return created;
    }

    public String getName() {
        return name;
    }

    public boolean isLike() {
        return liked;
    }

    public void setLike(boolean like) {
        this.liked = like;
    }
}

/*
 * Immutable record of one reward in the user's history, with every field stored exactly as passed.
 * isViewed and viewedAt drive the "Redeemed" date text in RewardHistoryAdapter. id, number and
 * image are only stored and returned here.
 */
package com.garvinor.magnum4d;

/**
 * A reward in the user's history; viewed rewards count as redeemed.
 */
public class RewardHistoryItem {
    private final int id;
    private final String title;
    private final String message;
    private final String number;
    private final String image;
    private final boolean isViewed;
    private final String createdAt;
    /**
     * May be null even when isViewed is true, which is why the adapter checks it before use.
     */
    private final String viewedAt;

    public RewardHistoryItem(int id, String title, String message, String number, String image,
                             boolean isViewed, String createdAt, String viewedAt) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.number = number;
        this.image = image;
        this.isViewed = isViewed;
        this.createdAt = createdAt;
        this.viewedAt = viewedAt;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getNumber() { return number; }
    public String getImage() { return image; }
    public boolean isViewed() { return isViewed; }
    public String getCreatedAt() { return createdAt; }
    public String getViewedAt() { return viewedAt; }
}

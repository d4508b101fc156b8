/*
 * Holds one notification whose statusName decides its category and the button label that goes with
 * it. getButtonLabel checks the data statuses first, then the daily ones, and falls back to a
 * contact label for any other status.
 */
package com.telreza.econnect.model.item;

public class NotificationData {
    private int id;
    private int level;
    private String title;
    private String message;
    private String statusName;
    private String createdAt;



    public NotificationData(int id, int level, String title, String message, String statusName, String createdAt) {
        this.id = id;
        this.level = level;
        this.title = title;
        this.message = message;
        this.statusName = statusName;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Boolean forImsi() {
        // Returns true for every notification, whatever its fields.
        return true;
    }

    public Boolean forData() {
        // Matches only "used_up", "remaining" or "used_up_expired"; a null status throws
        // NullPointerException.
        return getStatusName().equals("used_up") || getStatusName().equals("remaining")
                || getStatusName().equals("used_up_expired");
    }

    public Boolean forDaily() {
        return getStatusName().equals("daily_used_up") || getStatusName().equals("daily_remaining");
    }

    public String getButtonLabel() {
        // For example, "daily_remaining" fails forData, passes forDaily and gives "Make a Refill
        // 100", while an unknown status such as "info" gives "Contact Us".
        if (forData()) {
            return "Make a Top Up";
        } else if (forDaily()) {
            return "Make a Refill 100";
        } else {
            return "Contact Us";
        }
    }
}

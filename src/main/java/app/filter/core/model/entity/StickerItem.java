/*
 * Plain data holder for one shop entry, filled field by field; the public fields and the getters
 * give the same values. status and savePath carry the download state and location once the pack is
 * fetched, and getFileName derives the pack's file name from name.
 */
package app.filter.core.model.entity;

/**
 * One shop item (a sticker, frame or background pack) as the server's shop data lists it. Type 1 is
 * a pack that is downloaded before use; status 2 means it is downloaded.
 */
public class StickerItem {
    public String name;
    public String packageName;
    public String typeName;
    public String url;
    public String thumbUrl;
    public String savePath;
    public int type;
    public int category;
    public int status;
    public boolean premium;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /** The downloaded pack is kept as name.dat beside the folder it unpacks to. */
    public String getFileName() {
        // For example the pack named summer is stored as summer.dat; a null name gives null.dat.
        return name + ".dat";
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDownloaded() {
        // Only the exact value 2 counts; any other status, including the default 0, reads as not
        // downloaded.
        return status == 2;
    }

    public int getCategory() {
        return category;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getPackageName() {
        return packageName;
    }
}

/*
 * Holds texture and overlay indexes, an effect id and an x/y offset as plain fields, with a copy
 * path (copy constructor, copyFrom), a comparison and a reset. The Parcelable methods write and
 * read the five fields in one fixed order, so the state survives being passed through Bundles and
 * Intents.
 */
package app.editor.model.effect;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The filter panel's state for one photo: the chosen texture and overlay (0 = none), the id of the
 * photo it belongs to, and an offset.
 */
public class EffectParams implements Parcelable {
    public static final AtomicInteger idCounter = new AtomicInteger();
    public int textureIndex;
    public int overlayIndex;
    /**
     * Set through setId or copied with copyFrom; it ties the params to a photo.
     */
    public int effectId;
    public float offsetX;
    public float offsetY;

    public EffectParams() {
    }

    public EffectParams(EffectParams other) {
        // Copies every field, the id included.
        copyFrom(other);
    }

    public int getEffectId() {
        return effectId;
    }

    public void setId(int id) {
        effectId = id;
    }

    public void copyFrom(EffectParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
        // The id is copied too, so a copy belongs to the same photo as its source.
        effectId = other.effectId;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    /** Whether the chosen texture or overlay differ. */
    public boolean differsFrom(EffectParams other) {
        // Ignores the id and the offsets. Example: two params with texture 3, overlay 0 and
        // different offsets do not differ.
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        // Only the choices go back to none; the id and the offsets stay as they were.
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order (int, int, int, float, float) must match the read order in
        // createFromParcel, or the fields come back swapped.
        out.writeInt(textureIndex);
        out.writeInt(overlayIndex);
        out.writeInt(effectId);
        out.writeFloat(offsetX);
        out.writeFloat(offsetY);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            EffectParams params = new EffectParams();
            params.textureIndex = in.readInt();
            params.overlayIndex = in.readInt();
            params.effectId = in.readInt();
            params.offsetX = in.readFloat();
            params.offsetY = in.readFloat();
            return params;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}

/*
 * Parcelable pair of a direction number and a list of model file paths, sent to the service by
 * updateModel. writeToParcel and the Parcel constructor must keep the same field order: paths
 * first, then direction.
 */
package com.evrovan.translate.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TranslateModel implements Parcelable {
    private List<String> paths;
    private int direction;

    protected TranslateModel(Parcel in) {
        paths = in.createStringArrayList();
        direction = in.readInt();
    }

    /**
     * Used by the Stub's createTypedArrayList to rebuild each model on the service side.
     */
    public static final Creator<TranslateModel> CREATOR = new Creator<TranslateModel>() {
        @Override
        public TranslateModel createFromParcel(Parcel in) {
            return new TranslateModel(in);
        }

        @Override
        public TranslateModel[] newArray(int size) {
            return new TranslateModel[size];
        }
    };

    public List<String> getPaths() {
        return paths;
    }

    /**
     * Leaves paths null and direction 0, and 0 is itself a labelled direction.
     */
    public TranslateModel() {
    }

    /**
     * Stores the list reference itself; later changes to that list show up here.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths);
        dest.writeInt(direction);
    }

    @Override
    public String toString() {
        return "TranslateModel{" +
                "paths=" + paths +
                ", direction=" + direction +
                '}';
    }
}

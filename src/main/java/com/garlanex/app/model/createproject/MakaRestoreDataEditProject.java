/*
 * Wraps a single public string so it can be passed through a Parcel. writeToParcel and the Parcel
 * constructor carry just that one value, in the same slot.
 */
package com.garlanex.app.model.createproject;

import android.os.Parcel;
import android.os.Parcelable;

public class MakaRestoreDataEditProject implements Parcelable {
	/**
	 * Starts as "" and is read and written directly, since the class has no accessors.
	 */
	public String mIsRestoreData = "";

	public MakaRestoreDataEditProject() {
	}

	protected MakaRestoreDataEditProject(Parcel in) {
		mIsRestoreData = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mIsRestoreData);
	}

	public static final Creator<MakaRestoreDataEditProject> CREATOR = new Creator<MakaRestoreDataEditProject>() {
		@Override
		public MakaRestoreDataEditProject createFromParcel(Parcel in) {
			return new MakaRestoreDataEditProject(in);
		}

		@Override
		public MakaRestoreDataEditProject[] newArray(int size) {
			return new MakaRestoreDataEditProject[size];
		}
	};
}

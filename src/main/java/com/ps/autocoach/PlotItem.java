/*
 * Holds three long values and moves them across a Parcel; writeToParcel and readFromParcel must
 * keep the same field order, first then second, and CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package com.ps.autocoach;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PlotItem implements  Parcelable, Serializable, Cloneable {
	
	private long firstValue = 0;
	private long secondValue = 0;
	private long thirdValue = 0;
	
	public PlotItem(Parcel in) {
		readFromParcel(in);
	}
	

	private void readFromParcel(Parcel in) {

		firstValue = in.readLong();
		secondValue = in.readLong();
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeLong(firstValue);
		dest.writeLong(secondValue);
	}
	
	public static final Parcelable.Creator<PlotItem> CREATOR
	= new Parcelable.Creator<PlotItem>() {
		public PlotItem createFromParcel(Parcel in) {
			return new PlotItem(in);
		}
	
		// Required by Parcelable; newArray only allocates an empty array of the given size.
		public PlotItem[] newArray(int size) {
			return new PlotItem[size];
		}
	};
}

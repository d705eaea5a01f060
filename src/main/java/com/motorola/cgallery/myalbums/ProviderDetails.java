/*
 * Holds three strings naming a provider, a user on that provider and an album on it, and carries
 * them across Android Parcels; splitList turns a list of these records into three parallel string
 * lists.
 */
package com.motorola.cgallery.myalbums;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProviderDetails implements Parcelable {
	public String provider;
	public String providerUserId;
	public String providerAlbumId;

	public ProviderDetails(String provider, String providerUserId, String providerAlbumId) {
		this.provider = provider;
		this.providerUserId = providerUserId;
		this.providerAlbumId = providerAlbumId;
	}

	public ProviderDetails() {
	}
	/**
	 * Reads the fields in the same order writeToParcel writes them; changing one order without the
	 * other silently swaps fields.
	 */
	public ProviderDetails(Parcel in) {
		provider = in.readString();
		providerUserId = in.readString();
		providerAlbumId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(provider);
		dest.writeString(providerUserId);
		dest.writeString(providerAlbumId);
	}

	/**
	 * Rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ProviderDetails createFromParcel(Parcel in) {
			return new ProviderDetails(in);
		}

		@Override
		public ProviderDetails[] newArray(int size) {
			return new ProviderDetails[size];
		}
	};

	/**
	 * Appends to the given lists without clearing them, so index i of each list comes from the
	 * same element; an empty input list leaves all three unchanged.
	 */
	public static void splitList(List<ProviderDetails> providerDetailsList,
			ArrayList<String> providerList, ArrayList<String> providerUserList, ArrayList<String> providerAlbumList) {
		for (ProviderDetails providerDetails : providerDetailsList) {
			providerList.add(providerDetails.provider);
			providerUserList.add(providerDetails.providerUserId);
			providerAlbumList.add(providerDetails.providerAlbumId);
		}
	}
}

/*
 * Parcelable value holding a model's display name, drawable resource id and raw sound resource id,
 * so it can be passed in Intents or Bundles.
 */
package com.pelneren.girlsprotection.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelKind implements Parcelable{
	
	public String model_name;
	public int model_image_id;
	public int model_sound_id;
	
	public ModelKind(String name,int image_id,int sound_id){
		model_name = name;
		model_image_id = image_id;
		model_sound_id = sound_id;
	}
	/**
	 * Reads fields in the order writeToParcel writes them: name, image id, sound id. Changing one
	 * side without the other misaligns every field.
	 */
	public ModelKind(Parcel in) {
		setModel_name(in.readString());
		setModel_image_id(in.readInt());
		setModel_sound_id(in.readInt());
	}
	@Override
	public int describeContents() {
		// Returns zero because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read in ModelKind(Parcel)
		dest.writeString(model_name);
		dest.writeInt(model_image_id);
		dest.writeInt(model_sound_id);
	}
	
	/**
	 * Parcel readers use this to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ModelKind> CREATOR = new Creator<ModelKind>() {
		
		@Override
		public ModelKind[] newArray(int size) {
			return new ModelKind[size];
		}
		
		@Override
		public ModelKind createFromParcel(Parcel source) {
			return new ModelKind(source);
		}
	};
	
	
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	public int getModel_image_id() {
		return model_image_id;
	}
	public void setModel_image_id(int model_image_id) {
		this.model_image_id = model_image_id;
	}
	public int getModel_sound_id() {
		return model_sound_id;
	}
	public void setModel_sound_id(int model_sound_id) {
		this.model_sound_id = model_sound_id;
	}
	
	@Override
	public String toString() {
		// Only the name appears; the image and sound ids are left out of the text.
		return String.format("ModelKind { kind name:%s}", model_name);
	} 
	
}

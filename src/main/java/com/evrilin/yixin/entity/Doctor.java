/*
 * Holds one doctor's profile as plain strings plus a decoded head image. Every setter stores its
 * value unchanged, and every getter returns it as stored.
 */
package com.evrilin.yixin.entity;

import android.graphics.Bitmap;

/**
 * 医生
 */
public class Doctor {
	private String id;
	private String name;
	private String sex;
	private String headThumb;
	private String birthday;
	/**
	 * The picture as a Bitmap, kept separately from the headThumb string; nothing here keeps the
	 * two in step.
	 */
	private Bitmap headBitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadThumb() {
		return headThumb;
	}

	public void setHeadThumb(String headThumb) {
		this.headThumb = headThumb;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public Bitmap getHeadBitmap() {
		return headBitmap;
	}

	public void setHeadBitmap(Bitmap headBitmap) {
		this.headBitmap = headBitmap;
	}
}

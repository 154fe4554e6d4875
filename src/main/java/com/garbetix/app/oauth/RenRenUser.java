/*
 * Holds the user of a RenRen profile answer; the nested Image and BasicInformation types mirror
 * the answer's nested objects, and Sex limits the sex to two constants.
 */
package com.garbetix.app.oauth;

import java.util.List;

/**
 * The user of a RenRen profile answer: name, avatar images (several sizes) and the basic
 * information that holds the sex.
 */
public class RenRenUser {

	public enum Sex {
		MALE, FEMALE
	}

	/**
	 * Pairs a size label with an address; a given size is found by comparing labels across the
	 * avatar list.
	 */
	public static class Image {
		private String size;
		private String url;

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	public static class BasicInformation {
		private Sex sex;

		public Sex getSex() {
			return sex;
		}

		public void setSex(Sex sex) {
			this.sex = sex;
		}
	}

	private String name;
	private List<Image> avatar;
	/**
	 * Null until set, so reading the sex needs a null check on this object before getSex().
	 */
	private BasicInformation basicInformation;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Image> getAvatar() {
		return avatar;
	}

	public void setAvatar(List<Image> avatar) {
		this.avatar = avatar;
	}

	public BasicInformation getBasicInformation() {
		return basicInformation;
	}

	public void setBasicInformation(BasicInformation basicInformation) {
		this.basicInformation = basicInformation;
	}
}

/*
 * Mirrors a whole user page: the profile fields it shares with User, then counts, the following
 * flag, the latest SubNote and TravelDate with their totals, a Photo list and six detail strings.
 * copyFromUser is the only method with logic and is the inverse of User.fromPage. The same
 * thirteen fields move in each direction, so a new profile field needs both methods changed to
 * survive a round trip.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's page (data.user of the user-page calls): profile, counts, latest post,
 * latest travel date, photos and the profile details (zy occupation, jbdx relationship,
 * xflx spending, ysyq income, zsyq housing, mdxg industry).
 */
public class UserPage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The fields from id to signature, plus local_bg, are the thirteen that copyFromUser and
	 * User.fromPage exchange; all the others exist only on the page.
	 */
	private int id;
	private String username;
	private String img;
	private String small_img;
	private int sex;
	private int age;
	private long birthday;
	private int constellation;
	private String city;
	private String province;
	private Location location;
	private String signature;
	/**
	 * A plain string here, unlike the TravelNoteTag object in TravelNote; it is never copied to or
	 * from User.
	 */
	private String tags;
	/**
	 * Only local_bg has a counterpart in User; bg is neither copied nor stored in the user table.
	 */
	private String bg;
	private String local_bg;
	private int level;
	/**
	 * Reads false when the page arrives without it.
	 */
	private boolean following;
	private int followers_amount;
	private int following_amount;
	private int note_likes;
	/**
	 * yueyou_amount and yueYouCount are separate properties with their own accessors; setting one
	 * leaves the other unchanged.
	 */
	private int yueyou_amount;
	private int been_there_amount;
	private int want_to_amount;
	/**
	 * Like yueYou below, this pairs a single item with a count; the item stays null when none was
	 * set.
	 */
	private SubNote note;
	private int noteCount;
	private TravelDate yueYou;
	private int yueYouCount;
	/**
	 * Null until set, so a page without photos can hold null instead of an empty list.
	 */
	private List<Photo> photos;
	private String zy;
	private String jbdx;
	private String xflx;
	private String ysyq;
	private String zsyq;
	private String mdxg;

	/**
	 * Copies the profile fields a User carries onto this page.
	 */
	public void copyFromUser(User user) {
		// Overwrites only the profile fields and leaves counts, flags, note, yueYou, photos, tags,
		// bg and the detail strings as they were. A null user throws NullPointerException here,
		// and the Location instance becomes shared with the user, not copied.
		id = user.getId();
		username = user.getUsername();
		img = user.getImg();
		small_img = user.getSmall_img();
		sex = user.getSex();
		age = user.getAge();
		birthday = user.getBirthday();
		constellation = user.getConstellation();
		signature = user.getSignature();
		city = user.getCity();
		province = user.getProvince();
		location = user.getLocation();
		local_bg = user.getLocal_bg();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getLocal_bg() {
		return local_bg;
	}

	public void setLocal_bg(String local_bg) {
		this.local_bg = local_bg;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public int getFollowers_amount() {
		return followers_amount;
	}

	public void setFollowers_amount(int followers_amount) {
		this.followers_amount = followers_amount;
	}

	public int getFollowing_amount() {
		return following_amount;
	}

	public void setFollowing_amount(int following_amount) {
		this.following_amount = following_amount;
	}

	public int getNote_likes() {
		return note_likes;
	}

	public void setNote_likes(int note_likes) {
		this.note_likes = note_likes;
	}

	public int getYueyou_amount() {
		return yueyou_amount;
	}

	public void setYueyou_amount(int yueyou_amount) {
		this.yueyou_amount = yueyou_amount;
	}

	public int getBeen_there_amount() {
		return been_there_amount;
	}

	public void setBeen_there_amount(int been_there_amount) {
		this.been_there_amount = been_there_amount;
	}

	public int getWant_to_amount() {
		return want_to_amount;
	}

	public void setWant_to_amount(int want_to_amount) {
		this.want_to_amount = want_to_amount;
	}

	public SubNote getNote() {
		return note;
	}

	public void setNote(SubNote note) {
		this.note = note;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	public TravelDate getYueYou() {
		return yueYou;
	}

	public void setYueYou(TravelDate yueYou) {
		this.yueYou = yueYou;
	}

	public int getYueYouCount() {
		return yueYouCount;
	}

	public void setYueYouCount(int yueYouCount) {
		this.yueYouCount = yueYouCount;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

	public String getZy() {
		return zy;
	}

	public void setZy(String zy) {
		this.zy = zy;
	}

	public String getJbdx() {
		return jbdx;
	}

	public void setJbdx(String jbdx) {
		this.jbdx = jbdx;
	}

	public String getXflx() {
		return xflx;
	}

	public void setXflx(String xflx) {
		this.xflx = xflx;
	}

	public String getYsyq() {
		return ysyq;
	}

	public void setYsyq(String ysyq) {
		this.ysyq = ysyq;
	}

	public String getZsyq() {
		return zsyq;
	}

	public void setZsyq(String zsyq) {
		this.zsyq = zsyq;
	}

	public String getMdxg() {
		return mdxg;
	}

	public void setMdxg(String mdxg) {
		this.mdxg = mdxg;
	}

}

/*
 * Serves both as the user object of server answers and as the ORMLite row of table "user".
 * Annotated fields become columns, while distance, ak, type and admin live only in memory.
 * fromPage is the mirror of UserPage.copyFromUser, and equals/hashCode make id the whole identity.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A user profile; cached in table "user" (key id). ak, type and admin come only with the
 * signed-in user's own record and are not stored. User 10000 is the system account.
 */
@DatabaseTable(tableName = "user")
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes this a key the code sets rather than one the database generates, so a user
	 * must carry its id before it is created in the table.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "username")
	private String username;
	@DatabaseField(columnName = "img")
	private String img;
	@DatabaseField(columnName = "small_img")
	private String small_img;
	/**
	 * Without a columnName, ORMLite names these columns after the fields.
	 */
	@DatabaseField
	private int sex;
	@DatabaseField
	private int age;
	@DatabaseField
	private long birthday;
	@DatabaseField
	private int constellation;
	@DatabaseField(columnName = "signature")
	private String signature;
	@DatabaseField(columnName = "local_bg")
	private String local_bg;
	@DatabaseField(columnName = "province")
	private String province;
	@DatabaseField(columnName = "city")
	private String city;
	/**
	 * Only the Location's id is kept, in column locationId; foreignAutoCreate inserts a Location
	 * that has no id yet, and foreignAutoRefresh loads the full Location when a user is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, foreignAutoCreate = true, columnName = "locationId")
	private Location location;
	private int distance;
	private String ak;
	private int type;
	private boolean admin;

	/**
	 * The profile part of a user page.
	 */
	public static User fromPage(UserPage page) {
		// Only profile fields are copied: distance, ak, type and admin keep 0, null and false, and
		// the page's counts and photos are dropped. The Location is the page's own instance, not a
		// copy.
		User user = new User();
		user.id = page.getId();
		user.username = page.getUsername();
		user.img = page.getImg();
		user.small_img = page.getSmall_img();
		user.sex = page.getSex();
		user.age = page.getAge();
		user.birthday = page.getBirthday();
		user.constellation = page.getConstellation();
		user.signature = page.getSignature();
		user.city = page.getCity();
		user.province = page.getProvince();
		user.location = page.getLocation();
		user.local_bg = page.getLocal_bg();
		return user;
	}

	/**
	 * Users are equal by id, so sets of chosen users hold each user once.
	 */
	@Override
	public boolean equals(Object o) {
		// Names and images are ignored: any two users with id 42 are equal, and so are all users
		// whose id was never set.
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		// Matches equals, because equal ids give equal hash codes.
		return id;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getLocal_bg() {
		return local_bg;
	}

	public void setLocal_bg(String local_bg) {
		this.local_bg = local_bg;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

}

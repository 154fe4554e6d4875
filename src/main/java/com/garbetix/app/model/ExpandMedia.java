/*
 * Holds one media entry's text, place, counters, author, nested photos, links and video fields,
 * and moves it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel form a pair: each field is written and read back in one fixed sequence, so the
 * stream carries no field names and only position tells values apart. CREATOR is the hook Android
 * uses to rebuild instances, and the nested Status enum travels as its ordinal. Apart from
 * parceling, the class is plain getters and setters with no validation.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ExpandMedia implements Parcelable {
    private String address;
    private String city;
    private String country;
    private long create_time;
    private int id;
    private int likes;
    private List<Links> links;
    private Location location;
    private boolean has_photo;
    private int nearby_count;
    private List<NestedPhoto> photos;
	private long play_time;
    private int reply_amount;
    private long reply_time;
    private String tags;
    private String text;
    private User user;
    private int view_amount;
    private String video_img;
    private String video_key;
    private String video_hls;
    /**
     * May be a null reference, which is distinct from the Status.NULL constant; both survive a
     * parcel round trip as different values.
     */
    private Status video_status;
    private boolean liked;

    /**
     * Leaves every field at its Java default: null references, zero counts and times, false flags
     * and a null status.
     */
    public ExpandMedia() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side without the other shifts every later read onto the wrong bytes.
     */
    protected ExpandMedia(Parcel in) {
        id = in.readInt();
        play_time = in.readLong();
        // Location and User go through writeSerializable and readSerializable, so both types must
        // be Serializable and are carried by Java serialization inside the parcel rather than as
        // Parcelables.
        location = (Location) in.readSerializable();
        text = in.readString();
        create_time = in.readLong();
        reply_time = in.readLong();
        // Pairs with writeTypedList(photos); a null list is written as a -1 count and comes back
        // as null, not as an empty list.
        photos = in.createTypedArrayList(NestedPhoto.CREATOR);
        // Booleans travel as one byte; any nonzero byte reads back as true, and writeToParcel only
        // ever writes 1 or 0.
        has_photo = in.readByte() != 0;
        address = in.readString();
        city = in.readString();
        country = in.readString();
        likes = in.readInt();
        liked = in.readByte() != 0;
        reply_amount = in.readInt();
        user = (User) in.readSerializable();
        tags = in.readString();
        nearby_count = in.readInt();
        view_amount = in.readInt();
        links = in.createTypedArrayList(Links.CREATOR);
        video_img = in.readString();
        video_key = in.readString();
        video_hls=in.readString();
        // A value of -1 means the status was null; any other value is used as an index into
        // Status.values(), so it must lie between 0 and 3. Example: COMPLETED is written as 2 and
        // read back as values()[2], which is COMPLETED.
        int tmp = in.readInt();
        video_status = tmp == -1 ? null : Status.values()[tmp];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    public int getLikes() {
        return likes;
    }

    public List<Links> getLinks() {
        return links;
    }

    public Location getLocation() {
        return location;
    }

    public int getNearby_count() {
        return nearby_count;
    }

    public List<NestedPhoto> getPhotos() {
        return photos;
    }

    public long getPlay_time() {
        return play_time;
    }

    public int getReply_amount() {
        return reply_amount;
    }

    public long getReply_time() {
        return reply_time;
    }

    public String getTags() {
        return tags;
    }

    public String getText() {
        return text;
    }

    public User getUser() {
        return user;
    }

    public String getVideo_hls() {
        return video_hls;
    }

    public String getVideo_img() {
        return video_img;
    }

    public String getVideo_key() {
        return video_key;
    }

    public Status getVideo_status() {
        return video_status;
    }

    public int getView_amount() {
        return view_amount;
    }

    public boolean isHas_photo() {
        return has_photo;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setHas_photo(boolean has_photo) {
        this.has_photo = has_photo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLinks(List<Links> links) {
        this.links = links;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setNearby_count(int nearby_count) {
        this.nearby_count = nearby_count;
    }

    public void setPhotos(List<NestedPhoto> photos) {
        this.photos = photos;
    }

    public void setPlay_time(long play_time) {
        this.play_time = play_time;
    }

    public void setReply_amount(int reply_amount) {
        this.reply_amount = reply_amount;
    }

    public void setReply_time(long reply_time) {
        this.reply_time = reply_time;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVideo_hls(String video_hls) {
        this.video_hls = video_hls;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
    }

    public void setVideo_status(Status video_status) {
        this.video_status = video_status;
    }

    public void setView_amount(int view_amount) {
        this.view_amount = view_amount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument i is ignored; every field goes out in the same sequence the Parcel
        // constructor reads.
        parcel.writeInt(id);
        parcel.writeLong(play_time);
        parcel.writeSerializable(location);
        parcel.writeString(text);
        parcel.writeLong(create_time);
        parcel.writeLong(reply_time);
        parcel.writeTypedList(photos);
        parcel.writeByte((byte) (has_photo ? 1 : 0));
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeInt(likes);
        parcel.writeByte((byte) (liked ? 1 : 0));
        parcel.writeInt(reply_amount);
        parcel.writeSerializable(user);
        parcel.writeString(tags);
        parcel.writeInt(nearby_count);
        parcel.writeInt(view_amount);
        parcel.writeTypedList(links);
        parcel.writeString(video_img);
        parcel.writeString(video_key);
        parcel.writeString(video_hls);
        // A null status becomes -1 so the reader can tell it apart from NULL, whose ordinal is 0;
        // reordering the Status constants changes these numbers.
        parcel.writeInt(video_status == null ? -1 : video_status.ordinal());
    }

    /**
     * Android looks up this static field to rebuild ExpandMedia objects; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ExpandMedia> CREATOR = new Creator<ExpandMedia>() {
        @Override
        public ExpandMedia createFromParcel(Parcel in) {
            return new ExpandMedia(in);
        }

        @Override
        public ExpandMedia[] newArray(int size) {
            return new ExpandMedia[size];
        }
    };
    
    /**
     * Declaration order fixes each constant's ordinal (NULL 0, UNTREATED 1, COMPLETED 2, ERROR 3),
     * and those ordinals are what the parcel carries.
     */
    public enum Status {
        NULL,
        UNTREATED,
        COMPLETED,
        ERROR
    }
}

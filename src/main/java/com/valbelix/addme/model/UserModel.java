/*
 * Describes another user as the app receives it: built from a JSON object with fallback defaults,
 * or rebuilt from a Parcel when passed between components. Gender and audience settings are kept
 * as int codes, which UserForm turns into words. Tags are kept as a Tag array, which tagsToString
 * joins into one line. writeToParcel and CREATOR share a fixed field order, store booleans as 1 or
 * 0 ints, and write tags last as a Parcelable array.
 */
package com.valbelix.addme.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserModel
        // Parcelable是进程间传递用户定义对象的数据容器,可以在进程间传递数据
        // implements 相当于继承了java的接口，只不过是Android自己定义的一个内置接口。
        implements Parcelable {
    /**************************************** Const ****************************************/
    public static final String EXTRA_USER_LIST = "user_list";
    public static final String EXTRA_USER_POSITION = "user_position";

    /**************************************** Attrs ****************************************/
    // 缺省用户编号
    public int userId;
    // 缺省用户年龄
    public int age;
    // 缺省用户性别
    public int gender;
    // 缺省用户浏览数
    public int viewedCount;
    // 缺省用户喜欢数
    public int likedCount;
    // 缺省用户感兴趣的性别
    public int interestedIn;
    /**
     * Uses the same codes as interestedIn, as UserForm reads them: 0 is everyone, 1 is guys, and
     * any other value is girls.
     */
    public int showToGender;
    /**
     * Lower bound of the age range this profile is shown to; 0 when the JSON lacks the key.
     */
    public int showToAgeMin;
    public int showToAgeMax;
    // 缺省用户充值金币数
    public int coins;

    // 缺省用户名称
    public String name;
    // 缺省用户头像
    public String photoURL;
    // 缺省用户头像缩略图
    public String photoTinyURL;
    public String bio;
    public String scUsername;
    public String igUsername;
    public String kikUsername;

    // 当前登录用户是否喜欢此用户
    public boolean isLike;
    /**
     * Read from "is_locked"; false when the key is missing.
     */
    public boolean isLocked;
    // 是否为会员
    public boolean isVIP;
    // 是否设置featured
    public boolean isFeatured;
    // 是否为热门用户
    public boolean isPopular;
    // Featured 时间戳
    public int featuredTime;
    /**
     * The raw "last" string from the JSON, kept unparsed; empty when the key is missing.
     */
    public String last;
    // 用户标签信息
    public Tag[] tags = null;

    /********************************** Function ************************************/
    public UserModel() {
    }

    // 从Json数据创建
    public UserModel(JSONObject json) {
        // optInt, optString and optBoolean never throw on a missing key; they return 0, an empty
        // string and false, so absent fields do not stop parsing.
        userId = json.optInt("id");
        name = json.optString("name");
        age = json.optInt("age");
        gender = json.optInt("gender");
        photoURL = json.optString("photo_url");
        photoTinyURL = json.optString("photo_tiny_url");
        bio = json.optString("bio");
        viewedCount = json.optInt("viewed_count");
        likedCount = json.optInt("liked_count");
        scUsername = json.optString("snapchat_username");
        igUsername = json.optString("instagram_username");
        kikUsername = json.optString("kik_username");
        interestedIn = json.optInt("interested_in");
        showToGender = json.optInt("show_to_gender");
        showToAgeMin = json.optInt("show_to_age_min");
        showToAgeMax = json.optInt("show_to_age_max");
        coins = json.optInt("coins");
        isLike = json.optBoolean("is_like");
        isLocked = json.optBoolean("is_locked");
        isVIP = json.optBoolean("is_vip");
        isFeatured = json.optBoolean("is_featured");
        isPopular = json.optBoolean("is_popular");
        featuredTime = json.optInt("feature_time");
        last = json.optString("last");

        // tags stays null for a missing or empty array. Otherwise it gets one slot per element,
        // and an element that is not a JSON object leaves its slot null.
        JSONArray jsonArray = json.optJSONArray("tags");
        if (jsonArray != null) {
            int len = jsonArray.length();
            if (len > 0) {
                tags = new Tag[len];
                for (int i = 0; i < len; ++i) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Tag tag = new Tag(jsonObject);
                        tags[i] = tag;
                    }
                }
            }

        }
    }

    /**
     * Joins the names with a "#" prefix and single spaces, so tags named "fun" and "music" give
     * "#fun #music". Returns null when tags is null, and also for a zero-length array, because the
     * loop never runs.
     */
    public String tagsToString() {
        if (tags == null) {
            return null;
        }
        String tagString = null;
        for (int i = 0; i < tags.length; ++i) {
            if (i == 0) {
                tagString = "#" + tags[0].tagName;
            } else {
                tagString += " #" + tags[i].tagName;
            }
        }
        return tagString;
    }

    // 实现Parcelable必须的方法,返回0
    @Override
    public int describeContents() {
        return 0;
    }

    // 写到包裹中
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written in the same order CREATOR reads them; a new field has to be added
        // at the same position in both.
        dest.writeInt(userId);
        dest.writeInt(age);
        dest.writeInt(gender);
        dest.writeInt(viewedCount);
        dest.writeInt(likedCount);
        dest.writeInt(interestedIn);
        dest.writeInt(showToGender);
        dest.writeInt(showToAgeMin);
        dest.writeInt(showToAgeMax);
        dest.writeInt(coins);
        dest.writeString(name);
        dest.writeString(photoURL);
        dest.writeString(photoTinyURL);
        dest.writeString(bio);
        dest.writeString(scUsername);
        dest.writeString(igUsername);
        dest.writeString(kikUsername);
        // Booleans are written as 1 or 0 ints and read back as true only for 1.
        dest.writeInt(isLike ? 1 : 0);
        dest.writeInt(isLocked ? 1 : 0);
        dest.writeInt(isVIP ? 1 : 0);
        dest.writeInt(isFeatured ? 1 : 0);
        dest.writeInt(isPopular ? 1 : 0);
        dest.writeInt(featuredTime);
        dest.writeString(last);
        // tags may be null; CREATOR checks for a null array when reading it back.
        dest.writeParcelableArray(tags, 0);
    }

    // 用于从包裹中读取数据,动态创建Bean对象
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        public UserModel createFromParcel(Parcel source) {
            UserModel userModel = new UserModel();
            userModel.userId = source.readInt();
            userModel.age = source.readInt();
            userModel.gender = source.readInt();
            userModel.viewedCount = source.readInt();
            userModel.likedCount = source.readInt();
            userModel.interestedIn = source.readInt();
            userModel.showToGender = source.readInt();
            userModel.showToAgeMin = source.readInt();
            userModel.showToAgeMax = source.readInt();
            userModel.coins = source.readInt();
            userModel.name = source.readString();
            userModel.photoURL = source.readString();
            userModel.photoTinyURL = source.readString();
            userModel.bio = source.readString();
            userModel.scUsername = source.readString();
            userModel.igUsername = source.readString();
            userModel.kikUsername = source.readString();
            userModel.isLike = source.readInt() == 1;
            userModel.isLocked = source.readInt() == 1;
            userModel.isVIP = source.readInt() == 1;
            userModel.isFeatured = source.readInt() == 1;
            userModel.isPopular = source.readInt() == 1;
            userModel.featuredTime = source.readInt();
            userModel.last = source.readString();
            // readParcelableArray returns Parcelable[], which cannot be cast to Tag[] as a whole,
            // so each element is cast and copied into a new Tag array.
            Parcelable[] parcelables = source.readParcelableArray(Tag.class.getClassLoader());
            if (parcelables == null) {
                userModel.tags = null;
            } else {
                userModel.tags = new Tag[parcelables.length];
                for (int i = 0; i < parcelables.length; ++i) {
                    userModel.tags[i] = (Tag) parcelables[i];
                }
            }

            return userModel;
        }

        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}

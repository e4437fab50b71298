/*
 * Holds profile and sign-up input as mutable public fields, checks it, and passes it between
 * components as a Parcelable. It can be filled from a UserModel, which turns the model's numeric
 * gender and audience codes into the words "male"/"female" and "everyone"/"guys"/"girls" that the
 * gender check accepts. The isBlank and isValidate checks read the fields as they are at call
 * time, so set the fields before checking them. writeToParcel and CREATOR must write and read the
 * same fields in the same order.
 */
package com.valbelix.addme.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.valbelix.addme.util.StringUtil;

public class UserForm implements Parcelable {
    // 数据项
    public String email;
    public String password;
    public String name;
    public int age;
    public String gender;
    /**
     * The only field with an explicit default; it stays null until a picture is set, and the
     * UserModel constructor never fills it.
     */
    public Bitmap photo = null;
    public String snapchat_username;
    public String instagram_username;
    public String kik_username;

    /**
     * Tag names joined as "#a #b", as built by UserModel.tagsToString; null when the model has no
     * tags.
     */
    public String tags;
    public String bio;
    public String interestedIn;
    public String showToGender;
    /**
     * Audience age range, copied straight from the model's int fields.
     */
    public int showToAgeMin;
    public int showToAgeMax;

    public UserForm() {

    }

    /**
     * Copies the model field by field; email, password and photo stay null because the model has
     * none of them. Gender code 1 gives "male" and any other value gives "female", so codes 0 and
     * 2 both read as female.
     */
    public UserForm(UserModel userModel) {
        this.snapchat_username = userModel.scUsername;
        this.instagram_username = userModel.igUsername;
        this.kik_username = userModel.kikUsername;
        this.age = userModel.age;
        this.gender = userModel.gender == 1 ? "male" : "female";
        this.tags = userModel.tagsToString();
        this.name = userModel.name;
        this.bio = userModel.bio;
        // Audience codes map 0 to "everyone", 1 to "guys" and every other value to "girls"; for
        // example, 2 gives "girls".
        this.interestedIn = userModel.interestedIn == 0 ? "everyone" : userModel.interestedIn == 1 ? "guys" : "girls";
        this.showToGender = userModel.showToGender == 0 ? "everyone" : userModel.showToGender == 1 ? "guys" : "girls";
        this.showToAgeMin = userModel.showToAgeMin;
        this.showToAgeMax = userModel.showToAgeMax;
    }

    /**
     * True only when all three usernames are blank; one filled handle is enough to make it false.
     */
    public boolean isBlankUsername() {
        return isBlankSc() && isBlankIg() && isBlankKk();
    }

    public boolean isBlankEmail() {
        return StringUtil.isBlank(email);
    }

    public boolean isValidateEmail() {
        return StringUtil.validateEmail(email);
    }

    public boolean isBlankPassword() {
        return StringUtil.isBlank(password);
    }

    public boolean isValidatePassword() {
        if (isBlankPassword()) {
            return false;
        } else {
            // Accepts 6 to 17 characters: a 6-letter password passes, while a 5-letter or
            // 18-letter one fails.
            return password.length() > 5 && password.length() < 18;
        }
    }

    public boolean isValidateAge() {
        // Accepts 13 through 99; the default 0 of a new form fails.
        return age > 12 && age < 100;
    }

    public boolean isBlankGender() {
        return StringUtil.isBlank(gender);
    }

    public  boolean isValidateGender() {
        if (isBlankGender()) {
            return false;
        } else {
            // The comparison is case-sensitive, so "Male" is rejected.
            return "male".equals(gender) || "female".equals(gender);
        }
    }

    public boolean isBlankName() {
        return StringUtil.isBlank(name);
    }

    /**
     * Checks usernames, age and gender only; email, password and name are left to their own
     * methods.
     */
    public boolean isValidate() {
        return !isBlankUsername() && isValidateAge() && isValidateGender();
    }

    public boolean isBlankSc() {
        return StringUtil.isBlank(snapchat_username);
    }

    public boolean isBlankIg() {
        return StringUtil.isBlank(instagram_username);
    }

    public boolean isBlankKk() {
        return StringUtil.isBlank(kik_username);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in CREATOR exactly, because a Parcel is read back
        // in sequence with no field names.
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(gender);
        // The Bitmap is written as a nested Parcelable and read back with Bitmap's class loader.
        dest.writeParcelable(photo, 0);
        dest.writeString(snapchat_username);
        dest.writeString(instagram_username);
        dest.writeString(kik_username);
        dest.writeString(tags);
        dest.writeString(bio);
        dest.writeString(interestedIn);
        dest.writeString(showToGender);
        dest.writeInt(showToAgeMin);
        dest.writeInt(showToAgeMax);
    }

    public static final Parcelable.Creator<UserForm> CREATOR = new Parcelable.Creator<UserForm>() {
        public UserForm createFromParcel(Parcel source) {
            UserForm userForm = new UserForm();
            userForm.email = source.readString();
            userForm.password = source.readString();
            userForm.name = source.readString();
            userForm.age = source.readInt();
            userForm.gender = source.readString();
            userForm.photo = source.readParcelable(Bitmap.class.getClassLoader());
            userForm.snapchat_username = source.readString();
            userForm.instagram_username = source.readString();
            userForm.kik_username = source.readString();
            userForm.tags = source.readString();
            userForm.bio = source.readString();
            userForm.interestedIn = source.readString();
            userForm.showToGender = source.readString();
            userForm.showToAgeMin = source.readInt();
            userForm.showToAgeMax = source.readInt();

            return userForm;
        }

        public UserForm[] newArray(int size) {
            return new UserForm[size];
        }
    };
}

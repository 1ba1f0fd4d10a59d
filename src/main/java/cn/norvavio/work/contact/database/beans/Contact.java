/*
 * Extends the base contact with personal details: sex, job number, a separate nickname, birthday,
 * remark, description and hobby. It also has contact count, pinyin name and name type, which only
 * toString reads. Sex is an enum whose integer codes convert both ways through getValue and
 * fromValue. The separate nickname is read through getNickname2, while the inherited getNickname
 * still returns the name. getUIContactType replaces the fixed base value with a mapping from the
 * type set by setContactType.
 */
package cn.norvavio.work.contact.database.beans;

public class Contact extends BaseContact {
    public static enum SEX {
        male(1),
        female(2),
        unknown(0);

        private int value;

        SEX(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 1 and 2 map to male and female. Default sits just before case 0, so any other
         * code, such as 7 or -1, falls through to unknown.
         */
        public static SEX fromValue(int value) {
            switch (value) {
                case 1:
                    return male;
                case 2:
                    return female;
                default:
                case 0:
                    return unknown;
            }
        }
    }

    /**
     * This stays null until setSex is called, so getSex can return null and toString then prints
     * "null".
     */
    private SEX sex;
    private int contactTimes;
    private String jobNumber;
    private String pinyinName;
    private int nameType;
    private String nickname;
    private long birthday;
    private String remark;
    private String description;
    private String hobby;

    public SEX getSex() {
        return sex;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setSex(SEX sex) {
        this.sex = sex;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname2() {
        return nickname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getHobby() {
        return hobby;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Contact type 1 maps to UI type 1, 2 to 0 and 3 to 10. Any other type, such as 0 or 4, maps
     * to 6, the same value as the base class default.
     */
    @Override
    public int getUIContactType() {
        int type;
        switch (getContactType()) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 0;
                break;
            case 3:
                type = 10;
                break;
            default:
                type = 6;
                break;
        }
        return type;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "mName='" + name + '\'' +
                ", mSex=" + sex +
                ", mPortrait='" + portrait + '\'' +
                ", mContacts_times=" + contactTimes +
                ", mLastContactTime=" + lastContactTime +
                ", mStarred=" + starred +
                ", mJobNumber='" + jobNumber + '\'' +
                ", mContactId='" + contactId + '\'' +
                ", mPinyinName='" + pinyinName + '\'' +
                ", mNameType=" + nameType +
                ", mNickName='" + nickname + '\'' +
                ", mBirthday='" + birthday + '\'' +
                ", mDescription='" + description + '\'' +
                ", mHobby='" + hobby + '\'' +
                ", mDatas=" + datas +
                '}';
    }
}

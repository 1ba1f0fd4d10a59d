/*
 * Mutable profile bean for one user, with package-private fields and plain accessors. sex is kept
 * as a raw string, and isMale and isFemale compare it with the private one-letter codes MALE and
 * FEMALE. Date fields are longs with no unit conversion, and the int sign fields are stored
 * without range checks. Every setter assigns directly, with no validation.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class User
{
    /**
     * Private, so callers cannot compare sex against these codes themselves and must go through
     * isMale or isFemale.
     */
    private final static String MALE   = "m";    // 男性
    private final static String FEMALE = "f";    // 女性
    
    String  avatar;
    /**
     * Separate from avatar; the two are set and read independently, and nothing here derives one
     * from the other.
     */
    String  avatarHD;
    String  userId;
    String  realName;
    String  nickname;
    String  homeTown;                            // 家乡
    /**
     * A long that defaults to 0 when unset, so 0 cannot be told apart from "not provided".
     */
    long    birthday;
    /**
     * Any int is accepted; no range is enforced.
     */
    int     starSign;                            // 星座
    int     animalSign;                          // 属相
    /**
     * Free-form string. Only "m" and "f" are recognised by the sex predicates.
     */
    String  sex;
    String  homePage;                            // 个人主页
    long    registrationDate;                    // 注册时间
    String  description;                         // 个人描述
    String  employeeId;                          // 员工编号
    long    careerDate;                          // 从业时间
    String  address;                             // 地址
    String  postCode;                            // 邮政编码
    String  education;                           // 教育背景
    String  school;                              // 学校
    long    modifyDate;                          // 用户信息修改日期
    /**
     * Plain string; it is independent of description and is stored as given.
     */
    String  statusMessage;                       // 用户签名信息
    
    public String getAddress() {
        return address;
    }
    
    /**
     * @return the animalSign
     */
    public int getAnimalSign() {
        return animalSign;
    }
    
    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }
    
    public String getAvatarHD() {
        return avatarHD;
    }
    
    public long getBirthday() {
        return birthday;
    }
    
    public long getCareerDate() {
        return careerDate;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getEducation() {
        return education;
    }
    
    public String getEmployeeId() {
        return employeeId;
    }
    
    /**
     * @return the homePage
     */
    public String getHomePage() {
        return homePage;
    }
    
    public String getHomeTown() {
        return homeTown;
    }
    
    public long getModifyDate() {
        return modifyDate;
    }
    
    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }
    
    public String getPostCode() {
        return postCode;
    }
    
    public String getRealName() {
        return realName;
    }
    
    public long getRegistrationDate() {
        return registrationDate;
    }
    
    public String getSchool() {
        return school;
    }
    
    public String getSex() {
        return sex;
    }
    
    /**
     * @return the starSign
     */
    public int getStarSign() {
        return starSign;
    }
    
    public String getStatusMessage() {
        return statusMessage;
    }
    
    public String getUserId() {
        return userId;
    }
    
    /**
     * Calling equals on the constant works even when sex is null, which returns false. The match
     * is case-sensitive, so "F" also gives false.
     */
    public boolean isFemale() {
        return FEMALE.equals(sex);
    }
    
    /**
     * Like isFemale, this is false for null or any string other than "m". A user can therefore be
     * neither male nor female.
     */
    public boolean isMale() {
        return MALE.equals(sex);
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    /**
     * @param animalSign
     *            the animalSign to set
     */
    public void setAnimalSign(int animalSign) {
        this.animalSign = animalSign;
    }
    
    /**
     * @param avatar
     *            the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    
    public void setAvatarHD(String avatarHD) {
        this.avatarHD = avatarHD;
    }
    
    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }
    
    public void setCareerDate(long careerDate) {
        this.careerDate = careerDate;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setEducation(String education) {
        this.education = education;
    }
    
    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
    
    /**
     * @param homePage
     *            the homePage to set
     */
    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }
    
    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }
    
    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }
    
    /**
     * @param nickname
     *            the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
    
    public void setRealName(String realName) {
        this.realName = realName;
    }
    
    public void setRegistrationDate(long registrationDate) {
        this.registrationDate = registrationDate;
    }
    
    public void setSchool(String school) {
        this.school = school;
    }
    
    /**
     * Any string, or null, is stored. Values other than "m" and "f" make both isMale and isFemale
     * return false.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }
    
    /**
     * @param starSign
     *            the starSign to set
     */
    public void setStarSign(int starSign) {
        this.starSign = starSign;
    }
    
    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
    
    /**
     * Stored as given, with no null or format check.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
}

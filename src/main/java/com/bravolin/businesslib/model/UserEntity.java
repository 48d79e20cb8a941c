/*
 * Carries an account's profile, device and session fields as one serializable value. It offers a
 * no-argument constructor for filling by setters and a constructor that takes all 21 fields in
 * declaration order. Each field has a getter and setter, and no method validates or derives
 * anything.
 */
package com.bravolin.businesslib.model;

/**
 * The account as other modules see it through SignArouterService; the sign module's UserInfo extends it.
 */
public class UserEntity implements java.io.Serializable {
    /**
     * The serialization id is computed from the class's shape, so adding, removing or retyping a
     * field here or in a subclass makes streams written earlier fail to read. Every field is
     * non-transient, so all of them, password and token included, go into the stream.
     */
    private int userId;
    private String username;
    private String password;
    private String phone;
    private String macAddress;
    private String email;
    private int sex;
    private String birthday;
    private String photo;
    private int accType;
    private String countryCode;
    private String imConnect;
    private int logStatus;
    private String createTime;
    private int appTypeId;
    private int callStatus;
    private String token;
    private String phoneModel;
    /**
     * The only boxed field: relationProId may be null, while the int fields default to 0 when
     * unset.
     */
    private Integer relationProId;
    private String bssId;
    private String ssId;

    /**
     * Leaves every field at its default: 0 for ints, and null for the strings and relationProId.
     */
    public UserEntity() {
    }

    /**
     * Arguments follow field order exactly. Many neighbours share a type (username, password and
     * phone are all String), so a swapped pair compiles without error and stores values in the
     * wrong fields.
     */
    public UserEntity(int userId, String username, String password, String phone, String macAddress, String email, int sex, String birthday, String photo, int accType, String countryCode, String imConnect, int logStatus, String createTime, int appTypeId, int callStatus, String token, String phoneModel, Integer relationProId, String bssId, String ssId) {
        this.userId = userId;
        this.username = username;
        this.password = password;
        this.phone = phone;
        this.macAddress = macAddress;
        this.email = email;
        this.sex = sex;
        this.birthday = birthday;
        this.photo = photo;
        this.accType = accType;
        this.countryCode = countryCode;
        this.imConnect = imConnect;
        this.logStatus = logStatus;
        this.createTime = createTime;
        this.appTypeId = appTypeId;
        this.callStatus = callStatus;
        this.token = token;
        this.phoneModel = phoneModel;
        this.relationProId = relationProId;
        this.bssId = bssId;
        this.ssId = ssId;
    }

    /**
     * userId is a primitive int, so an unset value reads as 0, not null.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * photo is a String, not image data; nothing here loads or checks it.
     */
    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getImConnect() {
        return imConnect;
    }

    public void setImConnect(String imConnect) {
        this.imConnect = imConnect;
    }

    public int getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(int logStatus) {
        this.logStatus = logStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getAppTypeId() {
        return appTypeId;
    }

    public void setAppTypeId(int appTypeId) {
        this.appTypeId = appTypeId;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    /**
     * May return null, and unboxing that into an int throws NullPointerException.
     */
    public Integer getRelationProId() {
        return relationProId;
    }

    public void setRelationProId(Integer relationProId) {
        this.relationProId = relationProId;
    }

    /**
     * bssId and ssId are plain strings, stored and returned unchanged, with no format check.
     */
    public String getBssId() {
        return bssId;
    }

    public void setBssId(String bssId) {
        this.bssId = bssId;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}

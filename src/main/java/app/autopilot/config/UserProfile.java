package app.autopilot.config;

/**
 * Mutable holder of user attributes. Every field starts non-null, as an empty string or a
 * placeholder. Setters store values as given, with no null or trim check.
 */
public class UserProfile {
    /**
     * The profile starts as default and not cached. Both flags change only through setDefault and
     * setCached, or by writing the public fields directly.
     */
    public boolean defaultFlag = true;
    public boolean cachedFlag = false;

    public String userId = "";
    public String deviceId = "";
    public String country = "";
    public String region = "";
    public String city = "";
    public String token = "";
    public String email = "";

    /**
     * Unlike the fields above, these start with named placeholders rather than empty strings.
     */
    public String platform = "unknown";
    public Gender gender = Gender.UNKNOWN;
    public AcquisitionType acquisitionType = AcquisitionType.UNKNOWN;
    public String source = "Others";

    public String extra = "";

    /**
     * UNKNOWN is the initial gender.
     */
    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE,
    }

    /**
     * UNKNOWN is the initial acquisition type.
     */
    public enum AcquisitionType {
        UNKNOWN,
        ORGANIC,
        NON_ORGANIC,
    }

    public String getToken() {
        return token;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAcquisitionType(AcquisitionType acquisitionType) {
        this.acquisitionType = acquisitionType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDefault(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCached(boolean cachedFlag) {
        this.cachedFlag = cachedFlag;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public AcquisitionType getAcquisitionType() {
        return acquisitionType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public boolean isCached() {
        return cachedFlag;
    }
}

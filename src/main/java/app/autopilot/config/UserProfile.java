/*
 * Holds one install's attribution values: campaign, ad set, ad, agency, demographic and
 * acquisition fields, each kept in a public field with a matching getter and setter that only read
 * or write it. ConfigDownloader reads an instance from AutoPilotPrefs and logs its isDefault flag.
 */
package app.autopilot.config;

/**
 * Mutable holder of the publisher (install attribution) attributes. Every field starts non-null,
 * as an empty string or a placeholder. Setters store values as given, with no null or trim check.
 */
public class UserProfile {
    /**
     * The profile starts as default and not from search. Both flags change only through setDefault
     * and setSearch, or by writing the public fields directly.
     */
    public boolean defaultFlag = true;
    public boolean searchFlag = false;

    /**
     * The campaign, ad set, ad and agency strings start empty, so readers get "" rather than null
     * until a setter runs; passing null to a setter can still make them null.
     */
    public String campaign = "";
    public String campaignId = "";
    public String adset = "";
    public String adsetId = "";
    public String adsetSalePoint = "";
    public String adId = "";
    public String agency = "";

    /**
     * Unlike the empty defaults above, age starts as the string "unknown" and source as "Others".
     */
    public String age = "unknown";
    public Gender gender = Gender.UNKNOWN;
    /**
     * Both enums start at their UNKNOWN constant, so getGender and getAcquisitionType return
     * non-null values unless null is set.
     */
    public AcquisitionType acquisitionType = AcquisitionType.UNKNOWN;
    public String source = "Others";

    /**
     * downloadChannel starts empty, like the campaign fields.
     */
    public String downloadChannel = "";

    public enum Gender {
        UNKNOWN,
        MALE,
        FEMALE,
    }

    public enum AcquisitionType {
        UNKNOWN,
        ORGANIC,
        NON_ORGANIC,
    }

    public String getAdId() {
        return adId;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setAcquisitionType(AcquisitionType acquisitionType) {
        this.acquisitionType = acquisitionType;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setDefault(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getAdset() {
        return adset;
    }

    public void setAdset(String adset) {
        this.adset = adset;
    }

    public void setSearch(boolean searchFlag) {
        this.searchFlag = searchFlag;
    }

    public String getAdsetId() {
        return adsetId;
    }

    public void setAdsetId(String adsetId) {
        this.adsetId = adsetId;
    }

    public String getAdsetSalePoint() {
        return adsetSalePoint;
    }

    public void setAdsetSalePoint(String adsetSalePoint) {
        this.adsetSalePoint = adsetSalePoint;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getDownloadChannel() {
        return downloadChannel;
    }

    public void setDownloadChannel(String downloadChannel) {
        this.downloadChannel = downloadChannel;
    }

    public AcquisitionType getAcquisitionType() {
        return acquisitionType;
    }

    /**
     * Replaces the "Others" default outright; the default is not restored for null or empty input.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    public Gender getGender() {
        return gender;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public boolean isSearch() {
        return searchFlag;
    }
}

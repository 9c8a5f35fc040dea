package com.sytazo.items;

/**
 * What the get_app_details answer tells about the app: the texts of the about screen and whether
 * the banner is shown.
 */
public class AppDetails {

    private String appName, logoPath, aboutHtml, appVersion, company, contact, email, websiteUrl, extraInfo, ratingText;
    /**
     * This gates AdHelper.loadAds. When it is false, the banner stays hidden.
     */
    private boolean bannerAd;

    /**
     * The argument order matches the keys AppDetailsTask reads and AppStartup saves. Swapping two
     * strings still compiles but mixes the fields up.
     */
    public AppDetails(String appName, String logoPath, String aboutHtml, String appVersion, String company, String contact, String email, String websiteUrl, String extraInfo, String ratingText, boolean bannerAd) {
        this.appName = appName;
        this.logoPath = logoPath;
        this.aboutHtml = aboutHtml;
        this.appVersion = appVersion;
        this.company = company;
        this.contact = contact;
        this.email = email;
        this.websiteUrl = websiteUrl;
        this.extraInfo = extraInfo;
        this.ratingText = ratingText;
        this.bannerAd = bannerAd;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The logo's path on the server, relative to AppConfig.SERVER_URL; "" when there is none.
     */
    public String getLogoPath() {
        return logoPath;
    }

    public String getAboutHtml() {
        return aboutHtml;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCompany() {
        return company;
    }

    public String getContact() {
        return contact;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getRatingText() {
        return ratingText;
    }

    public boolean isBannerAd() {
        return bannerAd;
    }
}

/*
 * Plain mutable holder for one package's fields, all kept as strings exactly as they were set.
 * Nothing is parsed or validated, so values such as "5.00" or "30" stay text, and callers format
 * them themselves. Every field starts as null until its setter runs, and each getter returns the
 * stored value unchanged.
 */
package com.elvalio.itelmobiledialer.packages;

public final class PackageItem {
    private String packageId;
    private String packageName;
    private String packageValue;
    private String autoRenew;
    private String activationDate;
    private String deactivationDate;
    private String validity;
    private String thumbnail;
    private String groupId;
    private String groupName;
    private String subtitle;
    private String packageType;
    private String packageMinutes;
    private String currencySymbol;
    private String destinationCodes;
    private String unusedMinutes;
    private String availableMinutes;
    private String deactivationTime;
    private String unusedBalance;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Because this is text, PackageBuyActivity joins it to the currency symbol as it stands:
     * "20.00" stays "20.00".
     */
    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setAutoRenew(String autoRenew) {
        this.autoRenew = autoRenew;
    }

    public String getActivationDate() {
        return activationDate;
    }

    public void setActivationDate(String activationDate) {
        this.activationDate = activationDate;
    }

    public String getDeactivationDate() {
        return deactivationDate;
    }

    public void setDeactivationDate(String deactivationDate) {
        this.deactivationDate = deactivationDate;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * This field is separate from the unused and available minute fields; setting one leaves the
     * others unchanged.
     */
    public String getPackageMinutes() {
        return packageMinutes;
    }

    public void setPackageMinutes(String packageMinutes) {
        this.packageMinutes = packageMinutes;
    }

    /**
     * PackageBuyActivity prints this after the value, separated by a space.
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setDestinationCodes(String destinationCodes) {
        this.destinationCodes = destinationCodes;
    }

    /**
     * Returns the value stored by setUnusedMinutes; the class has no getter under the
     * unusedMinutes name.
     */
    public String getRemainingMinutes() {
        return unusedMinutes;
    }

    public void setUnusedMinutes(String unusedMinutes) {
        this.unusedMinutes = unusedMinutes;
    }

    public void setAvailableMinutes(String availableMinutes) {
        this.availableMinutes = availableMinutes;
    }

    public void setDeactivationTime(String deactivationTime) {
        this.deactivationTime = deactivationTime;
    }

    public void setUnusedBalance(String unusedBalance) {
        this.unusedBalance = unusedBalance;
    }
}

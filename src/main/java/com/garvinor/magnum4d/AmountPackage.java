/*
 * Immutable value holding a stake package's name, an optional display label and its Big and Small
 * amounts, which AmountPackageAdapter reads when it binds a row.
 */
package com.garvinor.magnum4d;

/**
 * A Big/Small stake package the user can pick.
 */
public class AmountPackage {
    private final String packageName;
    private final String displayLabel;
    /**
     * Kept as doubles and shown by the adapter with two decimals, for example 5.0 becomes "Big: RM
     * 5.00".
     */
    private final double bigAmount;
    private final double smallAmount;
    private final boolean isActive;

    public AmountPackage(String packageName, String displayLabel, double bigAmount, double smallAmount, boolean isActive) {
        this.packageName = packageName;
        this.displayLabel = displayLabel;
        this.bigAmount = bigAmount;
        this.smallAmount = smallAmount;
        this.isActive = isActive;
    }

    public String getPackageName() { return packageName; }
    public String getDisplayLabel() { return displayLabel; }
    public double getBigAmount() { return bigAmount; }
    public double getSmallAmount() { return smallAmount; }
}

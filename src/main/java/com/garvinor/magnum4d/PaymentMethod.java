/*
 * Plain mutable holder for one payment option: an internal method key, a name to show, the address
 * to pay to, an icon class name and a color string. The constructor stores all five values as
 * given, and each getter and setter reads or writes exactly one field, with no checks and no
 * derived values.
 */
package com.garvinor.magnum4d;

/**
 * Payment method information model
 */
public class PaymentMethod {
    private String paymentMethod;
    private String displayName;
    private String paymentAddress;
    /**
     * A class name kept as text; nothing here resolves it to an icon.
     */
    private String iconClass;
    private String color;

    public PaymentMethod(String paymentMethod, String displayName, String paymentAddress, String iconClass, String color) {
        this.paymentMethod = paymentMethod;
        this.displayName = displayName;
        this.paymentAddress = paymentAddress;
        this.iconClass = iconClass;
        this.color = color;
    }

    // Getters
    public String getPaymentMethod() { return paymentMethod; }
    public String getDisplayName() { return displayName; }
    public String getPaymentAddress() { return paymentAddress; }
    public String getIconClass() { return iconClass; }
    public String getColor() { return color; }

    // Setters
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setPaymentAddress(String paymentAddress) { this.paymentAddress = paymentAddress; }
    public void setIconClass(String iconClass) { this.iconClass = iconClass; }
    public void setColor(String color) { this.color = color; }
}

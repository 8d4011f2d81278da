/*
 * Holds one payment record as received, plus display strings derived once in the constructor: the
 * amount in "RM" with two decimals, the date text, and a status label and hex color.
 * PaymentHistoryAdapter reads both the raw fields and the derived ones to fill a row. Each getter
 * and setter touches only its own field.
 */
package com.garvinor.magnum4d;

/**
 * Payment history item model
 */
public class PaymentHistoryItem {
    private int id;
    private String paymentMethod;
    /**
     * The total and its two parts are stored separately; nothing here checks that bigAmount plus
     * smallAmount equals totalAmount.
     */
    private double totalAmount;
    private double bigAmount;
    private double smallAmount;
    private String transactionId;
    private String senderAddress;
    /**
     * Expected values are lowercase "approved", "rejected" or "pending"; the constructor's switch
     * compares them case-sensitively.
     */
    private String status;
    private String adminNotes;
    /**
     * May be null or empty; the adapter shows the Show Num link only when it is non-empty and
     * status is "approved".
     */
    private String luckyNumber;
    private String createdAt;
    private String updatedAt;
    private String formattedAmount;
    private String formattedDate;
    /**
     * A "#RRGGBB" hex string chosen from status. The adapter in this document uses drawables for
     * the status background and does not read this field.
     */
    private String statusColor;
    private String statusText;

    public PaymentHistoryItem(int id, String paymentMethod, double totalAmount, 
                             double bigAmount, double smallAmount, 
                             String transactionId, String senderAddress, 
                             String status, String adminNotes, String luckyNumber,
                             String createdAt, String updatedAt) {
        // Raw values are stored as given. The display fields after them follow from totalAmount,
        // createdAt and status as they are at construction time.
        this.id = id;
        this.paymentMethod = paymentMethod;
        // For example, a totalAmount of 12.5 gives formattedAmount "RM 12.50". String.format uses
        // the default locale, so the decimal separator can differ by device.
        this.totalAmount = totalAmount;
        this.bigAmount = bigAmount;
        this.smallAmount = smallAmount;
        this.transactionId = transactionId;
        this.senderAddress = senderAddress;
        this.status = status;
        this.adminNotes = adminNotes;
        this.luckyNumber = luckyNumber;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        
        // Format amount
        this.formattedAmount = "RM " + String.format("%.2f", totalAmount);
        
        // Date is shown as received
        this.formattedDate = createdAt;
        
        // Set status colors and text
        switch (status) {
            // status must be non-null, because a switch on a null String throws
            // NullPointerException. Matching is case-sensitive, so "Approved" falls through to
            // default and is labeled Pending.
            case "approved":
                this.statusColor = "#4CAF50";
                this.statusText = "Approved";
                break;
            case "rejected":
                this.statusColor = "#F44336";
                this.statusText = "Rejected";
                break;
            // Unknown values such as "cancelled" get the pending label and color as well.
            case "pending":
            default:
                this.statusColor = "#FF9800";
                this.statusText = "Pending";
                break;
        }
    }

    // Getters
    public int getId() { return id; }
    public String getPaymentMethod() { return paymentMethod; }
    public double getTotalAmount() { return totalAmount; }
    public double getBigAmount() { return bigAmount; }
    public double getSmallAmount() { return smallAmount; }
    public String getTransactionId() { return transactionId; }
    public String getSenderAddress() { return senderAddress; }
    public String getStatus() { return status; }
    public String getAdminNotes() { return adminNotes; }
    public String getLuckyNumber() { return luckyNumber; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }
    public String getFormattedAmount() { return formattedAmount; }
    public String getFormattedDate() { return formattedDate; }
    public String getStatusColor() { return statusColor; }
    public String getStatusText() { return statusText; }

    // Setters
    public void setId(int id) { this.id = id; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    /**
     * This does not refresh formattedAmount: after setTotalAmount(20.0) the item still reports the
     * amount formatted at construction.
     */
    public void setTotalAmount(double totalAmount) { this.totalAmount = totalAmount; }
    public void setBigAmount(double bigAmount) { this.bigAmount = bigAmount; }
    public void setSmallAmount(double smallAmount) { this.smallAmount = smallAmount; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setSenderAddress(String senderAddress) { this.senderAddress = senderAddress; }
    /**
     * statusText and statusColor keep their constructor values; set them too when the status
     * changes, or the adapter shows the old label.
     */
    public void setStatus(String status) { this.status = status; }
    public void setAdminNotes(String adminNotes) { this.adminNotes = adminNotes; }
    public void setLuckyNumber(String luckyNumber) { this.luckyNumber = luckyNumber; }
    /**
     * formattedDate is not updated here and still holds the createdAt given to the constructor.
     */
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public void setFormattedAmount(String formattedAmount) { this.formattedAmount = formattedAmount; }
    public void setFormattedDate(String formattedDate) { this.formattedDate = formattedDate; }
    public void setStatusColor(String statusColor) { this.statusColor = statusColor; }
    public void setStatusText(String statusText) { this.statusText = statusText; }
}

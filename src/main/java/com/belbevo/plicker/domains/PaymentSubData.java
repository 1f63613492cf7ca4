/*
 * Carries one fee or fine entry from Gson parsing through adapters and, as a Parcel, between
 * screens. The three string fields come from the server; position is transient, so Gson neither
 * reads nor writes it, yet writeToParcel still sends it and the Parcel constructor reads it back.
 */
package com.belbevo.plicker.domains;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fee or fine entry (Gson; Parcelable for the payment detail screen). position is set by the
 * app, not by the server, and travels in the parcel.
 */
public class PaymentSubData implements Parcelable {

    private String installmentId;
    private String paid;
    private String amount;
    private transient int position;

    /**
     * Lets Gson and callers create an empty entry.
     */
    public PaymentSubData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other assigns values to the wrong fields.
     */
    protected PaymentSubData(Parcel in) {
        installmentId = in.readString();
        paid = in.readString();
        amount = in.readString();
        position = in.readInt();
    }

    public static final Creator<PaymentSubData> CREATOR = new Creator<PaymentSubData>() {
        @Override
        public PaymentSubData createFromParcel(Parcel in) {
            return new PaymentSubData(in);
        }

        @Override
        public PaymentSubData[] newArray(int size) {
            return new PaymentSubData[size];
        }
    };

    public String getInstallmentId() {
        return installmentId;
    }

    public String getPaid() {
        return paid;
    }

    public String getAmount() {
        return amount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(installmentId);
        dest.writeString(paid);
        dest.writeString(amount);
        dest.writeInt(position);
    }
}

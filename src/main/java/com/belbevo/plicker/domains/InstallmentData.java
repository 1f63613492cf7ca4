/*
 * Describes one installment of the online fee screen, with a setter for every field. selected
 * holds whether the installment is checked, and feeCycle holds the fee and fine entries belonging
 * to it, so one mutable instance carries that installment's part of the screen state.
 */
package com.belbevo.plicker.domains;

import java.util.List;

/**
 * One fee installment row of online fee payment, built from the fee response.
 */
public class InstallmentData {

    private String id;
    private String name;
    private String paidAmount;
    private String installmentDate;
    /**
     * False until set, so a new installment starts unchecked.
     */
    private boolean selected;
    /**
     * Null until setFeeCycle is called.
     */
    private List<PaymentSubData> feeCycle;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getInstallmentDate() {
        return installmentDate;
    }

    public void setInstallmentDate(String installmentDate) {
        this.installmentDate = installmentDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<PaymentSubData> getFeeCycle() {
        return feeCycle;
    }

    public void setFeeCycle(List<PaymentSubData> feeCycle) {
        this.feeCycle = feeCycle;
    }
}

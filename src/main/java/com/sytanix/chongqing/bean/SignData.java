/*
 * Holds one day of a training class's sign records: a date plus four SignInfo slots, for morning
 * and afternoon, sign-in and sign-out. Every field has a setter, so a day can be built field by
 * field. TrainingId and OpenFlag have setters but no getters.
 */
package com.sytanix.chongqing.bean;

/** One day of a training class's sign records: the date and its four slots. */
public class SignData {

    private int TrainingId;
    private boolean OpenFlag;
    private String SignInDate;
    /**
     * A slot stays null until it is set or filled, so check it before reading its SignFlag.
     */
    private SignInfo AmSignIn;
    private SignInfo AmSignOut;
    private SignInfo PmSignIn;
    private SignInfo PmSignOut;

    public void setTrainingId(int TrainingId) {
        this.TrainingId = TrainingId;
    }

    public void setOpenFlag(boolean OpenFlag) {
        this.OpenFlag = OpenFlag;
    }

    public String getSignInDate() {
        return SignInDate;
    }

    public void setSignInDate(String SignInDate) {
        this.SignInDate = SignInDate;
    }

    public SignInfo getAmSignIn() {
        return AmSignIn;
    }

    public void setAmSignIn(SignInfo AmSignIn) {
        this.AmSignIn = AmSignIn;
    }

    public SignInfo getAmSignOut() {
        return AmSignOut;
    }

    public void setAmSignOut(SignInfo AmSignOut) {
        this.AmSignOut = AmSignOut;
    }

    public SignInfo getPmSignIn() {
        return PmSignIn;
    }

    public void setPmSignIn(SignInfo PmSignIn) {
        this.PmSignIn = PmSignIn;
    }

    public SignInfo getPmSignOut() {
        return PmSignOut;
    }

    public void setPmSignOut(SignInfo PmSignOut) {
        this.PmSignOut = PmSignOut;
    }
}

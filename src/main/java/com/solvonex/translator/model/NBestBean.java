/*
 * Holds one scored candidate: a double Confidence and four text forms named Lexical, ITN,
 * MaskedITN and Display, with plain getters and setters.
 */
package com.solvonex.translator.model;

public class NBestBean {

    /**
     * Field names start with capitals, and the accessors do no range check, so Confidence is
     * whatever value was set, 0.0 by default.
     */
    private double Confidence;
    private String Lexical;
    private String ITN;
    private String MaskedITN;
    private String Display;

    public double getConfidence() {
        return Confidence;
    }

    public void setConfidence(double Confidence) {
        this.Confidence = Confidence;
    }

    public String getLexical() {
        return Lexical;
    }

    public void setLexical(String Lexical) {
        this.Lexical = Lexical;
    }

    public String getITN() {
        return ITN;
    }

    public void setITN(String ITN) {
        this.ITN = ITN;
    }

    public String getMaskedITN() {
        return MaskedITN;
    }

    public void setMaskedITN(String MaskedITN) {
        this.MaskedITN = MaskedITN;
    }

    public String getDisplay() {
        return Display;
    }

    public void setDisplay(String Display) {
        this.Display = Display;
    }
}

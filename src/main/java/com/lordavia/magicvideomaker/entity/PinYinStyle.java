/*
 * Both spellings start as empty strings, so the getters return "" rather than null until set, and
 * Audio.setPinYinStyle copies the brief one.
 */
package com.lordavia.magicvideomaker.entity;

public class PinYinStyle {
    private String briefnessSpell = "";
    private String completeSpell = "";

    public String getBriefnessSpell() {
        return briefnessSpell;
    }

    public String getCompleteSpell() {
        return completeSpell;
    }

    public void setBriefnessSpell(String briefnessSpell) {
        this.briefnessSpell = briefnessSpell;
    }

    public void setCompleteSpell(String completeSpell) {
        this.completeSpell = completeSpell;
    }
}

/*
 * Holds the image check's answer: an error code, a message and one prediction per label. A caller
 * looks for any prediction whose hit is true; the label itself can only be read through toString.
 */
package com.lordavia.commonapi.entiy;

import java.util.List;

/**
 * The image content check's answer: error 0 with the predictions, a hit meaning rejected.
 */
public class ToutiaoResponse {
    private int error;
    private String message;
    private List<Predict> predicts;

    public ToutiaoResponse(int error, String message, List<Predict> predicts) {
        this.error = error;
        this.message = message;
        this.predicts = predicts;
    }

    public int getError() { return error; }
    public String getMessage() { return message; }
    public List<Predict> getPredicts() { return predicts; }

    public static class Predict {
        private String label;
        private boolean hit;

        public Predict(String label, boolean hit) {
            this.label = label;
            this.hit = hit;
        }

        public boolean isHit() { return hit; }

        @Override
        public String toString() {
            // Joins label and flag with a colon, so a hit labelled x prints x:true.
            return label + ":" + hit;
        }
    }
}

/*
 * Gson fills the nested public fields by name, so faceAttributes.emotion.happiness matches that
 * JSON path; a missing object stays null and a missing score stays 0.0.
 */
package com.solvonex.translator.microsoft.contract;

/**
 * One face of a Face API answer, as Gson reads it: only the emotion scores are kept.
 */
public class Face {
    public FaceAttributes faceAttributes;

    public static class FaceAttributes {
        public Emotion emotion;
    }

    public static class Emotion {
        public double anger;
        public double sadness;
        public double happiness;
        public double surprise;
        public double neutral;
        public double fear;
        public double disgust;
        public double contempt;
    }
}

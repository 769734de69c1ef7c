package com.huawei.voice.match.phoneticsimilarity;

/**
 * One syllable split into tone, initial (consonant) and final (vowel). The consonant may be empty.
 * An empty vowel makes the distance code return 10000.
 */
public class ConsonantAndVowel {
    private int tone;
    private String consonant;
    private String vowel;

    /*
     *@param tone Phonetic element in int type
     *@param consonant Phonetic element in String type
     *@param vowel Phonetic element in String type
    */
    public ConsonantAndVowel(int tone, String consonant, String vowel) {
        // No values are checked here; any tone int or null string is stored.
        this.tone = tone;
        this.consonant = consonant;
        this.vowel = vowel;
    }

    public String getConsonant() {
        return consonant;
    }

    public int getTone() {
        return tone;
    }

    public String getVowel() {
        return vowel;
    }

    public void setConsonant(String consonant) {
        this.consonant = consonant;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }

    public void setVowel(String vowel) {
        this.vowel = vowel;
    }

    @Override
    public String toString() {
        return "ConsonantAndVowel{" +
                "tone=" + tone +
                ", consonant='" + consonant + '\'' +
                ", vowel='" + vowel + '\'' +
                '}';
    }
}

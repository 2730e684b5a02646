/*
 * Describes one playable quality variant of VOD content: id, numeric type, duration, name, audio
 * languages and VodPixInfo. setLanguageList rewrites known language labels in place to Language
 * enum names. getTypeStr turns the numeric type into a VideoQuality name, and getCurrentLanguage
 * falls back to the first listed language when none was chosen.
 */
package com.priletra.android.tools.base.vod;

import com.priletra.android.tools.Language;
import com.priletra.android.tools.VideoQuality;

import java.util.List;

public class VodContentQuality {

    private int id;
    private int type;
    private long duration;
    private String name;
    private List<String> languageList;
    private String currentLanguage;
    private VodPixInfo vodPixInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getLanguageList() {
        return languageList;
    }

    public void setLanguageList(List<String> languageList) {
        // A null argument is ignored, so the previous list is kept rather than cleared.
        if (languageList == null) return;
        // The list is stored, not copied, and then changed in place, so the caller sees the
        // rewritten names; a list that rejects set would throw UnsupportedOperationException.
        this.languageList = languageList;
        for (int i = 0; i < this.languageList.size(); i++) {

            // Entries are trimmed only for matching, and each pair of case labels maps to one
            // Language constant; " English " becomes Language.English's name, while unmatched
            // entries keep their original text and spaces.
            switch (this.languageList.get(i).trim()) {

                case "Russian":
                case "რუსული":
                    this.languageList.set(i, Language.Russian.toString());
                    break;
                case "English":
                case "ინგლისური":
                    this.languageList.set(i, Language.English.toString());
                    break;
                case "Georgian":
                case "ქართული":
                    this.languageList.set(i, Language.Georgian.toString());
                    break;

            }
        }
    }

    public VodPixInfo getVodPixInfo() {
        return vodPixInfo;
    }

    public void setVodPixInfo(VodPixInfo vodPixInfo) {
        this.vodPixInfo = vodPixInfo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTypeStr() {

        // Type 1 gives SD, type 2 gives HD, and any other value makes the method return null.
        switch (type) {

            case 1:
                return VideoQuality.SD.toString();
            case 2:
                return VideoQuality.HD.toString();
        }
        return null;
    }

    public String getCurrentLanguage() {
        // An explicit choice wins; otherwise the first listed language is used, or an empty string
        // when the list is null or empty.
        if (currentLanguage != null) return currentLanguage;
        return languageList != null && languageList.size() != 0 ? languageList.get(0) : "";

    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }
}

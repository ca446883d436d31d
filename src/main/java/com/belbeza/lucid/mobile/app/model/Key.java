package com.belbeza.lucid.mobile.app.model;

import java.io.Serializable;

/**
 *
 * Represents an identification key and its associated properties.
 * <p>
 *
 */
public class Key implements Serializable {

    /**
     * The ID of the key.
     */
    private Integer id;

    /**
     * The key name.
     */
    private String name;

    /**
     * The key version.
     */
    private int version;

    /**
     * The key title.
     */
    private String title;

    /**
     * The path to the 'media' folder.
     */
    private String mediaPath;

    /**
     * The path to the 'about' folder.
     */
    private String aboutPath;

    /**
     * The path to the 'glossary' folder.
     */
    private String glossaryPath;

    /**
     * The path to the 'howto' folder.
     */
    private String howToPath;

    /**
     * The path to the 'terms' folder.
     */
    private String termsPath;

    /**
     * The path to the 'tutorial' folder.
     */
    private String tutorialPath;

    /**
     * Flag indicating whether or not mismatches are allowed.
     */
    private boolean allowMisints = true;

    /**
     * Flag indicating whether or not uncertains are retained.
     */
    private boolean retainUncerts = true;

    /**
     * The matching type.
     */
    private int matchingType = 0;

    /**
     * Flag indicating whether or not about is enabled.
     */
    private boolean enableAbout = true;

    /**
     * Flag indicating whether or not best list is enabled.
     */
    private boolean enableBest = true;

    /**
     * Flag indicating whether or not differences is enabled.
     */
    private boolean enableDifferences = false;

    /**
     * Flag indicating whether or not glossary is enabled.
     */
    private boolean enableGlossary = false;

    /**
     * Flag indicating whether or not history is enabled.
     */
    private boolean enableHistory = false;

    /**
     * Flag indicating whether or not how to is enabled.
     */
    private boolean enableHowto = false;

    /**
     * Flag indicating whether or not reporting is enabled.
     */
    private boolean enableReporting = false;

    /**
     * Flag indicating whether or not terms is enabled.
     */
    private boolean enableTerms = false;

    /**
     * Flag indicating whether or not tutorial is enabled.
     */
    private boolean enableTutorial = false;

    /**
     * Returns the ID of this key.
     * <p>
     *
     * @return The ID.
     *
     */
    public Integer getId() {
        // May be null until setId is called, because the ID is a boxed Integer rather than an int.
        return id;
    }

    /**
     * Sets the ID of this key.
     * <p>
     *
     * @param id The ID.
     *
     */
    public void setId(Integer id) {
        // Stored as given; null is accepted and clears the ID.
        this.id = id;
    }

    /**
     * Returns the name of this key.
     * <p>
     *
     * @return The name.
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this key.
     * <p>
     *
     * @param name The name.
     *
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the version of this key.
     * <p>
     *
     * @return The version.
     *
     */
    public int getVersion() {
        // Zero until set; unlike the ID, the version has no null state.
        return version;
    }

    /**
     * Sets the version of this key.
     * <p>
     *
     * @param version The version.
     *
     */
    public void setVersion(int version) {
        // Stored as given, with no range check; negative values are kept.
        this.version = version;
    }

    /**
     * Returns the title of this key.
     * <p>
     *
     * @return The title.
     *
     */
    public String getTitle() {
        // Null until set.
        return title;
    }

    /**
     * Sets the title of this key.
     * <p>
     *
     * @param title The title.
     *
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the path to the 'media' folder.
     * <p>
     *
     * @return The media path.
     *
     */
    public String getMediaPath() {
        // Null until set; the path is only stored here and never checked for existence.
        return mediaPath;
    }

    /**
     * Sets the path to the 'media' folder.
     * <p>
     *
     * @param mediaPath The media path.
     *
     */
    public void setMediaPath(String mediaPath) {
        // Stored as given; null is accepted.
        this.mediaPath = mediaPath;
    }

    /**
     * Returns a flag indicating whether or not mismatches are allowed.
     * <p>
     *
     * @return The allow mismatches flag.
     *
     */
    public boolean getAllowMisints() {
        // True when never set, so a new Key allows misints by default.
        return allowMisints;
    }

    /**
     * Sets a flag indicating whether or not mismatches are allowed.
     * <p>
     *
     * @param allowMisints The allow mismatches flag.
     *
     */
    public void setAllowMisints(boolean allowMisints) {
        this.allowMisints = allowMisints;
    }

    /**
     * Returns a flag indicating whether or not uncertains are retained.
     * <p>
     *
     * @return The retain uncerts flag.
     *
     */
    public boolean getRetainUncerts() {
        // True when never set, so a new Key retains uncerts by default.
        return retainUncerts;
    }

    /**
     * Sets a flag indicating whether or not uncertains are retained.
     * <p>
     *
     * @param retainUncerts The retain uncerts flag.
     *
     */
    public void setRetainUncerts(boolean retainUncerts) {
        this.retainUncerts = retainUncerts;
    }

    /**
     * Returns the matching type.
     * <p>
     *
     * @return The matching type.
     *
     */
    public int getMatchingType() {
        // Zero when never set.
        return matchingType;
    }

    /**
     * Sets the matching type.
     * <p>
     *
     * @param matchingType The matching type.
     *
     */
    public void setMatchingType(int matchingType) {
        // Stored as given; any int is accepted and nothing here restricts the range.
        this.matchingType = matchingType;
    }

    /**
     * Returns a flag indicating whether or not about is enabled.
     * <p>
     *
     * @return The enable about flag.
     *
     */
    public boolean getEnableAbout() {
        // True when never set; about and best are the only features enabled by default.
        return enableAbout;
    }

    /**
     * Sets a flag indicating whether or not about is enabled.
     * <p>
     *
     * @param enableAbout The enable about flag.
     *
     */
    public void setEnableAbout(boolean enableAbout) {
        this.enableAbout = enableAbout;
    }

    /**
     * Returns a flag indicating whether or not best list is enabled.
     * <p>
     *
     * @return The enable best flag.
     *
     */
    public boolean getEnableBest() {
        // True when never set, like enableAbout.
        return enableBest;
    }

    /**
     * Sets a flag indicating whether or not best list is enabled.
     * <p>
     *
     * @param enableBest The enable best flag.
     *
     */
    public void setEnableBest(boolean enableBest) {
        this.enableBest = enableBest;
    }

    /**
     * Returns a flag indicating whether or not differences is enabled.
     * <p>
     *
     * @return The enable differences flag.
     *
     */
    public boolean getEnableDifferences() {
        // False when never set; differences must be switched on explicitly.
        return enableDifferences;
    }

    /**
     * Sets a flag indicating whether or not differences is enabled.
     * <p>
     *
     * @param enableDifferences The enable differences flag.
     *
     */
    public void setEnableDifferences(boolean enableDifferences) {
        this.enableDifferences = enableDifferences;
    }

    /**
     * Returns a flag indicating whether or not glossary is enabled.
     * <p>
     *
     * @return The enable glossary flag.
     *
     */
    public boolean getEnableGlossary() {
        // False when never set, independent of whether a glossary path is present.
        return enableGlossary;
    }

    /**
     * Sets a flag indicating whether or not glossary is enabled.
     * <p>
     *
     * @param enableGlossary The enable glossary flag.
     *
     */
    public void setEnableGlossary(boolean enableGlossary) {
        this.enableGlossary = enableGlossary;
    }

    /**
     * Returns a flag indicating whether or not history is enabled.
     * <p>
     *
     * @return The enable history flag.
     *
     */
    public boolean getEnableHistory() {
        // False when never set.
        return enableHistory;
    }

    /**
     * Sets a flag indicating whether or not history is enabled.
     * <p>
     *
     * @param enableHistory The enable history flag.
     *
     */
    public void setEnableHistory(boolean enableHistory) {
        this.enableHistory = enableHistory;
    }

    /**
     * Returns a flag indicating whether or not how to is enabled.
     * <p>
     *
     * @return The enable how to flag.
     *
     */
    public boolean getEnableHowto() {
        // False when never set, independent of whether a howto path is present.
        return enableHowto;
    }

    /**
     * Sets a flag indicating whether or not how to is enabled.
     * <p>
     *
     * @param enableHowto The enable how to flag.
     *
     */
    public void setEnableHowto(boolean enableHowto) {
        this.enableHowto = enableHowto;
    }

    /**
     * Returns a flag indicating whether or not reporting is enabled.
     * <p>
     *
     * @return The enable reporting flag.
     *
     */
    public boolean getEnableReporting() {
        // False when never set.
        return enableReporting;
    }

    /**
     * Sets a flag indicating whether or not reporting is enabled.
     * <p>
     *
     * @param enableReporting The enable reporting flag.
     *
     */
    public void setEnableReporting(boolean enableReporting) {
        this.enableReporting = enableReporting;
    }

    /**
     * Returns a flag indicating whether or not terms is enabled.
     * <p>
     *
     * @return The enable terms flag.
     *
     */
    public boolean getEnableTerms() {
        // False when never set, independent of whether a terms path is present.
        return enableTerms;
    }

    /**
     * Sets a flag indicating whether or not terms is enabled.
     * <p>
     *
     * @param enableTerms The enable terms flag.
     *
     */
    public void setEnableTerms(boolean enableTerms) {
        this.enableTerms = enableTerms;
    }

    /**
     * Returns a flag indicating whether or not tutorial is enabled.
     * <p>
     *
     * @return The enable tutorial flag.
     *
     */
    public boolean getEnableTutorial() {
        // False when never set, independent of whether a tutorial path is present.
        return enableTutorial;
    }

    /**
     * Sets a flag indicating whether or not tutorial is enabled.
     * <p>
     *
     * @param enableTutorial The enable tutorial flag.
     *
     */
    public void setEnableTutorial(boolean enableTutorial) {
        this.enableTutorial = enableTutorial;
    }

    /**
     * Returns the path to the 'about' folder.
     * <p>
     *
     * @return The about path.
     *
     */
    public String getAboutPath() {
        // Null until set; this value is stored separately from enableAbout.
        return aboutPath;
    }

    /**
     * Sets the path to the 'about' folder.
     * <p>
     *
     * @param aboutPath The about path.
     *
     */
    public void setAboutPath(String aboutPath) {
        this.aboutPath = aboutPath;
    }

    /**
     * Returns the path to the 'glossary' folder.
     * <p>
     *
     * @return The glossary path.
     *
     */
    public String getGlossaryPath() {
        // Null until set.
        return glossaryPath;
    }

    /**
     * Sets the path to the 'glossary' folder.
     * <p>
     *
     * @param glossaryPath The glossary path.
     *
     */
    public void setGlossaryPath(String glossaryPath) {
        this.glossaryPath = glossaryPath;
    }

    /**
     * Returns the path to the 'howto' folder.
     * <p>
     *
     * @return The how to path.
     *
     */
    public String getHowToPath() {
        // Null until set.
        return howToPath;
    }

    /**
     * Sets the path to the 'howto' folder.
     * <p>
     *
     * @param howToPath The how to path.
     *
     */
    public void setHowToPath(String howToPath) {
        this.howToPath = howToPath;
    }

    /**
     * Returns the path to the 'terms' folder.
     * <p>
     *
     * @return The terms path.
     *
     */
    public String getTermsPath() {
        // Null until set.
        return termsPath;
    }

    /**
     * Sets the path to the 'terms' folder.
     * <p>
     *
     * @param termsPath The terms path.
     *
     */
    public void setTermsPath(String termsPath) {
        this.termsPath = termsPath;
    }

    /**
     * Returns the path to the 'tutorial' folder.
     * <p>
     *
     * @return The tutorial path.
     *
     */
    public String getTutorialPath() {
        // Null until set.
        return tutorialPath;
    }

    /**
     * Sets the path to the 'tutorial' folder.
     * <p>
     *
     * @param tutorialPath The tutorial path.
     *
     */
    public void setTutorialPath(String tutorialPath) {
        this.tutorialPath = tutorialPath;
    }

    /**
     * Lists every field, including all flags and paths, so two keys with equal output hold equal
     * field values.
     */
    @Override
    public String toString() {
        // Null fields print as the text "null", so a new Key starts
        // "Key[id=null,name=null,version=0,title=null".
        String keyIds = "id=" + id;
        String keyName = ",name=" + name;
        String keyVersion = ",version=" + version;
        String keyTitle = ",title=" + title;
        // Output order differs from declaration order: mediaPath comes before the flags, the other
        // paths come last, and enableHowto comes before enableHistory.
        String keyMediaPath = ",mediaPath=" + mediaPath;
        String keyAllowMisints = ",allowMisints=" + allowMisints;
        String keyRetainUncerts = ",retainUncerts=" + retainUncerts;
        String keyMatchingType = ",matchingType=" + matchingType;
        String keyEnableAbout = ",enableAbout=" + enableAbout;
        String keyEnableBest = ",enableBest=" + enableBest;
        String keyEnableDifferences = ",enableDifferences=" + enableDifferences;
        String keyEnableGlossary = ",enableGlossary=" + enableGlossary;
        String keyEnableHowto = ",enableHowto=" + enableHowto;
        String keyEnableHistory = ",enableHistory=" + enableHistory;
        String keyEnableReporting = ",enableReporting=" + enableReporting;
        String keyEnableTerms = ",enableTerms=" + enableTerms;
        String keyEnableTutorial = ",enableTutorial=" + enableTutorial;
        String keyAboutPath = ",aboutPath=" + aboutPath;
        String keyGlossaryPath = ",glossaryPath=" + glossaryPath;
        String keyHowToPath = ",howToPath=" + howToPath;
        String keyTermsPath = ",termsPath=" + termsPath;
        String keyTutorialPath = ",tutorialPath=" + tutorialPath;

        // Example with defaults and id 3:
        // "Key[id=3,...,allowMisints=true,retainUncerts=true,matchingType=0,enableAbout=true,enableBest=true,enableDifferences=false,...]".
        return "Key[" +
                keyIds +
                keyName +
                keyVersion +
                keyTitle +
                keyMediaPath +
                keyAllowMisints +
                keyRetainUncerts +
                keyMatchingType +
                keyEnableAbout +
                keyEnableBest +
                keyEnableDifferences +
                keyEnableGlossary +
                keyEnableHowto +
                keyEnableHistory +
                keyEnableReporting +
                keyEnableTerms +
                keyEnableTutorial +
                keyAboutPath +
                keyGlossaryPath +
                keyHowToPath +
                keyTermsPath +
                keyTutorialPath +
                "]";
    }

}

/*
 * Parses a keys XML stream into a Keys object using a SAX parser. The anonymous handler turns each
 * element named key into a Key and adds it in document order. Optional numeric and boolean
 * attributes go through helpers that keep the fresh Key's default when the attribute is absent.
 * SAX and parser-configuration errors come out as IOException, with the original as the cause.
 */
package com.belbeza.lucid.mobile.app.io;

import com.belbeza.lucid.mobile.app.model.Key;
import com.belbeza.lucid.mobile.app.model.Keys;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads keys.xml: a &lt;keys&gt; element holding one &lt;key&gt; element a key, whose attributes
 * are the key's fields in snake case (id, name, version, title, media_path, about_path,
 * glossary_path, howto_path, terms_path, tutorial_path, allow_misints, retain_uncerts,
 * matching_type, enable_about, enable_best, enable_differences, enable_glossary, enable_history,
 * enable_howto, enable_reporting, enable_terms, enable_tutorial). A missing attribute leaves the
 * field's default.
 */
public class SaxKeysParser implements KeysParser {

    @Override
    public Keys parseKeys(InputStream is) throws IOException {
        // The final local lets the anonymous handler add to it; it is complete only once parse
        // returns.
        final Keys keys = new Keys();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         Attributes attributes) {
                    // The match is on the qualified name at any depth. The enclosing keys element
                    // and any other elements are ignored.
                    if ("key".equals(qName)) {
                        keys.addKey(toKey(attributes));
                    }
                }
            });
        } catch (SAXException | ParserConfigurationException e) {
            // Runtime exceptions from the attribute conversions, such as NumberFormatException,
            // are not caught here and leave parseKeys unwrapped.
            throw new IOException("invalid keys file: " + e.getMessage(), e);
        }
        return keys;
    }

    private static Key toKey(Attributes a) {
        Key key = new Key();
        // The id is required. An absent id passes null to Integer.valueOf, and a blank or padded
        // value like " 3" is not trimmed; in both cases a NumberFormatException is thrown.
        key.setId(Integer.valueOf(a.getValue("id")));
        key.setName(a.getValue("name"));
        // The getter's value on the new Key is the default kept when the attribute is missing.
        key.setVersion(intValue(a, "version", key.getVersion()));
        // String attributes are copied as given. An absent one sets null rather than keeping a
        // default.
        key.setTitle(a.getValue("title"));
        key.setMediaPath(a.getValue("media_path"));
        key.setAboutPath(a.getValue("about_path"));
        key.setGlossaryPath(a.getValue("glossary_path"));
        key.setHowToPath(a.getValue("howto_path"));
        key.setTermsPath(a.getValue("terms_path"));
        key.setTutorialPath(a.getValue("tutorial_path"));
        key.setAllowMisints(booleanValue(a, "allow_misints", key.getAllowMisints()));
        key.setRetainUncerts(booleanValue(a, "retain_uncerts", key.getRetainUncerts()));
        key.setMatchingType(intValue(a, "matching_type", key.getMatchingType()));
        key.setEnableAbout(booleanValue(a, "enable_about", key.getEnableAbout()));
        key.setEnableBest(booleanValue(a, "enable_best", key.getEnableBest()));
        key.setEnableDifferences(booleanValue(a, "enable_differences", key.getEnableDifferences()));
        key.setEnableGlossary(booleanValue(a, "enable_glossary", key.getEnableGlossary()));
        key.setEnableHistory(booleanValue(a, "enable_history", key.getEnableHistory()));
        key.setEnableHowto(booleanValue(a, "enable_howto", key.getEnableHowto()));
        key.setEnableReporting(booleanValue(a, "enable_reporting", key.getEnableReporting()));
        key.setEnableTerms(booleanValue(a, "enable_terms", key.getEnableTerms()));
        key.setEnableTutorial(booleanValue(a, "enable_tutorial", key.getEnableTutorial()));
        return key;
    }

    private static int intValue(Attributes a, String name, int defaultValue) {
        String value = a.getValue(name);
        // The value is trimmed first, so " 12 " gives 12. A non-numeric value such as "x" throws
        // NumberFormatException.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    private static boolean booleanValue(Attributes a, String name, boolean defaultValue) {
        String value = a.getValue(name);
        // Boolean.parseBoolean is true only for "true" in any letter case, so " TRUE " gives true,
        // while "1" or "yes" give false rather than the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}

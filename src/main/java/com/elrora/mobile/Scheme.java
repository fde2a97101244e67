/*
 * Schema URIs used as keys when reading page properties and entry categories, such as the cover
 * story flag and the colours of sections.
 */
package com.elrora.mobile;

public class Scheme {
    //
    // Page property schemes
    //
    public static final String COLOR = "http://schema.pugpig.com/color";
    public static final String TEXT_COLOUR = "http://schema.pugpig.com/text_color";
    public static final String SUBSECTION = "http://schema.pugpig.com/subsection";
    public static final String SUBSECTION_TEXT_COLOUR = "http://schema.pugpig.com/subsection_text_color";
    public static final String COVER_STORY = "http://schema.pugpig.com/cover_story";
}

/*
 * Defines the row models shared by the contents and section-filter adapters. Each row kind has an
 * integer type code, and every row is an Item holding that code plus a stable id. The adapters
 * build lists of these subclasses, switch on getType() to pick and bind a view holder, and cast
 * the item back to its subclass to read its fields.
 */
package com.elrora.mobile;

import androidx.fragment.app.FragmentManager;

import com.altero.pugpig.net.Document;

import java.util.List;

class AdapterItem {
    /**
     * These codes double as RecyclerView view types. ITEM_ARTICLE and ITEM_ARTICLE_FEATURE both
     * belong to ArticleItem and differ only in the layout chosen.
     */
    static final int ITEM_ARTICLE_FEATURE = 1;
    static final int ITEM_ARTICLE = 0;
    static final int ITEM_HEADER = 2;
    static final int ITEM_SUBHEADER = 3;
    static final int ITEM_EDITION_CONTROL = 4;

    static abstract class Item {
        private final int type;

        public Item(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Each subclass derives its id from the hashCode of the object it wraps, so two items
         * wrapping equal objects report the same id.
         */
        public abstract long getId();
    }

    static class HeaderItem extends Item {
        final ToCSection section;
        public HeaderItem(ToCSection section) {
            super(ITEM_HEADER);
            this.section = section;
        }

        @Override
        public long getId() {
            return section.hashCode();
        }
    }

    static class SubHeaderItem extends Item {
        final ToCSection section;
        final int index;
        public SubHeaderItem(ToCSection section, int index) {
            super(ITEM_SUBHEADER);
            this.section = section;
            this.index = index;
        }

        @Override
        public long getId() {
            // The id comes from the whole subsection list and ignores index, so every
            // SubHeaderItem of one section returns the same id.
            return section.getSubSections().hashCode();
        }
    }

    static class ArticleItem extends Item {
        final String subSection;
        final ToCArticle article;

        public ArticleItem(String subSection, ToCArticle article, boolean isFeature) {
            // The feature flag only changes the type code, which later selects the larger layout.
            super(isFeature ? ITEM_ARTICLE_FEATURE : ITEM_ARTICLE);
            this.subSection = subSection;
            this.article = article;
        }

        @Override
        public long getId() {
            return article.hashCode();
        }
    }

    static class EditionControlItem extends Item {
        final Document document;
        final List<ToCSection> sections;
        final FragmentManager fragmentManager;
        public EditionControlItem(FragmentManager fragmentManager, Document document, List<ToCSection> sections) {
            super(ITEM_EDITION_CONTROL);
            this.fragmentManager = fragmentManager;
            this.document = document;
            this.sections = sections;
        }

        @Override
        public long getId() {
            return document.hashCode();
        }
    }
}

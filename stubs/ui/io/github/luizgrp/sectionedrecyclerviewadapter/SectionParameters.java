// Stand-in for the unserved library SectionedRecyclerViewAdapter
// (io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters): only the members this app
// calls, written from its callers (NetworkSection).
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** The layouts a Section inflates for its item rows and its header (null: no header). */
public final class SectionParameters {

    final Integer itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}

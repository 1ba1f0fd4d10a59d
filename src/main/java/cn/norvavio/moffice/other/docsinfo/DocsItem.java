/*
 * Immutable reference to a document, made of a type code, a path and a modification time; the
 * Builder collects them and build copies them into final fields.
 */
package cn.norvavio.moffice.other.docsinfo;

public class DocsItem {
    public final int type;
    public final String path;
    public final long modifiedTime;

    protected DocsItem(Builder builder) {
        this.type = builder.type;
        this.path = builder.path;
        this.modifiedTime = builder.time;
    }

    /**
     * type is required. path defaults to null and time to 0.
     */
    public static class Builder {
        private final int type;
        private String path;
        private long time;

        public Builder(int type) {
            this.type = type;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * Becomes modifiedTime, which DocsInfoFactory uses as the date of roaming items.
         */
        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public DocsItem build() {
            return new DocsItem(this);
        }
    }
}

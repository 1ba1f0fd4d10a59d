/*
 * Declares a predicate over Args, a mutable bag of public fields for a title, kind, link,
 * start/end range, label and paths.
 */
package cn.norvavio.work.impub.model;

public interface ImpubMatcher {
    boolean matches(Args args);

    class Args {
        public String title;
        public int kind;
        public String link;

        public int start;
        public int end;
        public String label;

        public String[] paths;

        public void setPaths(String... paths) {
            this.paths = paths;
        }

        /**
         * Calling setPaths() with no arguments stores an empty array, which counts as no paths.
         */
        public boolean hasPaths() {
            return (paths != null && paths.length > 0);
        }
    }
}

package com.shopify.buy3;

/**
 * Stand-in for the Shopify Mobile Buy SDK's Storefront query types (the SDK is served by no
 * registry), under the shrunk names its callers use, as far as they build image queries:
 * {@code Zc} defines an image query on a {@code Yc} builder, whose {@code b()}, {@code a()} and
 * {@code c()} select id, altText and originalSrc, and {@code a(Yc.b_2)} selects transformedSrc with
 * the arguments set on a {@code Yc.a_2} (maxWidth {@code b}, maxHeight {@code a}, scale {@code c},
 * crop {@code a(yb)}). The builder's text is the GraphQL selection.
 */
public final class A {

    /** An image query definition. */
    public interface Zc {
        void define(Yc builder);
    }

    /** The image query builder; toString gives the selection, e.g. "id altText". */
    public static class Yc {
        private final StringBuilder selection = new StringBuilder();

        private Yc add(String field) {
            if (selection.length() > 0) {
                selection.append(' ');
            }
            selection.append(field);
            return this;
        }

        public Yc b() {
            return add("id");
        }

        public Yc a() {
            return add("altText");
        }

        public Yc c() {
            return add("originalSrc");
        }

        public Yc a(b_2 arguments) {
            a_2 args = new a_2();
            arguments.define(args);
            return add("transformedSrc" + (args.text.length() == 0 ? "" : "(" + args.text + ")"));
        }

        @Override
        public String toString() {
            return selection.toString();
        }

        /** Defines transformedSrc's arguments. */
        public interface b_2 {
            void define(a_2 arguments);
        }

        /** transformedSrc's arguments. */
        public static class a_2 {
            private final StringBuilder text = new StringBuilder();

            private a_2 add(String argument) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(argument);
                return this;
            }

            public a_2 b(int maxWidth) {
                return add("maxWidth: " + maxWidth);
            }

            public a_2 a(int maxHeight) {
                return add("maxHeight: " + maxHeight);
            }

            public a_2 c(int scale) {
                return add("scale: " + scale);
            }

            public a_2 a(yb crop) {
                return add("crop: " + crop.name());
            }
        }
    }

    /** The region an image is cropped to. */
    public enum yb {
        TOP
    }
}

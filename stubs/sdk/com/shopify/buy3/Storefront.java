package com.shopify.buy3;

/**
 * Stand-in for the Shopify Mobile Buy SDK's Storefront query types (the SDK is served by no
 * registry), as far as its callers build image queries: an {@link ImageQueryDefinition} selects
 * fields on an {@link ImageQuery}, transformedSrc taking the arguments set on its
 * {@link ImageQuery.TransformedSrcArguments}. The query's text is the GraphQL selection.
 */
public final class Storefront {

    /** An image query definition. */
    public interface ImageQueryDefinition {
        void define(ImageQuery builder);
    }

    /** The image query builder; toString gives the selection, e.g. "id altText". */
    public static class ImageQuery {
        private final StringBuilder selection = new StringBuilder();

        private ImageQuery add(String field) {
            if (selection.length() > 0) {
                selection.append(' ');
            }
            selection.append(field);
            return this;
        }

        public ImageQuery id() {
            return add("id");
        }

        public ImageQuery altText() {
            return add("altText");
        }

        public ImageQuery originalSrc() {
            return add("originalSrc");
        }

        public ImageQuery transformedSrc(TransformedSrcArgumentsDefinition arguments) {
            TransformedSrcArguments args = new TransformedSrcArguments();
            arguments.define(args);
            return add("transformedSrc" + (args.text.length() == 0 ? "" : "(" + args.text + ")"));
        }

        @Override
        public String toString() {
            return selection.toString();
        }

        /** Defines transformedSrc's arguments. */
        public interface TransformedSrcArgumentsDefinition {
            void define(TransformedSrcArguments arguments);
        }

        /** transformedSrc's arguments. */
        public static class TransformedSrcArguments {
            private final StringBuilder text = new StringBuilder();

            private TransformedSrcArguments add(String argument) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(argument);
                return this;
            }

            public TransformedSrcArguments maxWidth(int maxWidth) {
                return add("maxWidth: " + maxWidth);
            }

            public TransformedSrcArguments maxHeight(int maxHeight) {
                return add("maxHeight: " + maxHeight);
            }

            public TransformedSrcArguments scale(int scale) {
                return add("scale: " + scale);
            }

            public TransformedSrcArguments crop(CropRegion crop) {
                return add("crop: " + crop.name());
            }
        }
    }

    /** The region an image is cropped to. */
    public enum CropRegion {
        /**
         * Only TOP is defined here; the Storefront API's CropRegion also has BOTTOM, CENTER, LEFT
         * and RIGHT.
         */
        TOP
    }
}

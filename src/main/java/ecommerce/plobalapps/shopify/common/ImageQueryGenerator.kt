/*
 * Builds image sizing requests for Storefront product images, either as a resized URL string from
 * ImageUtility or as an ImageQueryDefinition that selects id, transformedSrc, altText and
 * originalSrc. getImageQuery sends the PDP analytics tag to the product-detail builder and every
 * other source to the listing builder. Both builders read the view type and alignment type from
 * AppSession.config.imageConfigModel to pick the maximum width and height and to decide whether to
 * add a top crop or scale(2). The PDP builder first tries a JSON config saved in
 * SharedPreferences. All sizes and configs are read inside define, so they are read when the
 * builder runs the definition, not when it is created.
 */
package ecommerce.plobalapps.shopify.common

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.shopify.buy3.Storefront
import ecommerce.plobalapps.shopify.R
import org.json.JSONObject
import privaza.android.baselib.common.AppSession
import privaza.android.baselib.common.DisplayUtils
import privaza.android.baselib.model.ImageConfigModel

object ImageQueryGenerator {

    /**
     * Chooses the width, height, crop and scale arguments for ImageUtility.getSizedImageUrl from
     * the global image config. The method returns whatever that call returns, because every branch
     * overwrites the initial empty string. The context parameter is not read. The suffix "2x" is
     * passed only on the fallback paths, and "crop_top" only when the alignment is "fill".
     */
    fun getCustomImageURL(context: Context?, imageUrl: String?, size: Int): String {
        var sizedImage = ""

        // A missing config falls to the last else, which requests a size-by-size image with "2x"
        // and no crop.
        if (AppSession.config.imageConfigModel != null) {
            val imageConfigModel = AppSession.config.imageConfigModel
            val image_view_type = imageConfigModel!!.image_view_type
            if (image_view_type != null) {
                // Both matches are exact and case-sensitive, so a value such as "Square" goes to
                // the else branch.
                when (image_view_type) {
                    "square" -> if (imageConfigModel.image_alignment_type == "fill") {
                        sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, size, "crop_top", "")
                    } else {
                        sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, size, "", "")
                    }

                    "vertical" -> if (imageConfigModel.image_alignment_type == "fill") {
                        // Vertical images are one and a half times as tall as they are wide, and
                        // toInt truncates. For example, size 300 gives 300x450, and size 101 gives
                        // 101x151 (151.5 truncated).
                        sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, (size * 1.5).toInt(), "crop_top", "")
                    } else {
                        sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, (size * 1.5).toInt(), "", "")
                    }

                    else -> sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, size, "", "2x")
                }
            } else {
                sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, size, "", "2x")
            }
        } else {
            sizedImage = ImageUtility.getSizedImageUrl(imageUrl, size, size, "", "2x")
        }
        return sizedImage
    }

    /**
     * imageWidth is read only on the PDP path, and its default of -1 means "use the screen width".
     * A source that is empty or differs from the PDP tag resource string gets the listing query,
     * which ignores imageWidth.
     */
    fun getImageQuery(context: Context, source: String, imageWidth: Int = -1): Storefront.ImageQueryDefinition {
        if (!TextUtils.isEmpty(source) && source == context.getString(R.string.tag_analytics_pdp)) {
            return getPDPImageQuery(context, imageWidth)
        } else {
            return getPLPImageQuery(context)
        }
    }

    /**
     * The definition captures context and imageWidth. Screen metrics, resources and preferences
     * are read only when define runs.
     */
    private fun getPDPImageQuery(context: Context, imageWidth: Int): Storefront.ImageQueryDefinition {
        return object : Storefront.ImageQueryDefinition {
            override fun define(builder: Storefront.ImageQuery) {
                val displayUtils = DisplayUtils.getInstance(
                    context.getApplicationContext()
                )
                var screenwidth: Int = 0
                // The requested width is halved in both cases. For example, -1 on a 1080 px screen
                // gives 540, and an explicit imageWidth of 800 gives 400. Other negative values
                // are halved too and used as they are.
                screenwidth = if (imageWidth == -1) {
                    (displayUtils.getScreenWidth() / 2)
                } else {
                    (imageWidth / 2)
                }
                // getDimension returns pixels as a float. The value is truncated to an Int and
                // then halved, so the height limit does not depend on the view type.
                val imageheight: Int = (context.getResources()
                    .getDimension(R.dimen.pdp_img_height).toInt() / 2)
                // This flag stays false unless the preference-based branch finishes. It makes the
                // global config, or the no-config default, build the query when the key is missing
                // or parsing fails.
                var success: Boolean = false
                // The preferences file is named after the app's package and opened in private
                // mode. The key is the PDP tag string followed by "image_config".
                val sharedPreferences: SharedPreferences = context.getSharedPreferences(
                    context.getPackageName(),
                    Context.MODE_PRIVATE
                )
                // A PDP image config stored in preferences takes precedence over the global one
                if (sharedPreferences.contains(context.getString(R.string.tag_analytics_pdp)
                        + "image_config")
                ) {
                    try {
                        // The key is known to exist here, so the "" default is used only if the
                        // stored value is null. An empty or malformed string makes the JSONObject
                        // constructor throw, and the exception is swallowed by the catch below.
                        val imageconfig = JSONObject(
                            sharedPreferences.getString(
                                (context.getString(R.string.tag_analytics_pdp)
                                    + "image_config"), ""
                            )
                        )
                        val imageConfigModel: ImageConfigModel = ImageConfigModel()
                        // isNull is true both for a missing key and for a JSON null, so either
                        // case becomes an empty string.
                        val image_alignment_type: String = if (!imageconfig.isNull(
                                "image_alignment_type"
                            ))
                            imageconfig.getString("image_alignment_type")
                        else
                            ""
                        // The stored JSON is copied into a new local model. The global AppSession
                        // config is not changed by this branch.
                        imageConfigModel.setImage_alignment_type(image_alignment_type)
                        val image_view_type: String = if (!imageconfig.isNull(
                                "image_view_type"
                            ))
                            imageconfig.getString("image_view_type")
                        else
                            ""
                        imageConfigModel.setImage_view_type(image_view_type)
                        imageConfigModel.setHalf_width_px(screenwidth)
                        val view_tpe = imageConfigModel.getImage_view_type()
                        // Every type except exactly "square", including "vertical" and an empty
                        // string, gets a plain width and height limit with no crop or scale here.
                        // Only the square branch checks the alignment.
                        if (view_tpe == null || view_tpe != "square") {
                            builder.id()
                            builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                    arguments.maxWidth(screenwidth)
                                    arguments.maxHeight(imageheight)
                                }
                            })
                            builder.altText()
                            builder.originalSrc()
                        } else {
                            // Only square with "fill" alignment adds CropRegion.TOP.
                            if (imageConfigModel.getImage_alignment_type() == "fill") {
                                builder.id()
                                builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                    override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                        arguments.maxWidth(screenwidth)
                                        arguments.maxHeight(imageheight)
                                        arguments.crop(Storefront.CropRegion.TOP)
                                    }
                                })
                            } else {
                                builder.id()
                                builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {

                                    override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                        arguments.maxWidth(screenwidth)
                                        arguments.maxHeight(imageheight)
                                    }
                                })
                            }
                            builder.altText()
                            builder.originalSrc()
                        }
                        // This is reached only if every builder call above completed without
                        // throwing.
                        success = true
                    } catch (e: Exception) {
                    }
                }

                if (!success) {
                    // This is the fallback when the preference path was not taken or failed. It
                    // mirrors the global-config logic of getCustomImageURL but uses the
                    // screen-derived width and the dimen-derived height instead of one size.
                    if (AppSession.config.imageConfigModel != null) {
                        val imageConfigModel: ImageConfigModel? =
                            AppSession.config.getImageConfigModel()
                        // The non-null assertion depends on the null check just above it. Both
                        // read AppSession.config, so it assumes the config is not cleared in
                        // between.
                        val image_view_type: String? = imageConfigModel!!.getImage_view_type()
                        if (image_view_type != null) {
                            // In the global config, both "vertical" and "square" add CropRegion.TOP
                            // whatever the alignment, while other types do not.
                            when (image_view_type) {
                                "vertical" -> {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight(imageheight)
                                            arguments.crop(Storefront.CropRegion.TOP)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                }

                                "square" -> {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight(imageheight)
                                            arguments.crop(Storefront.CropRegion.TOP)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                }

                                else -> {
                                    // Any other non-null view type gets only the width and height
                                    // limits, with no crop or scale.
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight(imageheight)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                }
                            }
                        } else {
                            // A config whose view type is null is treated the same as an
                            // unrecognised type.
                            builder.id()
                            builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                    arguments.maxWidth(screenwidth)
                                    arguments.maxHeight(imageheight)
                                }
                            })
                            builder.altText()
                            builder.originalSrc()
                        }
                    } else {
                        // Only the no-config case passes scale(2) here.
                        builder.id()
                        builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                            override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                arguments.maxWidth(screenwidth)
                                arguments.maxHeight(imageheight)
                                arguments.scale(2)
                            }
                        })
                        builder.altText()
                        builder.originalSrc()
                    }
                }
            }
        }
    }

    /**
     * Builds the listing (PLP) query from the global config only, with no preference lookup, and
     * it takes no width argument. The base width comes from the home_page_item_height dimen in
     * pixels, truncated to an Int.
     */
    private fun getPLPImageQuery(context: Context): Storefront.ImageQueryDefinition {
        return object : Storefront.ImageQueryDefinition {
            override fun define(builder: Storefront.ImageQuery) {
                var screenwidth: Int =
                    context.getResources().getDimension(R.dimen.home_page_item_height)
                        .toInt()
                // Every path adds the same four fields in the same order. The branches differ only
                // in the transformedSrc arguments.
                if (AppSession.config.imageConfigModel != null) {
                    val imageConfigModel: ImageConfigModel? =
                        AppSession.config.getImageConfigModel()
                    val image_view_type: String? = imageConfigModel!!.getImage_view_type()
                    if (image_view_type != null) {
                        when (image_view_type) {
                            "vertical" -> {
                                // A positive half_width_px replaces the dimen-based width with
                                // half of itself. For example, 540 gives 270. A value of zero or
                                // less keeps the dimen width.
                                if (imageConfigModel.getHalf_width_px() > 0) {
                                    screenwidth = imageConfigModel.getHalf_width_px() / 2
                                }
                                // Vertical "fill" adds both scale(2) and CropRegion.TOP, while the
                                // non-fill vertical branch adds neither.
                                if (imageConfigModel.getImage_alignment_type() == "fill") {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            // With the example width of 270 this gives a maximum
                                            // height of 405. A width of 101 gives 151, because
                                            // toInt truncates.
                                            arguments.maxHeight((screenwidth * 1.5).toInt())
                                            arguments.scale(2)
                                            arguments.crop(Storefront.CropRegion.TOP)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                } else {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight((screenwidth * 1.5).toInt())
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                }
                            }

                            "square" -> {
                                // This uses the same half_width_px override rule as the vertical
                                // branch. The width it yields is used for both sides of the
                                // square.
                                if (imageConfigModel.getHalf_width_px() > 0) {
                                    screenwidth = imageConfigModel.getHalf_width_px() / 2
                                }
                                // Square passes screenwidth for both values. "fill" adds CropRegion.TOP
                                // but, unlike vertical "fill", not scale(2).
                                if (imageConfigModel.getImage_alignment_type() == "fill") {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight(screenwidth)
                                            arguments.crop(Storefront.CropRegion.TOP)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                } else {
                                    builder.id()
                                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                            arguments.maxWidth(screenwidth)
                                            arguments.maxHeight(screenwidth)
                                        }
                                    })
                                    builder.altText()
                                    builder.originalSrc()
                                }
                            }

                            else -> {
                                builder.id()
                                builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                                    override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                        arguments.maxWidth(screenwidth)
                                        arguments.maxHeight(screenwidth)
                                        arguments.scale(2)
                                    }
                                })
                                builder.altText()
                                builder.originalSrc()
                            }
                        }
                    } else {
                        // A null view type gets the same square, scale(2) query as an unrecognised
                        // type.
                        builder.id()
                        builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                            override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                                arguments.maxWidth(screenwidth)
                                arguments.maxHeight(screenwidth)
                                arguments.scale(2)
                            }
                        })
                        builder.altText()
                        builder.originalSrc()
                    }
                } else {
                    // Without any image config, the listing query still asks for a square image at
                    // the dimen width with scale(2).
                    builder.id()
                    builder.transformedSrc(object : Storefront.ImageQuery.TransformedSrcArgumentsDefinition {
                        override fun define(arguments: Storefront.ImageQuery.TransformedSrcArguments) {
                            arguments.maxWidth(screenwidth)
                            arguments.maxHeight(screenwidth)
                            arguments.scale(2)
                        }
                    })
                    builder.altText()
                    builder.originalSrc()
                }
            }
        }
    }
}

/*
 * Collects SDK settings in a Builder, wraps them in a MoEngage object and passes that object to
 * one shared InitialisationHandler. Each configure method on Builder writes into the builder's
 * InitConfig and returns the same builder, so calls can be chained. build() wraps the builder
 * itself in a MoEngage, not a copy. The companion entry points forward to the handler through the
 * private initSdk overloads. Each call marks the instance as default or non-default and may also
 * pass an SdkState. Every entry point shares the single handler held by the companion object.
 */
package com.moengage.core

import android.app.Application
import com.moengage.core.config.CardConfig
import com.moengage.core.config.DataSyncConfig
import com.moengage.core.config.FcmConfig
import com.moengage.core.config.InAppConfig
import com.moengage.core.config.LogConfig
import com.moengage.core.config.MoEngageEnvironmentConfig
import com.moengage.core.config.NetworkRequestConfig
import com.moengage.core.config.NotificationConfig
import com.moengage.core.config.PushKitConfig
import com.moengage.core.config.RttConfig
import com.moengage.core.config.StorageSecurityConfig
import com.moengage.core.config.TrackingOptOutConfig
import com.moengage.core.config.UserRegistrationConfig
import com.moengage.core.internal.initialisation.InitConfig
import com.moengage.core.internal.initialisation.InitialisationHandler
import com.moengage.core.model.IntegrationPartner
import com.moengage.core.model.SdkState

/**
 * Entry point for the MoEngage SDK. This class helps developers initialize and configure the MoEngage SDK for usage.
 */
class MoEngage(internal val builder: Builder) {
    companion object {
        /**
         * Created once with the companion object, so every initialise and configure call in the
         * process goes through this same handler.
         */
        private val initialisationHandler = InitialisationHandler()

        /**
         * Passes true, so the handler treats this instance as the default one.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun initialiseDefaultInstance(moEngage: MoEngage) {
            initSdk(moEngage, true)
        }

        /**
         * Same as the one-argument form, but the given SdkState is also passed on to the handler.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun initialiseDefaultInstance(moEngage: MoEngage, sdkState: SdkState) {
            initSdk(moEngage, true, sdkState)
        }

        /**
         * Passes false, so the handler treats this as a non-default instance.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun initialiseInstance(moEngage: MoEngage) {
            initSdk(moEngage, false)
        }

        @JvmStatic
        @Throws(IllegalStateException::class)
        fun initialiseInstance(moEngage: MoEngage, sdkState: SdkState) {
            initSdk(moEngage, false, sdkState)
        }

        /**
         * Only forwards the instance and the default flag; any validation or exception comes from
         * the handler.
         */
        @Throws(IllegalStateException::class)
        private fun initSdk(
            moEngage: MoEngage,
            isDefaultInstance: Boolean,
        ) {
            initialisationHandler.initialiseSdk(moEngage, isDefaultInstance)
        }

        /**
         * Used by the overloads that take an SdkState and hands it to the handler unchanged.
         */
        private fun initSdk(
            moEngage: MoEngage,
            isDefaultInstance: Boolean,
            sdkState: SdkState,
        ) {
            initialisationHandler.initialiseSdk(moEngage, isDefaultInstance, sdkState)
        }

        /**
         * Initialise with non-default instance.
         */
        @Throws(IllegalStateException::class)
        fun initialiseInstance(
            application: Application,
            workspaceId: String,
            dataCenter: DataCenter,
            builderConfig: Builder.() -> Unit,
        ) {
            // The lambda runs with the new builder as its receiver. Every configure call made
            // inside it reaches initConfig before build() and initialisation.
            val builder = Builder(application, workspaceId, dataCenter)
            builderConfig.invoke(builder)
            initialiseInstance(builder.build())
        }

        /**
         * Initialise with non-default instance.
         */
        @Throws(IllegalStateException::class)
        fun initialiseInstance(
            application: Application,
            workspaceId: String,
            dataCenter: DataCenter,
            sdkState: SdkState,
            builderConfig: Builder.() -> Unit,
        ) {
            // Same steps as the lambda overload above, then forwards the SdkState with the built
            // instance.
            val builder = Builder(application, workspaceId, dataCenter)
            builderConfig.invoke(builder)
            initialiseInstance(builder.build(), sdkState)
        }

        /**
         * Initialise with default instance.
         */
        @Throws(IllegalStateException::class)
        fun initialiseDefaultInstance(
            application: Application,
            workspaceId: String,
            dataCenter: DataCenter,
            builderConfig: Builder.() -> Unit,
        ) {
            // Builds the instance through the lambda exactly as the non-default form does, but
            // routes it to the default-instance path.
            val builder = Builder(application, workspaceId, dataCenter)
            builderConfig.invoke(builder)
            initialiseDefaultInstance(builder.build())
        }

        /**
         * Initialise with default instance.
         */
        @Throws(IllegalStateException::class)
        fun initialiseDefaultInstance(
            application: Application,
            workspaceId: String,
            dataCenter: DataCenter,
            sdkState: SdkState,
            builderConfig: Builder.() -> Unit,
        ) {
            // Lambda form of default initialisation that also forwards an SdkState.
            val builder = Builder(application, workspaceId, dataCenter)
            builderConfig.invoke(builder)
            initialiseDefaultInstance(builder.build(), sdkState)
        }

        /**
         * The partner is written into the builder's config before build(), so the instance given
         * to the handler carries it as a default instance.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun configureForDefaultInstance(builder: Builder, integrationPartner: IntegrationPartner) {
            builder.enablePartnerIntegration(integrationPartner)
            initSdk(builder.build(), true)
        }

        /**
         * Same as configureForDefaultInstance, but initialises the instance as non-default.
         */
        @JvmStatic
        @Throws(IllegalStateException::class)
        fun configure(builder: Builder, integrationPartner: IntegrationPartner) {
            builder.enablePartnerIntegration(integrationPartner)
            initSdk(builder.build(), false)
        }
    }

    /**
     * Mutable holder for setup options. The fields are fixed at construction, and the configure
     * methods change only the contents of initConfig.
     */
    class Builder {
        internal val application: Application
        val appId: String
        /**
         * Created from appId in the constructor and filled in by the configure methods below.
         */
        val initConfig: InitConfig

        constructor(application: Application, appId: String, dataCenter: DataCenter) {
            this.application = application
            this.appId = appId
            this.initConfig = InitConfig(appId)
            // The data center passed to the constructor is stored in the config immediately, so a
            // builder always starts with one set.
            this.initConfig.setDataCenter(dataCenter)
        }

        @Deprecated(
            message = "This constructor is deprecated since version 12.8.00 and will be removed in 14.00.00Use MoEngage.Builder(Application, YOUR_APP_ID, DataCenter) constructor instead.",
            replaceWith = ReplaceWith("MoEngage.Builder(Application, YOUR_APP_ID, DataCenter)", "com.moengage.core"),
            level = DeprecationLevel.WARNING,
        )
        /**
         * Delegates to the main constructor with DataCenter.DATA_CENTER_1 as the data center.
         */
        constructor(application: Application, appId: String) : this(application, appId, DataCenter.DATA_CENTER_1)

        /**
         * The returned MoEngage keeps a reference to this builder. Changes made to the builder
         * after build() are therefore visible through that object.
         */
        fun build(): MoEngage {
            return MoEngage(this)
        }

        /**
         * Sets the token retry interval. Values of 5 or less are ignored.
         *
         * @param tokenRetryInterval The token retry interval. The value must be greater than 5.
         */
        fun setTokenRetryInterval(tokenRetryInterval: Long): Builder {
            // The check is strictly greater than 5. A value of 5 is dropped without an error and
            // the push config keeps its value, while 6 is stored.
            if (tokenRetryInterval > 5L) {
                initConfig.push.setTokenRetryInterval(tokenRetryInterval)
            }

            return this
        }

        @Deprecated(
            message = "This method is deprecated since version 12.8.00 and will be removed in 14.00.00Use MoEngage.Builder(Application, YOUR_APP_ID, DataCenter) constructor for passing Data Center",
            replaceWith = ReplaceWith("MoEngage.Builder(Application, YOUR_APP_ID, DataCenter)", "com.moengage.core"),
            level = DeprecationLevel.WARNING,
        )
        /**
         * Calls the same InitConfig setter that the constructor used, this time with the new
         * value.
         */
        fun setDataCenter(dataCenter: DataCenter): Builder {
            initConfig.setDataCenter(dataCenter)
            return this
        }

        fun configureFcm(config: FcmConfig): Builder {
            // Push settings such as FCM, PushKit and notification metadata go into the nested
            // initConfig.push object, not initConfig itself.
            initConfig.push.setFcm(config)
            return this
        }

        fun configureCards(config: CardConfig): Builder {
            initConfig.setCardConfig(config)
            return this
        }

        fun configureTrackingOptOut(config: TrackingOptOutConfig): Builder {
            initConfig.setTrackingOptOut(config)
            return this
        }

        fun configureRealTimeTrigger(config: RttConfig): Builder {
            initConfig.setRtt(config)
            return this
        }

        fun configurePushKit(config: PushKitConfig): Builder {
            initConfig.push.setPushKit(config)
            return this
        }

        fun configureNotificationMetaData(config: NotificationConfig): Builder {
            initConfig.push.setMeta(config)
            return this
        }

        fun configureInApps(config: InAppConfig): Builder {
            // Unlike the other options, the in-app config is assigned directly as a property
            // instead of through a setter.
            initConfig.inApp = config
            return this
        }

        fun configureDataSync(config: DataSyncConfig): Builder {
            initConfig.setDataSync(config)
            return this
        }

        fun configureLogs(config: LogConfig): Builder {
            initConfig.setLog(config)
            return this
        }

        fun enablePartnerIntegration(partner: IntegrationPartner): Builder {
            // Also called by configure and configureForDefaultInstance before they build.
            initConfig.setIntegrationPartner(partner)
            return this
        }

        fun configureStorageSecurity(config: StorageSecurityConfig): Builder {
            initConfig.setStorageSecurityConfig(config)
            return this
        }

        fun configureNetworkRequest(config: NetworkRequestConfig): Builder {
            initConfig.setNetworkRequestConfig(config)
            return this
        }

        fun configureUserRegistration(config: UserRegistrationConfig): Builder {
            initConfig.setUserRegistrationConfig(config)
            return this
        }

        fun configureMoEngageEnvironment(config: MoEngageEnvironmentConfig): Builder {
            initConfig.setEnvironmentConfig(config)
            return this
        }
    }
}

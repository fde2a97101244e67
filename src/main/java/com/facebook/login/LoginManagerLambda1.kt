/*
 * Holds the values a login status request needs until the platform service replies, then hands
 * them back together.
 */
package com.facebook.login

import android.os.Bundle
import com.facebook.LoginStatusCallback
import com.facebook.internal.PlatformServiceClient

// Forwards the platform service result, together with the captured values, to LoginManager.
class LoginManagerLambda1(
  val applicationId: String,
  val logger: LoginLogger,
  val callback: LoginStatusCallback,
  val loggerTag: String
) : PlatformServiceClient.CompletedListener {
  /**
   * Passes a null result through unchanged for LoginManager to interpret.
   */
  override fun completed(result: Bundle?) {
    LoginManager.retrieveLoginStatusImpl(applicationId, logger, callback, loggerTag, result)
  }
}
